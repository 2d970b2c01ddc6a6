/*
 * Shows a web page in a modal dialog over the host activity and reports back when the player
 * closes it. A launch call builds a WebView on the UI thread, loads the URL, optionally with
 * headers, and shows the dialog either at once or, when DOM gating is on, after the page's
 * JavaScript calls back or 3000 ms pass. The dialog's close button and back key stay disabled for
 * showTimer milliseconds; closing flushes cookies, destroys the WebView and fires the close
 * callback.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import games.h365.sdk.CloseCallback;
import games.h365.sdk.R;
import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Overlay element to open Html
 */
public class OverlayAppBrowser implements AppBrowser {
  private static String TAG = "OverlayAppBrowser";
  private Activity activity;
  /**
   * Milliseconds the close button and back key stay disabled after the dialog appears; the
   * three-argument constructor leaves it at 0.
   */
  private int showTimer = 0;
  private boolean isOpenBrowserFromUrl = false;
  private boolean isNeedDomContentLoaded = false;
  /**
   * Set by the first launchUrl call and never cleared here, so each instance loads at most one
   * URL.
   */
  boolean isLaunched = false;
  /**
   * Guards showOverlay so the DOM callback and the 3000 ms fallback can both fire while the dialog
   * is built only once.
   */
  boolean isOverlayShowed = false;
  CloseCallback closeActionCallback = null;
  private WebView webView;

