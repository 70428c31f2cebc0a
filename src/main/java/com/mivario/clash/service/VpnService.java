/*
 * Runs the VPN tunnel as a ServiceHost, the object that RemoteService finds through
 * ServiceRegistry.current and then checks with hasIdentity or ends with stop. onCreate, stop and
 * onRevoke hand their work to ServiceLock.post as ServiceAction tasks, and onStartCommand runs
 * ForegroundStartAction through ServiceLock.call. onDestroy instead holds ServiceLock.LOCK itself
 * while it tears down. start initializes the engine once and then builds the tunnel from
 * LastRequest.options, stopping itself when there are no options or the start fails. Binds made by
 * the system get the platform binder, and all other binds get LocalBinder.
 */
package com.mivario.clash.service;

import control.EffectController;

import kotlin.NoWhenBranchMatchedException;

import refs.ObjectHolder;

import app.core.ActionCoroutine;

import operations.TunStartRequest;

import app.util.AppUtils;

import service.diagnostics.AppHolder;
import service.diagnostics.RuntimeStage;
import service.diagnostics.RuntimeJournal;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import queue.ActionQueue;

import runtime.LastRequest;
import runtime.ForegroundStartAction;
import runtime.IdentityRegistry;
import runtime.Loading;
import runtime.ServiceAction;
import runtime.ServiceHost;
import runtime.ServiceKind;
import runtime.ServiceLock;
import runtime.ServiceRegistry;
import V0.LocalBinder;


import engine.EngineHolder;

import android.content.Intent;
import android.net.Network;
import android.os.Build;
import android.os.IBinder;

import com.mivario.clash.core.Core;
import com.mivario.clash.service.models.VpnOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;


public final class VpnService extends android.net.VpnService implements ServiceHost, CoroutineScope {
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    public final ActionQueue queue = new ActionQueue(1);
    public final Loading loading = new Loading();
    public final IdentityRegistry identities = new IdentityRegistry();
    public final EngineHolder engineHolder = new EngineHolder(this);
    public final EffectController controller = new EffectController(new ObjectHolder(), this,
            new ActionCoroutine(this, null, 4),
            new ArrayList()
    );
    public final Lazy lazy = LazyKt.lazy(
            new ServiceAction(this, 3));
    public final LinkedHashMap pending = new LinkedHashMap();
    public final LocalBinder binder = new LocalBinder(this);
    /**
     * Set to true only after a successful start, and cleared on destroy.
     */
    public volatile boolean running;
    public volatile boolean underlyingEnabled;
    /**
     * Holds the latest network passed to updateUnderlyingNetwork, even when that network is not
     * applied.
     */
    public volatile Network network;

    @Override
    public void stop() {
        // start uses this both for a start without options and for a failed start.
        ServiceLock.post(new ServiceAction(this, 5));
    }

    @Override
    public boolean hasIdentity(ServiceInstanceIdentity identity) {
        // RemoteService.stop relies on this to tell whether a stop's token and order belong to
        // this instance.
        return identities.isRegistered(identity);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    public void notifyIdentityDestroyed(ServiceInstanceIdentity identity) {
        AppUtils.sendServiceBroadcast(
                ServiceLifecycleEvent.SERVICE_DESTROYED,
                identity
        );
    }

    public void updateUnderlyingNetwork(Network activeNetwork) {
        this.network = activeNetwork;
        // The network is stored before this return, so it is kept even on API 29+ or while
        // underlying networks are disabled. Below API 29 with underlyingEnabled set, a network is
        // passed as a one-element array, and null is passed through unchanged.
        if (!underlyingEnabled || Build.VERSION.SDK_INT >= 29) return;

        Object result;
        try {
            result = setUnderlyingNetworks(
                    activeNetwork == null
                            ? null
                            : new Network[] { activeNetwork }
            );
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        // setUnderlyingNetworks returns a Boolean, so only a thrown exception, wrapped as a
        // Result.Failure, is logged, and only by its class name.
        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            AppHolder.logException(
                    "VpnService underlying network update failed: "
                            + throwable.getClass().getSimpleName()
            );
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // "android.net.VpnService" is the platform's VPN service action. Only that bind gets the
        // framework binder, and any other action gets the in-app LocalBinder.
        return switch (Objects.equals(intent.getAction(), "android.net.VpnService")
                ? ServiceKind.SYSTEM
                : ServiceKind.APPLICATION
        ) {
            case SYSTEM -> super.onBind(intent);
            case APPLICATION -> binder;
            default -> throw new NoWhenBranchMatchedException();
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLock.post(new ServiceAction(this, 1));
    }

    @Override
    public void onDestroy() {
        // The lock is held directly, not posted, so the teardown finishes before super.onDestroy
        // runs. The finally block releases the lock even if a step throws.
        ServiceLock.LOCK.lock();
        try {
            RuntimeJournal.record(this, RuntimeStage.VPN_SERVICE_DESTROYED);
            // The flags are cleared first, so a concurrent network update stops applying networks
            // during shutdown.
            running = false;
            underlyingEnabled = false;
            controller.stop();
            engineHolder.shutdown();
            queue.run(new ServiceAction(this, 4));
            // Unregistering comes last, after the engine and controller are stopped, so
            // RemoteService no longer finds this instance as current.
            ServiceRegistry.INSTANCE.unregister(this);
        } finally {
            ServiceLock.LOCK.unlock();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.LOW_MEMORY, null);
        // Asks the core to collect garbage when the system reports low memory.
        Core.INSTANCE.forceGC();
        super.onLowMemory();
    }

    @Override
    public void onRevoke() {
        ServiceLock.post(new ServiceAction(this, 2));
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object result;
        try {
            // A failure returned as a Result.Failure and a thrown exception are handled alike.
            result = ServiceLock.call(new ForegroundStartAction(this, startId, 1));
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }

        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            AppHolder.logException(
                    "VpnService foreground start failed: "
                            + throwable.getClass().getSimpleName()
            );
            // Only this start request is stopped, by its startId.
            stopSelf(startId);
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so only a new start request brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public boolean start() {
        // The started flag is set only after initialize returns, so an initialize that throws is
        // tried again on the next start.
        if (!engineHolder.started) {
            engineHolder.initialize();
            engineHolder.started = true;
        }
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.VPN_START_REQUESTED, null);

        // RemoteService.start sets LastRequest.options before it launches this service, and a stop
        // of a start that has not run yet clears them to null.
        VpnOptions options = LastRequest.options;
        boolean success = false;
        TunStartRequest request = new TunStartRequest(this, options, 6);
        // Without options there is nothing to start, so the service stops itself.
        if (options == null) {
            stop();
        } else {
            try {
                request.execute();
                success = true;
            } catch (Exception exception) {
                RuntimeJournal.instance.recordAsync(this, RuntimeStage.VPN_START_FAILED, RuntimeJournal.summarizeThrowable(exception));
                AppHolder.logException(
                        "VpnService start failed: "
                                + exception.getClass().getSimpleName()
                );
                // A failed start is recorded, logged and followed by stop, and the method returns
                // false.
                stop();
            }
        }
        if (success) {
            running = true;
            RuntimeJournal.instance.recordAsync(this, RuntimeStage.VPN_START_SUCCEEDED, null);
        }
        return success;
    }
}
