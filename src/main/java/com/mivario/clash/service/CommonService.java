/*
 * Android starts the service through onStartCommand, which runs a ForegroundStartAction through
 * ServiceLock.call and stops the service when that fails. start() needs LastRequest.options to be
 * set before it launches the effects. stop() posts a ServiceAction of kind 5 to ServiceLock.
 * onDestroy holds ServiceLock.LOCK while it stops the effects, runs a ServiceAction of kind 4 and
 * unregisters from ServiceRegistry. hasIdentity answers from the IdentityRegistry held here.
 */
package com.mivario.clash.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivario.clash.core.Core;

import java.util.ArrayList;

import app.core.ActionCoroutine;
import control.EffectController;
import refs.ObjectHolder;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import runtime.LastRequest;
import runtime.ForegroundStartAction;
import runtime.IdentityRegistry;
import runtime.ServiceAction;
import runtime.ServiceHost;
import runtime.ServiceLock;
import runtime.ServiceRegistry;
import service.diagnostics.AppHolder;
import service.diagnostics.ServiceInstanceIdentity;

/**
 * Foreground service of the :remote process that runs the core without a TUN (VpnOptions.enable
 * off): the same start/stop contract as VpnService, with the no-op network effect and the
 * idle-mode effect.
 */
public final class CommonService extends Service implements ServiceHost, CoroutineScope {
    /**
     * getCoroutineContext returns this scope's context, so the service itself acts as the
     * CoroutineScope it passes to the EffectController.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    public final IdentityRegistry identities = new IdentityRegistry();
    /**
     * The controller gets this service as its launch scope and the ActionCoroutine as its builder,
     * which fills the ArrayList given last.
     */
    public final EffectController controller = new EffectController(new ObjectHolder(), this,
            new ActionCoroutine(this, null, 3),
            new ArrayList()
    );

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service and can only reach it through
        // start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object result;
        try {
            // A thrown exception is turned into a Result.Failure, so thrown and returned failures
            // take the same logging and stop path.
            result = ServiceLock.call(new ForegroundStartAction(this, startId, 1));
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        if (result instanceof Result.Failure) {
            AppHolder.logMessage("CommonService foreground start failed: "
                    + ((Result.Failure) result).exception.getClass().getSimpleName());
            // stopSelf(startId) stops the service only if startId is still the latest start, so a
            // newer start request keeps it alive.
            stopSelf(startId);
        }
        // START_NOT_STICKY tells the system not to recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean start() {
        // Without options (the start was called off) there is nothing to run.
        if (LastRequest.options == null) {
            // Before it returns false, start calls stop, which posts the stop action.
            stop();
            return false;
        }
        controller.start();
        return true;
    }

    @Override
    public void stop() {
        // stop does not run the action itself but posts a ServiceAction of kind 5 through
        // ServiceLock.post.
        ServiceLock.post(new ServiceAction(this, 5));
    }

    @Override
    public boolean hasIdentity(ServiceInstanceIdentity identity) {
        return identities.isRegistered(identity);
    }

    @Override
    public void onLowMemory() {
        Core.INSTANCE.forceGC();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The finally block releases the lock even when a step throws. The order is: stop the
        // effects, run action kind 4, then unregister.
        ServiceLock.LOCK.lock();
        try {
            controller.stop();
            new ServiceAction(this, 4).invoke();
            ServiceRegistry.INSTANCE.unregister(this);
        } finally {
            ServiceLock.LOCK.unlock();
        }
        super.onDestroy();
    }
}
