/*
 * Binder object that runs a stored Kotlin callback when a remote caller sends the first call
 * transaction under the descriptor "V0.p". onTransact checks that descriptor on every call code
 * and answers interface queries with it. It hands any other code to Binder, and run does nothing
 * when the callback is null.
 */
package app.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import V0.IActionCallback;
import kotlin.jvm.functions.Function0;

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
        Function0 callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("V0.p");
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("V0.p");
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // No parcel data is read and no reply is written; the call is simply reported as handled.
        run();
        return true;
    }
}
