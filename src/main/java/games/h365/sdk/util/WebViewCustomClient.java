/*
 * Decides for each navigation in a WebView whether the page loads in place or is handed to
 * WebViewDeepLinkHelper as a view intent. Only the URL scheme matters, compared
 * case-insensitively.
 */
package games.h365.sdk.util;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands deep links, and web links too when isOpenBrowserFromUrl is set, to other applications;
 * other links load in the WebView.
 */
public class WebViewCustomClient extends WebViewClient {
  private WebViewDeepLinkHelper deepLinkHelper;
  private boolean isOpenBrowserFromUrl;

  /**
   * @param isOpenBrowserFromUrl open from other application
   */
  public WebViewCustomClient(WebViewDeepLinkHelper deepLinkHelper, boolean isOpenBrowserFromUrl) {
    this.deepLinkHelper = deepLinkHelper;
    this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    String scheme = Uri.parse(url).getScheme();
    boolean isWebLink = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    if (isWebLink && !isOpenBrowserFromUrl) {
      return false;
    }
    deepLinkHelper.openDeepLink(url);
    return true;
  }
}
