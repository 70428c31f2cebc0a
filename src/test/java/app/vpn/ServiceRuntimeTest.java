/*
 * Checks the VPN runtime singleton in two ways: through channel scripts played by Start (start,
 * stop, run time, core events, remote process death, a failing per-app rule), and directly on its
 * fields. The direct tests cover how a stop's barrier supersedes a pending attempt, and how
 * lifecycle events from the current service instance settle the state and run a queued query.
 * Every test begins with reset, which restores the static state the tests change, because that
 * state outlives each test's Application.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.attempt.AttemptToken;
import app.bridge.RequestId;
import com.mivario.clash.Start;
import com.mivario.clash.service.models.VpnOptions;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import service.diagnostics.ServiceInstanceIdentity;

@RunWith(RobolectricTestRunner.class)
public class ServiceRuntimeTest {
    static {
        // Set in the static initializer, before Robolectric builds the first test's environment,
        // so that bindService reaches the app's own service.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void reset() throws Exception {
        // Singletons outlive a test's Application: fail calls still waiting on an earlier
        // RemoteService, drop its binding and let a start that held the lock finish.
        VpnServiceController.requestTracker.failAll(new IllegalStateException("reset"));
        VpnServiceController.shutdown();
        // Polls every 10 ms until no start holds the runtime mutex; resetting fields while one
        // still runs would let it write over them.
        while (ServiceRuntime.mutex.isLocked()) {
            Thread.sleep(10);
        }
        // Restores the idle values later assertions rely on; for example, bits starts from 0, so
        // the supersede test's single increment yields a counter of 1.
        ServiceRuntime.state.setValue(ServiceState.STOP);
        ServiceRuntime.startedAt = 0L;
        ServiceRuntime.stopped = true;
        ServiceRuntime.session = null;
        ServiceRuntime.bitSet.bits = 0L;
        ServiceRuntime.bitSet.child = null;
        ServiceRuntime.settings.setVpnOptions(null);
    }

    @Test
    public void serviceChannelStartsAndStopsTheVpn() throws Exception {
        String all = Start.play(
                "de.vpjs.xxyun/service start",
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true}}\"",
                "de.vpjs.xxyun/service start", "!wait 3000",
                "de.vpjs.xxyun/service getRunTime",
                "de.vpjs.xxyun/service stop",
                "de.vpjs.xxyun/service getRunTime",
                "de.vpjs.xxyun/service nope");
        // out[0] is the "started" line printed by Start's host, each channel call prints one reply
        // line, and "!wait" prints nothing, so out[i] is the reply to the i-th call.
        String[] out = all.split("\n");
        // Before syncState supplies VPN options, start answers "unavailable"; after it, the same
        // call answers "authorized".
        assertEquals(all, "<- \"unavailable\"", out[1]);
        assertEquals("<- null", out[2]);
        assertEquals("<- \"authorized\"", out[3]);
        // While the VPN runs, getRunTime is a positive number; after stop it is 0.
        assertTrue(out[4], out[4].matches("<- [1-9][0-9]*"));
        assertEquals("<- true", out[5]);
        assertEquals("<- 0", out[6]);
        // An unknown method gets notImplemented from the native handler.
        assertEquals("<- not implemented", out[7]);
        assertEquals(ServiceState.STOP, ServiceRuntime.state.getValue());
    }

    @Test
    public void theStartPlaysCoreEventsAndTheRemoteProcessDeath() throws Exception {
        String all = Start.play(
                "de.vpjs.xxyun/service init",
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true,\\\"allowedPackages\\\":[\\\"com.mivario.clash\\\"]}}\"",
                "de.vpjs.xxyun/service start", "!wait 3000", "de.vpjs.xxyun/service getRunTime",
                "!event first", "!event second",
                "!kill", "!wait 1600",
                "de.vpjs.xxyun/service invokeAction \"x\"",
                "!kill",
                "de.vpjs.xxyun/service shutdown",
                "!event third");
        // out[1] to out[4] answer init, syncState, start and getRunTime; the Dart-side handlers
        // print each call from native code as a "->" line.
        String[] out = all.split("\n");
        assertTrue("the VPN runs with the app's own package allowed: " + all, out[4].matches("<- [1-9][0-9]*"));
        assertEquals(all, "-> de.vpjs.xxyun/service event \"first\"", out[5]);
        assertEquals("-> de.vpjs.xxyun/service event \"second\"", out[6]);
        // Android reports both the binder's death and the disconnect: one crash.
        assertEquals(all, "-> de.vpjs.xxyun/service crash \"Service binder died\"", out[7]);
        assertEquals("killed .service.RemoteService", out[8]);
        assertEquals("the next call binds again: " + all, "<- \"x\"", out[9]);
        // The second kill, after the rebind, repeats the same crash and kill lines.
        assertEquals(out[7], out[10]);
        assertEquals(out[8], out[11]);
        assertEquals("<- null", out[12]);
        // The "!event third" after shutdown adds no line, so the output stops at 13 lines.
        assertEquals("after shutdown no event reaches Flutter: " + all, 13, out.length);
    }

    @Test
    public void aStartWhosePerAppRuleNamesNoInstalledPackageFails() throws Exception {
        String all = Start.play(
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true,\\\"allowedPackages\\\":[\\\"no.such.app\\\"]}}\"",
                "de.vpjs.xxyun/service start", "!wait 3000",
                "de.vpjs.xxyun/service getRunTime");
        // The VpnService.Builder shadow in Start throws for an uninstalled package; start still
        // answers "authorized", but the run time stays 0 and the state returns to STOP.
        assertTrue(all, all.endsWith("<- \"authorized\"\n<- 0\n"));
        assertEquals(ServiceState.STOP, ServiceRuntime.state.getValue());
    }

    @Test
    public void aStopOrNewerStartSupersedesAnAttempt() throws Exception {
        // Reset left the counter at 0 with no child, so one increment makes the counter 1, with
        // first as the pending attempt.
        NestedBitSet bits = ServiceRuntime.bitSet;
        AttemptToken first = new AttemptToken(20);
        bits.bits++;
        bits.child = first;
        // takeSnapshot returns a barrier for the current counter; matchesBarrier holds until the
        // counter moves.
        RequestId barrier = bits.takeSnapshot();
        assertNull("a stop drops the pending attempt", bits.child);
        assertTrue(bits.matchesBarrier(barrier));
        // The dropped attempt starts nothing, not even PENDING.
        ServiceRuntime.settings.setVpnOptions(new VpnOptions());
        // runBlocking calls the Kotlin suspend start from Java: the lambda's c is the continuation
        // passed as start's last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> ServiceRuntime.INSTANCE.start(new VpnOptions(), null, () -> Unit.INSTANCE, first, c));
        assertEquals(ServiceState.STOP, ServiceRuntime.state.getValue());
        // A start after the stop's barrier: the stop no longer applies and reports false.
        bits.bits++;
        assertFalse(bits.matchesBarrier(barrier));
        // A ClientStopTask carrying the old barrier is dispatched after a newer start has bumped
        // the counter, so it returns false.
        Object stopped = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> ServiceRuntime.INSTANCE.dispatch(null, new ClientStopTask(barrier), c));
        assertEquals(false, stopped);
        // Only the attempt still held is released.
        AttemptToken second = new AttemptToken(20);
        bits.child = second;
        // Releasing an attempt that is no longer the child leaves the current child in place.
        bits.releaseAttempt(first);
        assertSame(second, bits.child);
        bits.releaseAttempt(second);
        assertNull(bits.child);
    }

    @Test
    public void lifecycleEventsAndPendingQueriesFollowTheCurrentInstance() {
        ServiceInstanceIdentity current = new ServiceInstanceIdentity("a", 2L);
        ServiceRuntime.session = current;
        ServiceRuntime.startedAt = 1234L;
        ServiceRuntime.stopped = false;
        ServiceRuntime.state.setValue(ServiceState.START);
        // Same token but order 1, lower than the current order 2, so the event belongs to an older
        // instance.
        ServiceRuntime.INSTANCE.onServiceEvent(new ServiceInstanceIdentity("a", 1L), false);
        assertEquals("an older instance's end changes nothing", ServiceState.START, ServiceRuntime.state.getValue());

        // While an operation is pending, a runtime query waits and runs once the state settles.
        ServiceRuntime.state.setValue(ServiceState.PENDING);
        List<String> ran = new ArrayList<>();
        // tryHandle returns true when it queued the query instead of running it; ran stays empty
        // until the state settles.
        assertTrue(ServiceRuntime.tryHandle(() -> { ran.add("query"); return Unit.INSTANCE; }));
        assertTrue(ran.isEmpty());
        // The same event for the current identity moves the state to STOP, runs the queued query
        // and clears session, stopped and startedAt.
        ServiceRuntime.INSTANCE.onServiceEvent(new ServiceInstanceIdentity("a", 2L), false);
        assertEquals(ServiceState.STOP, ServiceRuntime.state.getValue());
        assertEquals(List.of("query"), ran);
        assertTrue(ServiceRuntime.stopped);
        assertNull(ServiceRuntime.session);
        assertEquals(0L, ServiceRuntime.startedAt);
        // With nothing pending, tryHandle returns false and queues nothing.
        assertFalse(ServiceRuntime.tryHandle(() -> Unit.INSTANCE));
    }
}
