/*
 * Checks that MainThreadHandlers.createHandler returns a handler on the given looper whose
 * messages are marked asynchronous.
 */
package mainthread;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlersTest {
    @Test
    public void createsAnAsynchronousHandlerOnTheLooper() {
        Handler handler = MainThreadHandlers.INSTANCE.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // The flag is read after sendMessage, since an asynchronous Handler sets it on each
        // message as it enqueues it.
        Message message = Message.obtain(handler, () -> { });
        handler.sendMessage(message);
        assertTrue(message.isAsynchronous());
    }
}
