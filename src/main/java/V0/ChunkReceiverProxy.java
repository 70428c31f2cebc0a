package V0;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** Remote-side proxy of V0.j: one chunk per oneway call, fields in the order the stub reads them. */
public final class ChunkReceiverProxy implements j_2 {
    public IBinder binder;

    public static j_2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("V0.j");
        if (local instanceof j_2) {
            return (j_2) local;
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
    public void accept(String id, byte[] chunk, boolean last, d_2 ack) {
        Parcel data = AidlConstants.obtain("V0.j");
        data.writeString(id);
        data.writeByteArray(chunk);
        data.writeInt(last ? 1 : 0);
        data.writeStrongBinder(AidlConstants.binderOf(ack));
        AidlConstants.sendOneway(binder, data);
    }
}
