/*
 * Drives OverlayAppBrowser under Robolectric. Each test builds one on a fresh Activity with a 2000
 * ms close timer, launches a page and idles the main looper. It then reads the dialog through
 * ShadowDialog and the private webView field by reflection. The tests cover the button and back
 * key being gated by the timer, teardown destroying the WebView and calling the close callback
 * once, headers and single launch, showing on a page signal or after a 3000 ms fallback, and link
 * routing through the installed WebViewClient.
 */
package games.h365.sdk.appbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayAppBrowserTest {
  private Activity activity;
  /**
   * Counts close-callback calls. It starts at zero in each test because JUnit makes a new instance
   * per test method.
   */
  private int closed;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private OverlayAppBrowser browser(boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded) {
    // 2000 is the close timer in milliseconds; the timing steps below add up to it.
    return new OverlayAppBrowser(activity, 2000, isOpenBrowserFromUrl, isNeedDomContentLoaded, () -> closed++);
  }

  private static WebView webViewOf(OverlayAppBrowser browser) throws Exception {
    // Reads the private field named webView by reflection, so renaming that field breaks these
    // tests.
    Field field = OverlayAppBrowser.class.getDeclaredField("webView");
    field.setAccessible(true);
    return (WebView) field.get(browser);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void closesOnlyAfterTheTimer() throws Exception {
    OverlayAppBrowser browser = browser(false, false);
    browser.launchUrl(Uri.parse("https://example.com/page"));
    idle();
    WebView webView = webViewOf(browser);
    assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    assertTrue(dialog.isShowing());
    assertEquals("Back to game", button.getText().toString());

    // 1900 ms is 100 ms short of the timer, so the button and cancelling stay off. The next 100 ms
    // reaches exactly 2000 ms and turns both on.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    assertFalse(button.isEnabled());
    assertFalse(shadowOf(dialog).isCancelable());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(button.isEnabled());
    assertTrue(shadowOf(dialog).isCancelable());

    button.performClick();
    idle();
    // Closing destroys the WebView, dismisses the dialog and calls the callback exactly once.
    assertTrue(shadowOf(webView).wasDestroyCalled());
    assertFalse(dialog.isShowing());
    assertEquals(1, closed);
  }

  @Test
  public void backKeyClosesOnlyAfterTheTimerAndTearsDownLikeTheButton() throws Exception {
    OverlayAppBrowser browser = browser(false, false);
    browser.launchUrl(Uri.parse("https://example.com/page"));
    idle();
    WebView webView = webViewOf(browser);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Before the timer the dialog is not cancelable, so back leaves it showing.
    dialog.onBackPressed();
    idle();
    assertTrue(dialog.isShowing());

    // Once the full 2000 ms has passed, back closes it with the same teardown as the button.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    dialog.onBackPressed();
    idle();
    assertFalse(dialog.isShowing());
    assertTrue(shadowOf(webView).wasDestroyCalled());
    assertEquals(1, closed);
  }

  @Test
  public void sendsHeadersAndLaunchesOnce() throws Exception {
    OverlayAppBrowser browser = browser(false, false);
    Bundle header = new Bundle();
    header.putString("Authorization", "Bearer t");
    browser.launchUrl(Uri.parse("https://example.com/page"), header);
    idle();
    WebView webView = webViewOf(browser);
    // Each string entry of the Bundle arrives as an additional HTTP header.
    assertEquals(Map.of("Authorization", "Bearer t"), shadowOf(webView).getLastAdditionalHttpHeaders());
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();

    // A second launch on the same browser is ignored: the WebView is the same, the loaded URL is
    // unchanged and no new dialog appears.
    browser.launchUrl(Uri.parse("https://example.com/other"));
    idle();
    assertSame(webView, webViewOf(browser));
    assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
    assertSame(dialog, ShadowDialog.getLatestDialog());
  }

  @Test
  public void showsOnThePageSignal() throws Exception {
    OverlayAppBrowser browser = browser(false, true);
    browser.launchUrl(Uri.parse("https://example.com/page"));
    idle();
    // With isNeedDomContentLoaded set, launching alone does not show the dialog.
    assertNull(ShadowDialog.getLatestDialog());

    // The page reaches Java through the interface registered as sdkOverlayWebView, and the test
    // calls domContentLoadedCallback directly as the page would.
    Object page = shadowOf(webViewOf(browser)).getJavascriptInterface("sdkOverlayWebView");
    ((OverlayAppBrowser.OverlayWebViewJSInterface) page).domContentLoadedCallback();
    idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void showsAfterThreeSecondsWhenThePageNeverSignals() throws Exception {
    browser(false, true).launchUrl(Uri.parse("https://example.com/page"));
    // Without the signal, the dialog appears at 3000 ms, not at 2900. This wait is separate from
    // the 2000 ms close timer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
    assertNull(ShadowDialog.getLatestDialog());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // Dismissing the first dialog means the next check cannot pass on it if the second launch
    // never shows. The second launch also checks that the header overload waits the same 3000 ms.
    ShadowDialog.getLatestDialog().dismiss();
    browser(false, true).launchUrl(Uri.parse("https://example.com/page"), new Bundle());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  /**
   * Opens a page with the given flag and asks the installed client about url. It asserts whether
   * the link was handed on and returns the next started intent, or null if none was started.
   */
  private Intent follow(boolean isOpenBrowserFromUrl, String url, boolean handedOn) throws Exception {
    OverlayAppBrowser browser = browser(isOpenBrowserFromUrl, false);
    browser.launchUrl(Uri.parse("https://example.com/page"));
    idle();
    WebView webView = webViewOf(browser);
    WebViewClient client = shadowOf(webView).getWebViewClient();
    assertEquals(handedOn, client.shouldOverrideUrlLoading(webView, url));
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void deepLinksLeaveAndWebLinksStayUnlessOpenBrowserFromUrl() throws Exception {
    // With the flag off, a market link still leaves as ACTION_VIEW carrying the same URL.
    Intent market = follow(false, "market://details?id=x", true);
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market://details?id=x", market.getDataString());

    // With the flag off, an https link stays in the WebView, so no intent is started.
    assertNull(follow(false, "https://example.com/next", false));

    // With the flag on, the same https link is handed on too.
    assertEquals("https://example.com/next", follow(true, "https://example.com/next", true).getDataString());
  }
}
