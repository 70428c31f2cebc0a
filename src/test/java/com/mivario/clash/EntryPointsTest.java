/*
 * Drives the app's system entry points: some through Start's scripts, whose printed lines are
 * checked by index, and some directly, with Android objects built by Robolectric. reset restores
 * the shared runtime fields and the event hub's latest event. await polls a condition while idling
 * the main looper, so work posted to it can run. broadcast sends one lifecycle intent and, for
 * events the receiver should accept, waits until the receiver finishes its asynchronous result.
 * Runtime state and tile state are then read back from the static runtime fields.
 */
package com.mivario.clash;

import static com.mivario.clash.Start.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import app.diagnostic.DiagnosticEvent;
import app.vpn.ServiceRuntime;
import app.vpn.ServiceState;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import service.diagnostics.ServiceInstanceIdentity;

/** the tile, TempActivity, the launcher shortcut and the lifecycle receiver, as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    static final String PKG = "com.mivario.clash";

    @Before
    public void reset() {
        ServiceRuntime.state.setValue(ServiceState.STOP);
        ServiceRuntime.startedAt = 0L;
        ServiceRuntime.stopped = true;
        ServiceRuntime.session = null;
        ServiceRuntime.settings.setVpnOptions(null);
        // Cleared under the hub's lock, so that no event from an earlier test counts as the
        // latest.
        synchronized (BroadcastReceiver.serviceEventHub.lock) {
            BroadcastReceiver.serviceEventHub.current = null;
        }
    }

    /**
     * Retries every 10 ms for up to 5 s; each round first idles the main looper so posted
     * callbacks run, and on timeout the test fails with the given description.
     */
    static void await(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void tileClickAndTrampolineToggleTheVpn() throws Exception {
        String all = play(
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true}}\"",
                "!tile", "!wait 3000",
                "de.vpjs.xxyun/service getRunTime",
                "!temp " + PKG + ".action.STOP",
                "de.vpjs.xxyun/service getRunTime",
                "!temp " + PKG + ".action.NOPE");
        // out[0] is the "started" line and out[1] is syncState's reply; the tile's click sends a
        // PendingIntent, and settle prints the TempActivity it launches as out[2].
        String[] out = all.split("\n");
        assertTrue(out[2], out[2].startsWith("activity TempActivity"));
        assertTrue("the tile's TOGGLE started the VPN: " + all, out[3].matches("<- [1-9][0-9]*"));
        assertEquals("activity TempActivity finished", out[4]);
        assertEquals("<- 0", out[5]);
        // An unknown action also ends with the trampoline finished, and the VPN stays stopped.
        assertEquals("activity TempActivity finished", out[6]);
        assertEquals(ServiceState.STOP, ServiceRuntime.state.getValue());
    }

    @Test
    public void thePublishedShortcutTogglesAndOnlyItsTokenDoes() throws Exception {
        String all = play(
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true}}\"",
                "!shortcut", "!wait 3000", "de.vpjs.xxyun/service getRunTime",
                "!shortcut", "!wait 1000", "de.vpjs.xxyun/service getRunTime",
                "!shortcut wrong", "!wait 1000", "de.vpjs.xxyun/service getRunTime");
        // Each "!shortcut" launches ShortcutActivity; its launch settles first, so the
        // TempActivity it starts prints before its own line. A valid toggle therefore yields two
        // activity lines and then the getRunTime reply.
        String[] out = all.split("\n");
        assertTrue(all, out[2].startsWith("activity TempActivity"));
        assertEquals("activity ShortcutActivity finished", out[3]);
        assertTrue("the shortcut started the VPN: " + all, out[4].matches("<- [1-9][0-9]*"));
        assertEquals("and stopped it again: " + all, "<- 0", out[7]);
        // With a wrong token, ShortcutActivity finishes without starting TempActivity, so out[8]
        // is its line and the run time stays 0.
        assertEquals("a wrong token does nothing: " + all, "activity ShortcutActivity finished", out[8]);
        assertEquals("<- 0", out[9]);
    }

    @Test
    public void receiverAppliesOnlyNewerCompleteEvents() throws Exception {
        ServiceInstanceIdentity current = new ServiceInstanceIdentity("tok", 2L);
        ServiceRuntime.session = current;
        ServiceRuntime.state.setValue(ServiceState.START);

        // A CREATED for the current identity is accepted: the instance is marked running and the
        // hub keeps this event as the latest.
        broadcast("SERVICE_CREATED", "tok", 2L, true);
        await("CREATED to mark the instance running", () -> !ServiceRuntime.stopped);
        DiagnosticEvent created = BroadcastReceiver.serviceEventHub.current;
        assertEquals(current, created.identity);

        // These four are rejected: a blank token, an order of 0, a different token with a lower
        // order, and a repeat of the accepted event.
        broadcast("SERVICE_CREATED", " ", 3L, false);
        broadcast("SERVICE_CREATED", "tok", 0L, false);
        broadcast("SERVICE_DESTROYED", "old", 1L, false);
        broadcast("SERVICE_CREATED", "tok", 2L, false);
        // assertSame checks object identity, which shows the hub's latest event was not replaced,
        // not even by an equal one.
        assertSame("incomplete, stale and duplicate events are dropped", created, BroadcastReceiver.serviceEventHub.current);
        assertEquals(ServiceState.START, ServiceRuntime.state.getValue());

        broadcast("SERVICE_DESTROYED", "tok", 2L, true);
        await("DESTROYED to stop the runtime", () -> ServiceRuntime.state.getValue() == ServiceState.STOP);
        assertNull(ServiceRuntime.session);
        assertTrue(ServiceRuntime.stopped);
    }

    /** Sends one lifecycle broadcast; an accepted one must finish its pending result. */
    static void broadcast(String event, String token, long order, boolean accepted) throws Exception {
        // The action is scoped to the app's package, and the extras carry the instance token and
        // order the receiver compares.
        Intent intent = new Intent(PKG + ".intent.action." + event).setPackage(PKG)
                .putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN", token)
                .putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", order);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Takes the first receiver the application lists for this intent.
        android.content.BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).get(0);
        // The shadow is extracted before sending, so its goAsync state and pending result can be
        // read afterwards.
        ShadowBroadcastReceiver shadow = Shadow.extract(receiver);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Rejected events are not expected to go async; idling the main looper once is enough for
        // them.
        if (!accepted) {
            return;
        }
        assertTrue(event + " goes async", shadow.wentAsync());
        ShadowBroadcastPendingResult pending = Shadow.extract(shadow.getOriginalPendingResult());
        // The pending result's future completes once the receiver finishes it, which can happen on
        // another thread, hence the polling await.
        await(event + "'s pending result to finish", () -> pending.getFuture().isDone());
    }

    @Test
    public void tileFollowsTheRuntimeStateWhileListening() throws Exception {
        TileService tile = Robolectric.buildService(TileService.class).create().get();
        tile.onStartListening();
        ServiceState[] states = {ServiceState.START, ServiceState.PENDING, ServiceState.STOP};
        // Paired by index with states: START shows ACTIVE, PENDING shows UNAVAILABLE and STOP
        // shows INACTIVE.
        int[] shown = {Tile.STATE_ACTIVE, Tile.STATE_UNAVAILABLE, Tile.STATE_INACTIVE};
        for (int i = 0; i < states.length; i++) {
            ServiceRuntime.state.setValue(states[i]);
            int expected = shown[i];
            await(states[i] + " on the tile", () -> tile.getQsTile().getState() == expected);
        }
        tile.onStopListening();
        ServiceRuntime.state.setValue(ServiceState.START);
        // After onStopListening, a new START is expected to leave the tile at INACTIVE, the last
        // state it showed.
        Thread.sleep(200);
        assertEquals("not listening: left alone", Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }
}
