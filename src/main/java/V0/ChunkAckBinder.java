package V0;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Stub of IChunkAck held by a chunk sender: each acknowledge releases one permit to pace the next chunk. */
public final class ChunkAckBinder extends Binder implements IChunkAck {
    public final Semaphore acks = new Semaphore(0);

    public ChunkAckBinder() {
        attachInterface(this, "V0.d");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void acknowledge() {
        acks.release();
    }

    /** Waits up to timeoutMs for the acknowledgement of the chunk last sent. */
    public boolean await(long timeoutMs) throws InterruptedException {
        return acks.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("V0.d");
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("V0.d");
        acknowledge();
        return true;
    }
}
