/*
 * Runs one scripted session and prints each step rather than asserting. The game sends an openURL
 * and a deep link before any receiver is named, and Unity then names the receiver. An overlay with
 * a 1000 ms timer is then opened, and its neutral button is read before and after the timer and
 * finally pressed. Every Android step is driven by idling Robolectric's main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvetia.common.DeepLinkInfo;
import com.lorvetia.common.NativeInterface;
import com.unity3d.player.UnityPlayer;

import games.h365.sdk.appbrowser.OverlayAppBrowser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the library as the game and Unity do: mvn -q test -Dtest=Example -Durl=https://example.com/
 * Robolectric plays Android, the stand-in UnityPlayer plays Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() {
    String url = System.getProperty("url", "https://example.com/");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    System.out.println("Game: sends " + url + " as openURL and openDeeplinkURL before Unity is ready");
    // NativeInterfaceTest shows that messages sent before SetMsgGobjName are held, not dropped.
    NativeInterface game = new NativeInterface(activity, new UnityPlayer());
    game.SendMsg_openURL(url);
    DeepLinkInfo link = new DeepLinkInfo();
    link.url = url;
    link.param1 = "example";
    game.SendMsg_openDeeplinkURL(link);

    System.out.println("Unity: SetMsgGobjName(\"Main\")");
    // Naming the receiver releases both held messages, in sending order, addressed to Main.
    NativeInterface.getInstance().SetMsgGobjName("Main");

    System.out.println("Game: opens " + url + " in the overlay with a 1000 ms timer");
    new OverlayAppBrowser(activity, 1000, false, false, () -> System.out.println("Overlay: close callback called"))
        .launchUrl(Uri.parse(url));
    // Runs pending main-looper work. Like the tests, this must happen before the dialog and its
    // WebView can be read.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The WebView is read as the first child of the dialog's custom view container.
    WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    System.out.println("Overlay: WebView loaded " + shadowOf(webView).getLastLoadedUrl());
    Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    System.out.println("Overlay: \"" + button.getText() + "\" enabled=" + button.isEnabled());

    // Advancing the clock by exactly the 1000 ms timer is what enables the button;
    // OverlayAppBrowserTest shows it disabled until then.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    System.out.println("Overlay after 1000 ms: \"" + button.getText() + "\" enabled=" + button.isEnabled());
    System.out.println("User: presses \"" + button.getText() + "\"");
    button.performClick();
    // Lets the dismissal finish before isShowing is printed.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Overlay: showing=" + dialog.isShowing());
  }
}
