package V0;

import android.os.IBinder;

/** Proxy of IChunkAck used by the chunk receiver to acknowledge a chunk to the sender. */
public final class ChunkAckProxy implements IChunkAck {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void acknowledge() {
        AidlConstants.sendOneway(binder, AidlConstants.obtain("V0.d"));
    }
}
