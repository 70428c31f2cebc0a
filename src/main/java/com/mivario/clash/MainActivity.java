package com.mivario.clash;

import app.vpn.EntryHolder;
import app.vpn.OwnedEntry;
import app.vpn.ServiceRuntime;

import R2.E_2;
import R2.o0_2;
import R2.w_2;
import R2.y;

import W2.e;

import d2.d_2;

import p3.i_2;

public final class MainActivity extends d_2 implements w_2 {
    public final e scope = y.b(i_2.c0(new o0_2(), E_2.a));

    @Override
    public final C2.i_2 c() {
        return this.scope.f;
    }

    @Override
    public void onDestroy() {
        // Reading the instance makes sure the runtime is initialised.
        ServiceRuntime runtime = ServiceRuntime.instance;
        EntryHolder entryHolder = ServiceRuntime.entryHolder;
        // The entry is cleared only when this activity owns it, and under the holder's lock, so an
        // entry set by a newer activity survives.
        synchronized (entryHolder) {
            OwnedEntry entry = entryHolder.entry;
            if ((entry != null ? entry.owner : null) == this) {
                entryHolder.entry = null;
            }
        }
        super.onDestroy();
    }
}
