package com.mivario.clash;

import L2.i_2;

import app.core.CoroutineTask;

import service.diagnostics.AppHolder;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;
import diagnostics.StopRequest;
import diagnostics.StopRequestRef;

import Q2.e;

import R2.y;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;

import sync.ServiceLock;

public final class BroadcastReceiver extends android.content.BroadcastReceiver {

    /**
     * Static, so every receiver instance the system creates feeds the same hub.
     */
    public static final ServiceLock serviceEventHub = new ServiceLock(4);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String tokenExtra = intent.getStringExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN");
        // A missing token becomes the empty string, which, like an order of 0 or less, makes the
        // broadcast be ignored.
        String token = tokenExtra != null ? e.n0(tokenExtra).toString() : null;
        if (token == null) {
            token = "";
        }
        long order = intent.getLongExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", 0L);
        ServiceInstanceIdentity identity = (token.length() == 0 || order <= 0L) ? null : new ServiceInstanceIdentity(token, order);
        if (identity == null) {
            AppHolder.instance.getClass();
            return;
        }
        String action = intent.getAction();
        StopRequest stopRequest;
        // Only the created and destroyed actions are handled; any other action, or a null from
        // accept, ends here without work.
        if (i_2.a(action, AppUtils.getIntentAction(ServiceLifecycleEvent.SERVICE_CREATED))) {
            serviceEventHub.getClass();
            stopRequest = serviceEventHub.accept(new StopRequest(identity, StopRequestRef.CREATED));
        } else if (i_2.a(action, AppUtils.getIntentAction(ServiceLifecycleEvent.SERVICE_DESTROYED))) {
            serviceEventHub.getClass();
            stopRequest = serviceEventHub.accept(new StopRequest(identity, StopRequestRef.DESTROYED));
        } else {
            stopRequest = null;
        }
        if (stopRequest == null) {
            return;
        }
        // goAsync keeps the broadcast pending after onReceive returns; the task owns finishing it,
        // and if launching throws it is finished here so it is never left open.
        PendingResult pendingResultGoAsync = goAsync();
        try {
            y.n(AppHolder.instance, null, new CoroutineTask(this, stopRequest, pendingResultGoAsync, null, 2), 3);
        } catch (Exception ex) {
            pendingResultGoAsync.finish();
            AppHolder appHolder = AppHolder.instance;
            String message = "Receiver service event dispatch failed: ".concat(ex.getClass().getSimpleName());
            appHolder.getClass();
            AppHolder.logMessage(message);
        }
    }
}
