package app.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import V0.IActionCallback;
import kotlin.jvm.functions.Function0;

/**
 * Binder stub for a one-call interface. Transaction 1 runs the callback with no arguments and
 * writes nothing to the reply parcel.
 */
public final class ActionCallbackBinder extends Binder implements IActionCallback {
    public final Function0 callback;

    public ActionCallbackBinder(Function0 callback) {
        super();
        this.callback = callback;
        attachInterface(this, "V0.p");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void run() {
        Function0 function0 = this.callback;
        // A null callback turns the call into a no-op instead of failing.
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only user transaction codes (1 to LAST_CALL_TRANSACTION) must carry the interface
        // header. System codes skip this check.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("V0.p");
        }
        if (i == 1598968902) {
            parcel2.writeString("V0.p");
            return true;
        }
        if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        run();
        return true;
    }
}
