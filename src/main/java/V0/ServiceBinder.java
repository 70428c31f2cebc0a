/*
 * Receiving side of IRemoteService in the service process: onTransact checks the descriptor and
 * unpacks each call's arguments in the order RemoteServiceProxy writes them. It turns callback
 * binders into proxies and hands the call to the same-named method, which forwards to
 * RemoteService. Each handled code writes a no-exception header, and getStartTime also writes its
 * long.
 */
package V0;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mivario.clash.service.RemoteService;
import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

/**
 * Stub of V0.IRemoteService returned by RemoteService.onBind. Every call goes to the service; a caller in the
 * same process gets this object itself from queryLocalInterface.
 */
public final class ServiceBinder extends Binder implements IRemoteService {
    public final RemoteService service;

    public ServiceBinder(RemoteService service) {
        this.service = service;
        // Registering under DESCRIPTOR is what makes queryLocalInterface return this object to
        // callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void start(VpnOptions options, long delayMs, String token, long order, ITimeCallback callback) {
        service.start(options, delayMs, token, order, callback);
    }

    @Override
    public void stop(String token, long order, ITimeCallback callback) {
        service.stop(token, order, callback);
    }

    @Override
    public void setChunkReceiver(IChunkReceiver receiver) {
        service.setChunkReceiver(receiver);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        service.onEnabledChanged(enabled);
    }

    @Override
    public void update(NotificationParams params) {
        service.update(params);
    }

    @Override
    public void setStopCallback(IActionCallback callback) {
        service.setStopCallback(callback);
    }

    @Override
    public long getStartTime() {
        return service.getStartTime();
    }

    @Override
    public void invokeAction(String id, String action, IChunkReceiver receiver) {
        service.invokeAction(id, action, receiver);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION asks for the descriptor and carries no interface token, so it is
        // answered before enforceInterface.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1..8 go to Binder's default handling, which covers the system codes and
        // returns false for unknown ones.
        if (code < TRANSACTION_start || code > TRANSACTION_invokeAction) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws when the parcel's token is not DESCRIPTOR, so a mismatched
        // caller never reaches the service.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case TRANSACTION_start: {
                VpnOptions options = data.readInt() != 0 ? VpnOptions.CREATOR.createFromParcel(data) : null;
                long delayMs = data.readLong();
                String token = data.readString();
                long order = data.readLong();
                // asInterface returns null for a null binder and the local object for a
                // same-process callback, so the service gets a usable ITimeCallback or null.
                start(options, delayMs, token, order, TimeCallbackProxy.asInterface(data.readStrongBinder()));
                break;
            }
            case TRANSACTION_stop: {
                String token = data.readString();
                long order = data.readLong();
                stop(token, order, TimeCallbackProxy.asInterface(data.readStrongBinder()));
                break;
            }
            case TRANSACTION_setChunkReceiver:
                setChunkReceiver(ChunkReceiverProxy.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_onEnabledChanged:
                onEnabledChanged(data.readInt() != 0);
                break;
            case TRANSACTION_update:
                update(data.readInt() != 0 ? NotificationParams.CREATOR.createFromParcel(data) : null);
                break;
            case TRANSACTION_setStopCallback:
                setStopCallback(ActionCallbackProxy.asInterface(data.readStrongBinder()));
                break;
            // getStartTime returns early because its reply needs the value after the no-exception
            // header, unlike the void cases that share the write below.
            case TRANSACTION_getStartTime: {
                long value = getStartTime();
                reply.writeNoException();
                reply.writeLong(value);
                return true;
            }
            // Only TRANSACTION_invokeAction can reach default, since the range check above admits
            // codes 1..8 and the other seven have cases.
            default: {
                String id = data.readString();
                String action = data.readString();
                invokeAction(id, action, ChunkReceiverProxy.asInterface(data.readStrongBinder()));
                break;
            }
        }
        reply.writeNoException();
        return true;
    }
}
