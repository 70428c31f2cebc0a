/*
 * Client side of IRemoteService: each method writes the descriptor and its arguments into a
 * parcel, then call makes a blocking transaction and checks the reply for a remote exception. send
 * throws the reply away for void methods, while getStartTime reads one long from it. The argument
 * order in each parcel matches what ServiceBinder.onTransact reads.
 */
package V0;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

/** Proxy of V0.IRemoteService for a binder in another process; each call waits for the reply. */
public final class RemoteServiceProxy implements IRemoteService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Owns both parcels: data is always recycled, and the reply is recycled on failure or else
     * handed to the caller, who must recycle it after reading.
     */
    private Parcel call(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception that the stub wrote into the reply; on success
            // the reply is left positioned at the return value.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            // RemoteException is thrown unchecked through rethrow, so the interface methods need
            // no throws clause.
            throw AidlConstants.rethrow(e);
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void send(int code, Parcel data) {
        call(code, data).recycle();
    }

    @Override
    public void start(VpnOptions options, long delayMs, String token, long order, ITimeCallback callback) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        // A leading 1 or 0 tells the stub whether a VpnOptions follows, so null options cross as a
        // single 0.
        if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeLong(delayMs);
        data.writeString(token);
        data.writeLong(order);
        data.writeStrongBinder(AidlConstants.binderOf(callback));
        send(TRANSACTION_start, data);
    }

    @Override
    public void stop(String token, long order, ITimeCallback callback) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        data.writeString(token);
        data.writeLong(order);
        data.writeStrongBinder(AidlConstants.binderOf(callback));
        send(TRANSACTION_stop, data);
    }

    @Override
    public void setChunkReceiver(IChunkReceiver receiver) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        data.writeStrongBinder(AidlConstants.binderOf(receiver));
        send(TRANSACTION_setChunkReceiver, data);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        data.writeInt(enabled ? 1 : 0);
        send(TRANSACTION_onEnabledChanged, data);
    }

    @Override
    public void update(NotificationParams params) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        if (params != null) {
            data.writeInt(1);
            params.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        send(TRANSACTION_update, data);
    }

    @Override
    public void setStopCallback(IActionCallback callback) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        data.writeStrongBinder(AidlConstants.binderOf(callback));
        send(TRANSACTION_setStopCallback, data);
    }

    @Override
    public long getStartTime() {
        // The reply from call stays open here so the long can be read; finally recycles it even if
        // reading fails.
        Parcel reply = call(TRANSACTION_getStartTime, AidlConstants.obtain(DESCRIPTOR));
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void invokeAction(String id, String action, IChunkReceiver receiver) {
        Parcel data = AidlConstants.obtain(DESCRIPTOR);
        data.writeString(id);
        data.writeString(action);
        data.writeStrongBinder(AidlConstants.binderOf(receiver));
        send(TRANSACTION_invokeAction, data);
    }
}
