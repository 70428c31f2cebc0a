/*
 * Backs a Quick Settings tile. A click opens the toggle action as an activity and collapses the
 * panel. While the tile is listening, a RuntimeCoroutine runs in a scope created in
 * onStartListening and cancelled in onStopListening, so its work is tied to the periods in which
 * the system has the tile listening.
 */
package com.mivario.clash;

import app.vpn.RuntimeCoroutine;

import service.diagnostics.ServiceAction;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.EmptyCoroutineContext;

import app.util.AppUtils;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import kotlinx.coroutines.SupervisorKt;

public final class TileService extends android.service.quicksettings.TileService {
    public CoroutineScope scope;

    @Override
    public void onClick() {
        super.onClick();
        Intent intent = AppUtils.createActionIntent(ServiceAction.TOGGLE);
        PendingIntent pendingIntent = AppUtils.createActivityPendingIntent(intent);
        // From API 34, startActivityAndCollapse is called with a PendingIntent; earlier releases
        // take the plain Intent.
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(pendingIntent);
        } else {
            startActivityAndCollapse(intent);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // An earlier scope is cancelled before a fresh one replaces it, keeping one scope per
        // listening period.
        CoroutineScope previousScope = this.scope;
        if (previousScope != null) {
            CoroutineScopeKt.cancel(previousScope, null);
        }
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RuntimeCoroutine(this, null, 1));
    }

    @Override
    public void onStopListening() {
        CoroutineScope previousScope = this.scope;
        if (previousScope != null) {
            // The field keeps the cancelled scope; the next onStartListening cancels it again,
            // which has no further effect, before replacing it.
            CoroutineScopeKt.cancel(previousScope, null);
        }
        super.onStopListening();
    }
}
