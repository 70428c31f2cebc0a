/*
 * Checks the two behaviours of CallbackReceiver. Kind 0 forwards each received intent into a
 * channel, while kind 1 finishes the WebViewActivity it holds only on the action "close action".
 */
package service.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.flutter.plugins.urllauncher.WebViewActivity;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {
    @Test
    public void kindZeroForwardsIntentsToTheChannel() {
        Channel<Object> channel = ChannelKt.Channel(8, BufferOverflow.SUSPEND, null);
        CallbackReceiver receiver = new CallbackReceiver(channel, 0);
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        // With a null context nothing is forwarded and the channel stays empty; with the
        // application context the same intent object comes through.
        receiver.onReceive(null, screenOff);
        assertNull(channel.poll());
        receiver.onReceive(RuntimeEnvironment.getApplication(), screenOff);
        assertSame(screenOff, channel.poll());
    }

    @Test
    public void otherKindsFinishTheWebViewOnlyOnCloseAction() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        CallbackReceiver receiver = new CallbackReceiver(activity, 1);
        // Any action other than the exact string "close action" leaves the activity running.
        receiver.onReceive(activity, new Intent("other action"));
        assertFalse(activity.isFinishing());
        receiver.onReceive(activity, new Intent("close action"));
        assertTrue(activity.isFinishing());
    }
}
