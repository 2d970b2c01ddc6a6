/*
 * Contract for a browser over the game: launch a page, optionally with request headers, then
 * destroy it.
 */
package games.h365.sdk.appbrowser;

import android.net.Uri;
import android.os.Bundle;

/**
 * A browser that opens html pages over the game.
 */
public interface AppBrowser {
  void destroy();

  void launchUrl(Uri uri);

  void launchUrl(Uri uri, Bundle header);
}
