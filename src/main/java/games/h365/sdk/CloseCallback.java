/*
 * Callback with no arguments; the overlay tests count one call per close.
 */
package games.h365.sdk;

/**
 * Called when an overlay is closed.
 */
public interface CloseCallback {
  void onCallback();
}
