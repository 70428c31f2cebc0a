package app.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import V0.ITimeCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binder stub. Transaction 1 reads one long and passes it boxed to sink, with no reply written.
 * Reply stub of V0.start (kind 0) and V0.stop (kind 1); called as a Function1 it hands its
 * argument to sink unchanged.
 */
public final class ResultCallback extends Binder implements ITimeCallback, Function1 {
    public final int kind;
    public final Function1 sink;

    public ResultCallback(Function1 function1, int i) {
        super();
        this.kind = i;
        this.sink = function1;
        attachInterface(this, "V0.n");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onTime(long j) {
        switch (this.kind) {
            case 0:
                this.sink.invoke(Long.valueOf(j));
                break;
            default:
                this.sink.invoke(Long.valueOf(j));
                break;
        }
    }

    @Override
    public final Object invoke(Object value) {
        this.sink.invoke(value);
        return Unit.INSTANCE;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only user transaction codes must carry the interface header.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("V0.n");
        }
        // The descriptor query is answered before the transaction-1 check, so it never reaches
        // onTime.
        if (i == 1598968902) {
            parcel2.writeString("V0.n");
            return true;
        }
        if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        onTime(parcel.readLong());
        return true;
    }
}
