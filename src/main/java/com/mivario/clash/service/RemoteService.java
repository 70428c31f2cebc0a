package com.mivario.clash.service;

import app.core.ServiceCoroutine;
import app.tasks.ScheduledResult;

import app.vpn.RangeSearchAction;
import app.vpn.ServiceOperation;

import runtime.LastRequest;
import runtime.ForegroundStartAction;
import runtime.LifecycleRequest;
import runtime.PendingCall;
import app.worker.WorkerPool;
import V0.ChunkAckBinder;
import V0.ServiceBinder;
import V0.IChunkReceiver;
import V0.ITimeCallback;
import V0.IActionCallback;

import service.diagnostics.AppHolder;
import service.diagnostics.BackgroundThreadFactory;
import service.diagnostics.RuntimeStage;
import service.diagnostics.RuntimeJournal;
import service.diagnostics.ServiceInstanceIdentity;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.mivario.clash.core.Core;
import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import runtime.ServiceHost;
import runtime.ServiceLock;
import runtime.ServiceRegistry;

/**
 * Bound service of the :remote process behind V0.IRemoteService. It starts and stops VpnService (or
 * CommonService without VPN) for the main process, answers over the callback binders and streams
 * strings to IChunkReceiver receivers in acknowledged chunks. At most one start/stop call waits at a time
 * (handler.pending); one that outlives its timeout is answered 0 and ends the process.
 */
