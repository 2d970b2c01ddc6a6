/*
 * Checks that NativeInterface holds messages for Unity until a receiver name is set and then sends
 * them in order, and that deep links go as JSON. Sent messages are read back from Robolectric's
 * captured log, where each one appears under the receiver name as its tag.
 */
package com.lorvetia.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
    private NativeInterface game;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new NativeInterface(activity, new UnityPlayer());
    }

    /** What the bridge logged as sent to Unity for the given receiver. */
    private static List<String> sentTo(String receiver) {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(receiver)) {
            if (item.msg.startsWith("call UnitySendMessage:")) {
                sent.add(item.msg.substring("call UnitySendMessage:".length()));
            }
        }
        return sent;
    }

    @Test
    public void openUrlMessagesWaitForTheReceiverThenGoInOrder() {
        game.SendMsg_openURL("https://a.example/1");
        game.SendMsg_openURL("https://a.example/2");
        // No receiver is named yet, so nothing has gone out, not even to the name Main that other
        // tests use.
        assertEquals(List.of(), sentTo("Main"));

        NativeInterface.getInstance().SetMsgGobjName("GameRoot");
        // Setting the name flushes both held messages in the order they were sent.
        assertEquals(List.of("openURL--param=https://a.example/1", "openURL--param=https://a.example/2"),
                sentTo("GameRoot"));

        game.SendMsg_openURL("https://a.example/3");
        // Index 2 because the two flushed messages come first; a message sent once a name is set
        // goes out at once.
        assertEquals("openURL--param=https://a.example/3", sentTo("GameRoot").get(2));
    }

    @Test
    public void deepLinkGoesAsJson() {
        NativeInterface.getInstance().SetMsgGobjName("Main");
        DeepLinkInfo link = new DeepLinkInfo();
        link.url = "game://open";
        link.param1 = "p1";
        game.SendMsg_openDeeplinkURL(link);
        // Fields appear as url, param1, isDeferred, and isDeferred is false when left unset.
        assertEquals(List.of("openDeeplinkURL--param={\"url\":\"game://open\",\"param1\":\"p1\",\"isDeferred\":false}"),
                sentTo("Main"));
    }
}