  /**
   * Constructor
   * @param activity host
   * @param showTimer delay before the overlay can be closed
   * @param isOpenBrowserFromUrl open from other application
   * @param isNeedDomContentLoaded need domContentLoaded or not
   */
  public OverlayAppBrowser(Activity activity, int showTimer, boolean isOpenBrowserFromUrl,
      boolean isNeedDomContentLoaded, CloseCallback closeCallback) {
    this.activity = activity;
    this.showTimer = showTimer;
    this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    this.isNeedDomContentLoaded = isNeedDomContentLoaded;
    this.closeActionCallback = closeCallback;
  }
  /**
   * Constructor
   * @param activity host
   * @param isOpenBrowserFromUrl open from other application
   * @param isNeedDomContentLoaded need domContentLoaded or not
   */
  public OverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl,
      boolean isNeedDomContentLoaded) {
    this.activity = activity;
    this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    this.isNeedDomContentLoaded = isNeedDomContentLoaded;
    this.closeActionCallback = null;
  }

  /**
   * Destroy overlay
   */
  @Override
  public void destroy() {
    closeOverlay();
  }

  /**
   * @param uri of html being opened
   */
  @Override
  public void launchUrl(Uri uri) {
    if (isLaunched) {
      return;
    }
    isLaunched = true;

    // Work that touches the WebView is posted to the UI thread, so launchUrl may be called from
    // any thread.
    final String url = uri.toString();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setWebViewClient(url, null);

        Log.i(TAG, "launchUrl : " + uri.toString());
        // Without DOM gating the dialog opens right after loading begins.
        if (!isNeedDomContentLoaded) {
          showOverlay();
        } else {
          // With gating, the JS callback shows the overlay; this check shows it after 3000 ms if it
          // has not appeared yet.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              // make sure if OnDomContentLoaded not trigger or not work
              if (!isOverlayShowed) {
                showOverlay();
              }
            }
          }, 3000);
        }
      }
    });
  }

  /**
   * @param uri of html being opened
   */
  @Override
  public void launchUrl(Uri uri, Bundle header) {
    // Same flow as the other overload, except each entry in the Bundle is sent as a request
    // header.
    if (isLaunched) {
      return;
    }
    isLaunched = true;

    final String url = uri.toString();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setWebViewClient(url, header);

        if (!isNeedDomContentLoaded) {
          showOverlay();
        } else {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              // make sure if OnDomContentLoaded not trigger or not work
              if (!isOverlayShowed) {
                showOverlay();
              }
            }
          }, 3000);
        }
      }
    });
  }

  private void setWebViewClient(String url, Bundle headerBundle) {
    // A fresh WebView is made per launch; showOverlay and closeOverlay both rely on this field
    // being set.
    webView = new WebView(activity);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);

    if (isNeedDomContentLoaded) {
      // The page signals readiness by calling domContentLoadedCallback on the object exposed under
      // this name, which is registered only when gating is on.
      webView.addJavascriptInterface(new OverlayWebViewJSInterface(), "sdkOverlayWebView");
    }

    // Page navigation events go to the custom client, built with a deep-link helper and the
    // from-URL flag.
    WebViewCustomClient webClient = new WebViewCustomClient(new WebViewDeepLinkHelper(activity), isOpenBrowserFromUrl);
    webView.setWebViewClient(webClient);
    if (headerBundle == null) {
      webView.loadUrl(url);
    } else {
      Map<String, String> headerMap = new HashMap<>();
      for (String k : headerBundle.keySet()) {
        // Bundle.getString yields null for values that are not strings, so such keys map to null.
        headerMap.put(k, headerBundle.getString(k));
      }
      webView.loadUrl(url, headerMap);
    }
    webSetting();
  }

  private void webSetting() {
    // For debug
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        String packageName = activity.getPackageName();
        ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);

        // Remote inspection is enabled only when the app itself is built debuggable; any lookup
        // failure leaves it off.
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
          WebView.setWebContentsDebuggingEnabled(true);
        }
      } catch (Exception e) {
      }
    }
    // Set WebView setting
    WebSettings webSettings = webView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Pages loaded from file URLs may not read other files or other origins.
      webSettings.setAllowUniversalAccessFromFileURLs(false);
      webSettings.setAllowFileAccessFromFileURLs(false);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Lets page audio and video start without a tap on API 17 and later.
      webSettings.setMediaPlaybackRequiresUserGesture(false);
    }
    // Enables the database and DOM storage APIs for the page.
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
  }

  /**
   * JavaScript bridge methods run on a WebView background thread, so showing the dialog is moved
   * onto the UI thread.
   */
  public class OverlayWebViewJSInterface {
    @JavascriptInterface
    public void domContentLoadedCallback() {
      Log.i(TAG, "onDomContentLoadedCallback");
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showOverlay();
        }
      });
    }
  }

  /**
   * Show Overlay html page
   */
  private void showOverlay() {
    // prevent showing twice
    if (isOverlayShowed) {
      return;
    }
    isOverlayShowed = true;

    // The WebView created at launch becomes the dialog's content view.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_Material_Light_Dialog_Alert);
    builder.setView(webView);
    builder.setNeutralButton(activity.getString(R.string.back_to_game), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // destroy tears down the WebView and fires the close callback before the dialog is
        // dismissed.
        destroy();
        dialogInterface.dismiss();
      }
    });
    // The back key, once the timer has elapsed, tears down the same way as the button.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        destroy();
      }
    });
    // Buttons exist only once the dialog is shown, so the button lookup below must follow show().
    final AlertDialog overlayDialog = builder.show();
    // not cancelable until showTimer has elapsed
    overlayDialog.setCancelable(false);
    final Button closeButton = overlayDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    closeButton.setEnabled(false);

    // Handler() binds to the current looper, the UI thread here. Example: a showTimer of 5000
    // keeps the button disabled and the dialog uncancelable for five seconds; with 0 both are
    // re-enabled on the next pass of the message loop.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        overlayDialog.setCancelable(true);
        closeButton.setEnabled(true);
        // Re-applies the same label taken from the string resources.
        closeButton.setText(activity.getString(R.string.back_to_game));
      }
    }, showTimer);
  }

  /**
   * Close Overlay html page
   */
  private void closeOverlay() {
    // Called on the UI thread, the teardown runs at once; from another thread it is posted, so the
    // close callback below may fire before the WebView is destroyed.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Cookies are flushed to storage before the WebView goes away; older releases use the
          // sync manager instead.
          CookieManager.getInstance().flush();
        } else {
          CookieSyncManager.createInstance(activity).sync();
        }
        webView.stopLoading();
        webView.destroy();

        webView = null;
      }
    });

    if (closeActionCallback != null) {
      closeActionCallback.onCallback();
    }
  }
}