public final class RemoteService extends Service implements CoroutineScope {
    public static final long LIFECYCLE_TIMEOUT_MS = 15000L;
    public static final long ACK_TIMEOUT_MS = 5000L;
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new BackgroundThreadFactory(1));
    public final WorkerPool handler =
            new WorkerPool(new RangeSearchAction(this, 4), new ServiceOperation(7));
    public final ServiceBinder binder = new ServiceBinder(this);
    /** Sends chunked strings; a slow receiver holds only this thread. */
    public final ExecutorService sender = Executors.newSingleThreadExecutor();
    public volatile IChunkReceiver chunkReceiver;
    public volatile boolean eventsEnabled;
    public volatile IActionCallback stopCallback;

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.REMOTE_SERVICE_BOUND, null);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceRegistry.INSTANCE.listener = this;
        Core.INSTANCE.setEventListener(this::onCoreEvent);
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.REMOTE_SERVICE_CREATED, null);
    }

    @Override
    public void onDestroy() {
        // Take the pending call, cancel its timeout and report that the service went away.
        PendingCall pending;
        // Takes and clears the pending call under the handler lock, so it is finished at most once
        // here.
        synchronized (handler) {
            pending = (PendingCall) handler.pending;
            if (pending != null) {
                handler.pending = null;
            }
        }
        if (pending != null) {
            ScheduledResult timeout = pending.timeout;
            if (timeout != null) {
                ((ScheduledFuture<?>) timeout.future).cancel(false);
            }
            String reason = "service-destroyed:".concat(pending.request.id);
            try {
                ((ServiceOperation) handler.operation).report(reason);
            } catch (Throwable ignored) {
            }
        }
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.REMOTE_SERVICE_DESTROYED, null);
        if (ServiceRegistry.INSTANCE.listener == this) {
            ServiceRegistry.INSTANCE.listener = null;
            Core.INSTANCE.setEventListener(null);
        }
        // Runs after the pending call is settled; queued tasks are dropped and the scope's jobs cancelled.
        executor.shutdownNow();
        sender.shutdownNow();
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /**
     * V0.IRemoteService.start: after delayMs, starts VpnService (options.enable) or CommonService for the
     * identity. The reply is the start time, or 0 (failed, superseded, timed out).
     */
    public void start(VpnOptions options, long delayMs, String token, long order, ITimeCallback callback) {
        ServiceInstanceIdentity identity = new ServiceInstanceIdentity(token != null ? token : "", order);
        ServiceLock.call(() -> {
            begin(new LifecycleRequest("start:" + identity.token, callback, false), delayMs + LIFECYCLE_TIMEOUT_MS);
            LastRequest.options = options;
            LastRequest.identity = identity;
            return Unit.INSTANCE;
        });
        executor.schedule(() -> launch(options), delayMs, TimeUnit.MILLISECONDS);
    }

    private void launch(VpnOptions options) {
        Class<?> target = options != null && options.enable ? VpnService.class : CommonService.class;
        ServiceHost running = ServiceRegistry.INSTANCE.current;
        // A running service of the other kind gives way first.
        if (running != null && running.getClass() != target) {
            new ServiceCoroutine(2, null, 2).invoke(running, null);
        }
        Intent intent = new Intent(this, target);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (RuntimeException e) {
            AppHolder.logMessage("Remote service start failed: " + e.getClass().getSimpleName());
            settle(take(false), 0L);
        }
    }

    /**
     * V0.IRemoteService.stop: stops the running service if it was started for the identity (or no token is
     * given); a start not yet run is called off instead (answered 0, the service stops itself
     * for want of options). Runs under ServiceLock, so a start is either done or not begun.
     */
    public void stop(String token, long order, ITimeCallback callback) {
        ServiceLock.call(() -> {
            ServiceHost host = ServiceRegistry.INSTANCE.current;
            boolean matches = host != null
                    && (token == null || token.isEmpty() || host.hasIdentity(new ServiceInstanceIdentity(token, order)));
            if (matches) {
                begin(new LifecycleRequest("stop:" + token, callback, true), LIFECYCLE_TIMEOUT_MS);
                host.stop();
                return Unit.INSTANCE;
            }
            PendingCall start = take(false);
            if (start != null) {
                LastRequest.options = null;
                settle(start, 0L);
            }
            reply(callback, start != null ? 1L : 0L);
            return Unit.INSTANCE;
        });
    }

    public void setChunkReceiver(IChunkReceiver receiver) {
        chunkReceiver = receiver;
    }

    public void onEnabledChanged(boolean enabled) {
        eventsEnabled = enabled;
    }

    /** New notification text, shown at once by a running service. */
    public void update(NotificationParams params) {
        LastRequest.notification = params;
        ServiceHost host = ServiceRegistry.INSTANCE.current;
        if (host instanceof Service) {
            Service service = (Service) host;
            ForegroundStartAction.notificationManager(service)
                    .notify(ForegroundStartAction.NOTIFICATION_ID, ForegroundStartAction.buildNotification(service));
        }
    }

    public void setStopCallback(IActionCallback callback) {
        stopCallback = callback;
    }

    public long getStartTime() {
        return ServiceRegistry.INSTANCE.startedAt;
    }

    /** Runs a core action and streams its result to receiver under id. */
    public void invokeAction(String id, String action, IChunkReceiver receiver) {
        Core.INSTANCE.invokeAction(action, result -> sender.execute(() -> send(receiver, id, result)));
    }

    /** A core event goes to the chunk receiver while events are enabled. */
    public void onCoreEvent(String event) {
        IChunkReceiver receiver = chunkReceiver;
        if (eventsEnabled && receiver != null) {
            sender.execute(() -> send(receiver, "event", event));
        }
    }

    /** The running service finished its start (startedAt 0 = failed): a waiting start is answered. */
    public void onServiceStarted(long startedAt) {
        settle(take(false), startedAt);
    }

    /** The running service went away: a waiting stop is answered 1 and the stop callback runs. */
    public void onServiceStopped() {
        settle(take(true), 1L);
        IActionCallback callback = stopCallback;
        if (callback != null) {
            try {
                callback.run();
            } catch (Throwable e) {
                AppHolder.logMessage("Remote state callback failed: " + e.getClass().getSimpleName());
            }
        }
    }

    /**
     * Sends text as UTF-8 chunks, each but the last waiting for the receiver's acknowledgement. An
     * empty text is one empty final chunk. A receiver that fails or stops acknowledging ends it.
     */
    public static void send(IChunkReceiver receiver, String id, String text) {
        List<byte[]> chunks = AppUtils.splitUtf8Chunks(text != null ? text : "");
        if (chunks.isEmpty()) {
            chunks.add(new byte[0]);
        }
        try {
            for (int i = 0; i < chunks.size(); i++) {
                boolean last = i == chunks.size() - 1;
                ChunkAckBinder ack = new ChunkAckBinder();
                receiver.accept(id, chunks.get(i), last, ack);
                if (!last && !ack.await(ACK_TIMEOUT_MS)) {
                    AppHolder.logMessage("Chunk receiver stopped acknowledging: " + id);
                    return;
                }
            }
        } catch (Throwable e) {
            AppHolder.logMessage("Chunk send failed: " + e.getClass().getSimpleName());
        }
    }

    /** Makes request the pending call; a displaced one is answered 0. Arms its timeout. */
    private void begin(LifecycleRequest request, long timeoutMs) {
        PendingCall call = new PendingCall(request);
        PendingCall previous;
        synchronized (handler) {
            previous = (PendingCall) handler.pending;
            handler.pending = call;
        }
        settle(previous, 0L);
        ScheduledResult timeout = (ScheduledResult) ((RangeSearchAction) handler.service).invoke(timeoutMs, (Function0<Unit>) () -> {
            onTimeout(call);
            return Unit.INSTANCE;
        });
        boolean current;
        synchronized (handler) {
            current = handler.pending == call;
            if (current) {
                call.timeout = timeout;
            }
        }
        if (!current) {
            ((ScheduledFuture<?>) timeout.future).cancel(false);
        }
    }

    /** Takes the pending call if it is a stop (stop) or a start (!stop). */
    private PendingCall take(boolean stop) {
        synchronized (handler) {
            PendingCall call = (PendingCall) handler.pending;
            if (call == null || call.request.stop != stop) {
                return null;
            }
            handler.pending = null;
            return call;
        }
    }

    private void onTimeout(PendingCall call) {
        synchronized (handler) {
            if (handler.pending != call) {
                return;
            }
            handler.pending = null;
        }
        reply(call.request.callback, 0L);
        ((ServiceOperation) handler.operation).report(call.request.id);
    }

    private static void settle(PendingCall call, long value) {
        if (call == null) {
            return;
        }
        if (call.timeout != null) {
            ((ScheduledFuture<?>) call.timeout.future).cancel(false);
        }
        reply(call.request.callback, value);
    }

    /** A caller that went away is only logged. */
    private static void reply(ITimeCallback callback, long value) {
        if (callback == null) {
            return;
        }
        try {
            callback.onTime(value);
        } catch (Throwable e) {
            AppHolder.logMessage("Remote reply failed: " + e.getClass().getSimpleName());
        }
    }
}
