/*
 * Turns a URL string into an ACTION_VIEW intent started from the held Activity, so that Android
 * picks the app that handles it.
 */
package games.h365.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links in the application that handles them.
 */
public class WebViewDeepLinkHelper {
  private Activity activity;

  public WebViewDeepLinkHelper(Activity activity) {
    this.activity = activity;
  }

  public void openDeepLink(String url) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
