/*
 * Adapts a binder to IChunkReceiver, reusing the local object when the binder carries one.
 * Otherwise it wraps the binder so that each accept writes one chunk into a parcel and sends it
 * oneway, without waiting.
 */
package V0;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** Remote-side proxy of IChunkReceiver: one chunk per oneway call, fields in the order the stub reads them. */
public final class ChunkReceiverProxy implements IChunkReceiver {
    public IBinder binder;

    public static IChunkReceiver asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("V0.j");
        if (local instanceof IChunkReceiver) {
            return (IChunkReceiver) local;
        }
        ChunkReceiverProxy proxy = new ChunkReceiverProxy();
        proxy.binder = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void accept(String id, byte[] chunk, boolean last, IChunkAck ack) {
        Parcel data = AidlConstants.obtain("V0.j");
        data.writeString(id);
        data.writeByteArray(chunk);
        data.writeInt(last ? 1 : 0);
        // binderOf turns a null ack into a null binder, so the call still goes out when no
        // acknowledgement is wanted.
        data.writeStrongBinder(AidlConstants.binderOf(ack));
        AidlConstants.sendOneway(binder, data);
    }
}
