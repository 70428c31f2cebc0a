/*
 * Runs the service channel end to end under Robolectric, with real service binding, to check
 * invokeAction replies, init/event/shutdown sequencing and forwarding of service disconnects as
 * crash calls. play feeds a script to Start.play and returns everything printed so far. call
 * reaches the channel directly through ServiceRuntime's engine and polls for the reply. idle,
 * printed and count let the tests wait for work on other threads and count output lines. All of
 * these share one output buffer, so checks made later in a test see the earlier output too.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bridge.ServiceActionState;
import app.bridge.ServicePlugin;
import app.vpn.ServiceRuntime;
import app.vpn.VpnServiceController;

import com.mivario.clash.Start;
import com.mivario.clash.core.Core;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** invokeAction, init/event/shutdown and crash on the service channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class ServiceEventsTest {
    static {
        // As the start does: the app's bindService reaches its own RemoteService.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Collects output across every play call in a test; the printed and count helpers search this
     * buffer.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    String play(String... lines) throws Exception {
        // The stream flushes automatically, so output is visible in the buffer as soon as it is
        // printed.
        Start.play(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        return out.toString();
    }

    /** Calls METHOD from the Dart side and returns the reply as the start prints it. */
    static String call(String method, Object argument) throws Exception {
        FlutterEngine engine = ServiceRuntime.getEngine();
        AtomicReference<String> reply = new AtomicReference<>();
        new MethodChannel(engine.getDartExecutor().getDartSideMessenger(), "de.vpjs.xxyun/service")
                .invokeMethod(method, argument, new MethodChannel.Result() {
                    @Override
                    public void success(Object value) {
                        reply.set("value " + value);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply.set("error " + code);
                    }

                    @Override
                    public void notImplemented() {
                        reply.set("not implemented");
                    }
                });
        // Polls up to 300 times, each round at least 10 ms, for about 3 s in total; null is
        // returned if no reply came.
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle(10);
        }
        return reply.get();
    }

    /**
     * Drains the main looper, sleeps so binder and core threads can progress, then drains again to
     * run whatever they posted back.
     */
    static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean printed(String text) throws InterruptedException {
        // Waits up to 200 rounds for the text to appear, then reports whether it did.
        for (int i = 0; i < 200 && !out.toString().contains(text); i++) {
            idle(10);
        }
        return out.toString().contains(text);
    }

    int count(String text) {
        // The limit -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // occurrences; for example, "xax" split on "x" gives 3 pieces and 2 occurrences.
        return out.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void invokeActionRepliesWithTheCoreAnswer() throws Exception {
        // The second line has no argument, which triggers the not-submitted error checked below.
        String output = play("de.vpjs.xxyun/service invokeAction \"hello\"", "de.vpjs.xxyun/service invokeAction");
        assertTrue(output, output.contains("<- \"hello\"\n"));
        // No action text: nothing went out to the service.
        assertTrue(output, output.contains("<- error SERVICE_ACTION_NOT_SUBMITTED: Android service action was not submitted"));
        // A long answer comes back in chunks, split inside multi-byte characters, and is joined.
        StringBuilder longAction = new StringBuilder();
        for (int i = 0; i < 40000; i++) {
            longAction.append("aé日").append(i);
        }
        // This goes through call rather than play, so the long reply is compared without the
        // script's printing in between.
        assertEquals("value " + longAction, call("invokeAction", longAction.toString()));

        // Once the action went out, a failure means its effect is unconfirmed.
        ServiceActionState state = new ServiceActionState();
        // Before markSubmitted, a failure means the action never went out; afterwards, the code
        // changes to unconfirmed.
        assertEquals("SERVICE_ACTION_NOT_SUBMITTED", state.submissionFailure().code);
        state.markSubmitted();
        assertEquals("SERVICE_ACTION_UNCONFIRMED", state.submissionFailure().code);
    }

    @Test
    public void initForwardsCoreEventsUntilShutdown() throws Exception {
        String output = play("de.vpjs.xxyun/service init");
        // init replies null; after that, Core's event listener results are sent to Dart as "event"
        // calls, printed with "->".
        assertTrue(output, output.endsWith("<- null\n"));
        Core.INSTANCE.eventListener.onResult("{\"type\":\"log\"}");
        assertTrue(out.toString(), printed("-> de.vpjs.xxyun/service event \"{\\\"type\\\":\\\"log\\\"}\""));

        // While a shutdown runs (it cannot reopen the lock yet), a second one is refused.
        ServicePlugin plugin = (ServicePlugin) ServiceRuntime.getEngine().getPlugins().get(ServicePlugin.class);
        String first;
        // Holding serviceLock from the test keeps the first shutdown from finishing; shutdown and
        // init arriving meanwhile get SERVICE_BRIDGE_BUSY.
        synchronized (plugin.serviceLock) {
            first = call("shutdown", null);
            assertEquals("error SERVICE_BRIDGE_BUSY", call("shutdown", null));
            assertEquals("error SERVICE_BRIDGE_BUSY", call("init", null));
        }
        // The first shutdown had already replied null, even though it had not yet finished.
        assertEquals("value null", first);
        idle(50);
        Core.INSTANCE.eventListener.onResult("after");
        // Gives a forwarded event time to appear; after shutdown, none should.
        idle(300);
        assertFalse(out.toString(), out.toString().contains("event \"after\""));

        // The finished shutdown reopened the lock: init works again.
        assertEquals("value null", call("init", null));
        Core.INSTANCE.eventListener.onResult("again");
        assertTrue(out.toString(), printed("event \"again\""));
    }

    @Test
    public void serviceDisconnectReachesFlutterOncePerWindow() throws Exception {
        play("de.vpjs.xxyun/service init");
        // Two identical messages inside the window reach Flutter once, while the different binder
        // message is still forwarded.
        VpnServiceController.INSTANCE.handleServiceDisconnected("Service disconnected");
        VpnServiceController.INSTANCE.handleServiceDisconnected("Service disconnected");
        VpnServiceController.INSTANCE.handleServiceDisconnected("Service binder died");
        // Waits for the last crash line, so both earlier messages have been handled before
        // counting.
        assertTrue(out.toString(), printed("crash \"Service binder died\""));
        assertEquals(out.toString(), 1, count("crash \"Service disconnected\""));
        // Past 1500 ms the same kind of message is forwarded again.
        Thread.sleep(1600);
        VpnServiceController.INSTANCE.handleServiceDisconnected("Service disconnected");
        idle(100);
        assertEquals(out.toString(), 2, count("crash \"Service disconnected\""));
    }
}
