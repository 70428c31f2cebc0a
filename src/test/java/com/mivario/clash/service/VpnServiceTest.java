/*
 * Drives the VPN through a RemoteServiceProxy pointed straight at a created RemoteService's
 * binder, while TunShadow supplies the TUN descriptor. Each test starts the VPN with a token and
 * an order number. serveVpnStart then acts on the start request RemoteService queues, building
 * VpnService from the recorded intent. Replies from the service land on blocking queues and are
 * read with timed polls. The tests check the core's TUN state, the start time and the broadcast
 * extras through a revoke, stops from two instance orders, a start without consent, and a long
 * action result.
 */
package com.mivario.clash.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.mivario.clash.core.Core;
import com.mivario.clash.service.models.VpnOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import V0.RemoteServiceProxy;
import app.vpn.ActionCallbackBinder;
import app.vpn.ChunkReceiverBinder;
import app.vpn.TimeCallbackBinder;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The VPN in :remote, driven through V0.IRemoteService as the main process drives it (Parcel round trips). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnServiceTest.TunShadow.class)
public class VpnServiceTest {
    /** The device's part: a TUN descriptor for an app that has VPN consent. */
    @Implements(android.net.VpnService.Builder.class)
    public static class TunShadow {
        /**
         * Static so a test can switch it before starting; bind() resets it to true for each test
         * because the consent test sets it false.
         */
        static boolean consent = true;

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // With consent, the temp file gives a real read-write descriptor for the core to hold;
            // without it the builder yields null, which the consent test expects to be answered
            // with 0.
            return consent ? ParcelFileDescriptor.open(File.createTempFile("tun", ".dev"), ParcelFileDescriptor.MODE_READ_WRITE) : null;
        }
    }

    private ServiceController<RemoteService> remote;
    private RemoteServiceProxy service;

    @Before
    public void bind() {
        TunShadow.consent = true;
        remote = Robolectric.buildService(RemoteService.class).create();
        service = new RemoteServiceProxy();
        // The proxy is pointed at the created service's binder field instead of binding through
        // the framework.
        service.remote = remote.get().binder;
    }

    @After
    public void unbind() {
        remote.destroy();
    }

    /**
     * Each value the service reports is added to the queue, where the test waits for it with a
     * timed poll.
     */
    private static TimeCallbackBinder replyTo(LinkedBlockingQueue<Object> replies) {
        return new TimeCallbackBinder(value -> {
            replies.add(value);
            return Unit.INSTANCE;
        }, 0);
    }

    /** Serves RemoteService's startForegroundService as Android would, on the main thread. */
    private static ServiceController<VpnService> serveVpnStart() throws InterruptedException {
        Intent intent = null;
        // The start request can show up after start() returns, so this polls up to 100 times at 20
        // ms, about two seconds; if none arrives, intent stays null and the next line fails.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(VpnService.class.getName(), intent.getComponent().getClassName());
        // create() followed by startCommand(0, 1) serves the intent as a started service; idling
        // the main looper then runs the work the service posted there.
        ServiceController<VpnService> vpn = Robolectric.buildService(VpnService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return vpn;
    }

    private static VpnOptions vpnOptions() {
        VpnOptions options = new VpnOptions();
        options.enable = true;
        return options;
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void startRunsTheCoreOnTheTunAndRevokeStopsIt() throws Exception {
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        // The token and order 7 passed here must reappear as extras on the SERVICE_CREATED
        // broadcast checked below.
        service.start(vpnOptions(), 0L, "token-1", 7L, replyTo(replies));
        ServiceController<VpnService> vpn = serveVpnStart();

        long startedAt = (Long) replies.poll(2, TimeUnit.SECONDS);
        assertTrue(startedAt > 0);
        assertEquals(startedAt, service.getStartTime());
        assertTrue(vpn.get().running);
        assertTrue(Core.INSTANCE.tunFd >= 0);
        assertTrue(Core.INSTANCE.tunOptions.contains("172.19.0.1/30"));
        // Only the latest broadcast is read, so the creation notice must be the last one sent
        // after the start.
        Intent created = broadcasts().get(broadcasts().size() - 1);
        assertTrue(created.getAction().endsWith(".intent.action.SERVICE_CREATED"));
        assertEquals("token-1", created.getStringExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN"));
        assertEquals(7L, created.getLongExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", 0L));

        // A low-memory callback must raise gcCount by exactly one.
        int gc = Core.INSTANCE.gcCount.get();
        vpn.get().onLowMemory();
        assertEquals(gc + 1, Core.INSTANCE.gcCount.get());

        LinkedBlockingQueue<Object> stopped = new LinkedBlockingQueue<>();
        // The stop callback is registered before the revoke so the stop that follows is reported
        // to it.
        service.setStopCallback(new ActionCallbackBinder(() -> {
            stopped.add(Unit.INSTANCE);
            return Unit.INSTANCE;
        }));
        vpn.get().onRevoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vpn.get().running);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        vpn.destroy();
        // The 200 ms sleep gives the teardown time to finish before the descriptor is read as -1
        // and the start time as 0.
        Thread.sleep(200);
        assertEquals(-1, Core.INSTANCE.tunFd);
        assertEquals(0L, service.getStartTime());
        assertEquals(Unit.INSTANCE, stopped.poll(2, TimeUnit.SECONDS));
        Intent destroyed = broadcasts().get(broadcasts().size() - 1);
        assertTrue(destroyed.getAction().endsWith(".intent.action.SERVICE_DESTROYED"));
        assertEquals("token-1", destroyed.getStringExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN"));
    }

    @Test
    public void stopActsOnlyForTheInstanceThatRuns() throws Exception {
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        service.start(vpnOptions(), 0L, "token-2", 3L, replyTo(replies));
        ServiceController<VpnService> vpn = serveVpnStart();
        assertTrue((Long) replies.poll(2, TimeUnit.SECONDS) > 0);

        // An older instance's stop leaves the running VPN alone.
        service.stop("token-2", 2L, replyTo(replies));
        // A stop carrying order 2 does not match the running order 3, so it is answered at once
        // with 0 and the VPN keeps running.
        assertEquals(0L, replies.poll(2, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vpn.get().running);

        // Its own stop is answered once the service is gone.
        service.stop("token-2", 3L, replyTo(replies));
        shadowOf(Looper.getMainLooper()).idle();
        // The matching stop gets no reply yet; only after destroy does 1 arrive, by which time the
        // TUN descriptor is already released.
        assertTrue(replies.isEmpty());
        vpn.destroy();
        assertEquals(1L, replies.poll(2, TimeUnit.SECONDS));
        assertEquals(-1, Core.INSTANCE.tunFd);
    }

    @Test
    public void startWithoutConsentIsAnsweredZeroAndStopsTheService() throws Exception {
        // With consent off, establish returns null, so the start is answered with 0, the service
        // stops itself and no start time is recorded.
        TunShadow.consent = false;
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        service.start(vpnOptions(), 0L, "token-3", 1L, replyTo(replies));
        ServiceController<VpnService> vpn = serveVpnStart();
        assertEquals(0L, replies.poll(2, TimeUnit.SECONDS));
        assertFalse(vpn.get().running);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        assertEquals(0L, service.getStartTime());
        vpn.destroy();
    }

    @Test
    public void aLongActionResultArrivesWholeInChunks() throws Exception {
        StringBuilder action = new StringBuilder();
        // 40000 copies of a 2-byte, a 3-byte and a 1-byte UTF-8 character make 120000 chars, or
        // 240000 bytes, large enough to need several chunks. The equality check below fails if any
        // part is lost or altered.
        for (int i = 0; i < 40000; i++) {
            action.append("é€a");
        }
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The last lambda gets the reassembled result, which must equal the action text exactly.
        service.invokeAction("call-1", action.toString(), new ChunkReceiverBinder(() -> true, new HashMap(), result -> {
            results.add(result);
            return Unit.INSTANCE;
        }));
        // The stand-in core answers with the action itself.
        assertEquals(action.toString(), results.poll(5, TimeUnit.SECONDS));
    }
}
