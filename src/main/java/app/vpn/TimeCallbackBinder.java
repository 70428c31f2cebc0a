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
 * Reply stub of IRemoteService.start (kind 0) and IRemoteService.stop (kind 1); called as a
 * Function1 it hands its argument to sink unchanged.
 */
public final class TimeCallbackBinder extends Binder implements ITimeCallback, Function1 {
    public final int kind;
    public final Function1 sink;

    public TimeCallbackBinder(Function1 sink, int kind) {
        super();
        this.kind = kind;
        this.sink = sink;
        attachInterface(this, "V0.n");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onTime(long time) {
        switch (this.kind) {
            case 0:
                this.sink.invoke(Long.valueOf(time));
                break;
            default:
                this.sink.invoke(Long.valueOf(time));
                break;
        }
    }

    @Override
    public final Object invoke(Object value) {
        this.sink.invoke(value);
        return Unit.INSTANCE;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user transaction codes must carry the interface header.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("V0.n");
        }
        // The descriptor query is answered before the transaction-1 check, so it never reaches
        // onTime.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("V0.n");
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        onTime(data.readLong());
        return true;
    }
}
