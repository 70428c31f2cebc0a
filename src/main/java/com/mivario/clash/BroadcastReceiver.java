/*
 * Turns service-lifecycle broadcasts into diagnostic events that are processed on a coroutine.
 * Each intent must carry a service instance token and a positive order, which together form the
 * identity. Only the created and destroyed actions are accepted. The shared serviceEventHub
 * decides whether an event goes on, and accepted events are handled asynchronously while goAsync
 * holds the broadcast open.
 */
package com.mivario.clash;

import kotlin.jvm.internal.Intrinsics;

import app.core.CoroutineTask;

import service.diagnostics.AppHolder;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;
import app.diagnostic.DiagnosticEvent;
import app.event.EventHub;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;


public final class BroadcastReceiver extends android.content.BroadcastReceiver {

    public static final EventHub serviceEventHub = new EventHub();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String tokenExtra = intent.getStringExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN");
        // The token is trimmed and a missing extra becomes empty, so "  ab " yields "ab", while an
        // absent or all-whitespace token ends as an empty string.
        String token = tokenExtra != null ? StringsKt.trim(tokenExtra).toString() : null;
        if (token == null) {
            token = "";
        }
        long order = intent.getLongExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", 0L);
        // A blank token or an order of zero or less gives no identity, and the broadcast is
        // ignored; 0 is also the default when the order extra is missing.
        ServiceInstanceIdentity identity = (token.length() == 0 || order <= 0L) ? null : new ServiceInstanceIdentity(token, order);
        if (identity == null) {
            return;
        }
        String action = intent.getAction();
        DiagnosticEvent event;
        if (Intrinsics.areEqual(action, AppUtils.getIntentAction(ServiceLifecycleEvent.SERVICE_CREATED))) {
            event = serviceEventHub.accept(new DiagnosticEvent(identity, ServiceLifecycleEvent.SERVICE_CREATED));
        } else if (Intrinsics.areEqual(action, AppUtils.getIntentAction(ServiceLifecycleEvent.SERVICE_DESTROYED))) {
            event = serviceEventHub.accept(new DiagnosticEvent(identity, ServiceLifecycleEvent.SERVICE_DESTROYED));
        } else {
            event = null;
        }
        // An unrecognised action, or a null result from the hub, drops the broadcast before
        // goAsync is ever called.
        if (event == null) {
            return;
        }
        PendingResult pendingResult = goAsync();
        try {
            BuildersKt.launch(AppHolder.instance, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CoroutineTask(this, event, pendingResult, null, 2));
        } catch (Exception ex) {
            // If the launch throws, the pending result is finished here so the broadcast does not
            // stay held open.
            pendingResult.finish();
            AppHolder.logMessage("Receiver service event dispatch failed: ".concat(ex.getClass().getSimpleName()));
        }
    }
}
