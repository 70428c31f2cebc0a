package app.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import V0.n_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reply stub of V0.start (id 0) and V0.stop (id 1): transaction 1 hands the long reply, boxed, to
 * onResult. Called as a Function1 it hands its argument on unchanged.
 */
public final class ResultCallback extends Binder implements n_2, Function1 {
    public final Function1 onResult;

    public ResultCallback(Function1 onResult, int id) {
        this.onResult = onResult;
        attachInterface(this, "V0.n");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onTime(long value) {
        onResult.invoke(Long.valueOf(value));
    }

    @Override
    public Object invoke(Object value) {
        onResult.invoke(value);
        return Unit.INSTANCE;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("V0.n");
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("V0.n");
        onTime(data.readLong());
        return true;
    }
}
