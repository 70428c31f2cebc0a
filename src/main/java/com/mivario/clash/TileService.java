package com.mivario.clash;

import vpn.Failure;

import service.diagnostics.ServiceAction;

import R2.E_2;
import R2.o0_2;
import R2.y;

import W2.e;

import app.util.AppUtils;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import p3.i_2;

public final class TileService extends android.service.quicksettings.TileService {
    public static final int NONE = 0;
    public e scope;

    @Override
    public void onClick() {
        super.onClick();
        Intent intentCreateActionIntent = AppUtils.createActionIntent(ServiceAction.TOGGLE);
        PendingIntent pendingIntentCreateActivityPendingIntent = AppUtils.createActivityPendingIntent(intentCreateActionIntent);
        // From API 34 the Intent overload of startActivityAndCollapse is deprecated and rejected,
        // so a PendingIntent is passed instead.
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(pendingIntentCreateActivityPendingIntent);
        } else {
            startActivityAndCollapse(intentCreateActionIntent);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // An earlier scope is handed to y.c before a fresh one replaces it, keeping one scope per
        // listening period.
        e previousScope = this.scope;
        if (previousScope != null) {
            y.c(previousScope);
        }
        this.scope = y.b(i_2.c0(new o0_2(), E_2.a));
        y.n(this.scope, null, new Failure(this, null, 1), 3);
    }

    @Override
    public void onStopListening() {
        e previousScope = this.scope;
        // The field is not cleared here; the next onStartListening handles the leftover scope.
        if (previousScope != null) {
            y.c(previousScope);
        }
        super.onStopListening();
    }
}
