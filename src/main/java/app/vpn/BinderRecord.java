/*
 * Pairs an IBinder with mutable dead and linked flags; commitIfCurrent skips dead ones.
 */
package app.vpn;

import android.os.IBinder;

public final class BinderRecord {
    public final IBinder binder;
    public boolean dead;
    public boolean linked;

    public BinderRecord(IBinder binder) {
        this.binder = binder;
    }
}
