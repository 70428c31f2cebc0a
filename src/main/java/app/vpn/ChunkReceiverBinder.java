package app.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import V0.ChunkAckProxy;
import V0.IChunkAck;
import V0.IChunkReceiver;
import app.util.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects chunks per id into the shared map and hands the joined string to sink once the final
 * chunk arrives. The map is not synchronized, so calls for one map must not run concurrently.
 */
public final class ChunkReceiverBinder extends Binder implements IChunkReceiver {
    public final HashMap chunks;
    public final Function0 enabledSupplier;
    public final Function1 sink;

    public ChunkReceiverBinder(Function0 function0, HashMap map, Function1 function1) {
        super();
        this.enabledSupplier = function0;
        this.chunks = map;
        this.sink = function1;
        attachInterface(this, "V0.j");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void accept(String str, byte[] bArr, boolean z, IChunkAck chunkAck) {
        Intrinsics.checkNotNullParameter(str, "id");
        Function0 function0 = this.enabledSupplier;
        // While disabled, the chunk is dropped but still acknowledged.
        if (((Boolean) function0.invoke()).booleanValue()) {
            HashMap map = this.chunks;
            // The first chunk for an id creates its list.
            if (map.get(str) == null) {
                map.put(str, new ArrayList());
            }
            List list = (List) map.get(str);
            if (list != null) {
                // A null chunk is stored as an empty array, so the list passed to concatenation
                // has no null entries.
                if (bArr == null) {
                    bArr = new byte[0];
                }
                list.add(bArr);
            }
            // The ack is sent after buffering and before the final delivery.
            if (chunkAck != null) {
                chunkAck.acknowledge();
            }
            if (z) {
                // enabled is read again before delivery, so a disable between chunks drops the
                // payload. Either way the buffer for this id is removed, and a later transfer with
                // the same id starts empty.
                if (((Boolean) function0.invoke()).booleanValue()) {
                    List list2 = (List) map.get(str);
                    this.sink.invoke(list2 != null ? AppUtils.concatToString(list2) : null);
                }
                map.remove(str);
                return;
            }
            return;
        }
        if (chunkAck != null) {
            chunkAck.acknowledge();
        }
        // A final chunk that arrives while disabled still ends the transfer: its buffer goes.
        if (z) {
            this.chunks.remove(str);
        }
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean z;
        IChunkAck chunkAck;
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("V0.j");
        }
        if (i == 1598968902) {
            parcel2.writeString("V0.j");
            return true;
        }
        if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        // Fields are read in the order the sender writes them: id, bytes, final flag as an int,
        // then the ack binder.
        String string = parcel.readString();
        byte[] byteArray = parcel.createByteArray();
        // Any non-zero value means final chunk.
        if (parcel.readInt() != 0) {
            z = true;
        } else {
            z = false;
        }
        IBinder strongBinder = parcel.readStrongBinder();
        if (strongBinder == null) {
            chunkAck = null;
        } else {
            // A same-process ack object is used directly. A remote binder is wrapped in a
            // ChunkAckProxy.
            IInterface iInterfaceQueryLocalInterface = strongBinder.queryLocalInterface("V0.d");
            if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof IChunkAck)) {
                chunkAck = (IChunkAck) iInterfaceQueryLocalInterface;
            } else {
                ChunkAckProxy chunkAckProxy = new ChunkAckProxy();
                chunkAckProxy.binder = strongBinder;
                chunkAck = chunkAckProxy;
            }
        }
        accept(string, byteArray, z, chunkAck);
        return true;
    }
}
