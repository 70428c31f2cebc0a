/*
 * Binder stub that receives a stream of byte chunks per string id, buffers them in a shared map of
 * lists, and passes each finished stream to a sink. onTransact unpacks a parcel into accept.
 * accept acknowledges every chunk through the optional ack object. On the final chunk it hands the
 * buffered list through AppUtils.concatToString to the sink and drops the buffer. While the
 * enabled supplier returns false, chunks are acknowledged but not stored.
 */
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

public final class ChunkReceiverBinder extends Binder implements IChunkReceiver {
    /**
     * Passed in by RegisterReceiverFunction, which gives the same map to every receiver it builds,
     * so buffers can outlive any single receiver.
     */
    public final HashMap chunks;
    public final Function0 enabledSupplier;
    public final Function1 sink;

    public ChunkReceiverBinder(Function0 enabledSupplier, HashMap chunks, Function1 sink) {
        super();
        this.enabledSupplier = enabledSupplier;
        this.chunks = chunks;
        this.sink = sink;
        attachInterface(this, "V0.j");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void accept(String id, byte[] chunk, boolean last, IChunkAck chunkAck) {
        Intrinsics.checkNotNullParameter(id, "id");
        Function0 enabled = this.enabledSupplier;
        if (((Boolean) enabled.invoke()).booleanValue()) {
            HashMap map = this.chunks;
            if (map.get(id) == null) {
                map.put(id, new ArrayList());
            }
            List list = (List) map.get(id);
            if (list != null) {
                if (chunk == null) {
                    // A null payload is stored as an empty array, so the list never holds a null
                    // entry.
                    chunk = new byte[0];
                }
                list.add(chunk);
            }
            if (chunkAck != null) {
                chunkAck.acknowledge();
            }
            if (last) {
                // Enabled is asked again because it may have turned false mid-stream; in that case
                // the sink is skipped, but the buffer is still removed.
                if (((Boolean) enabled.invoke()).booleanValue()) {
                    List buffered = (List) map.get(id);
                    this.sink.invoke(buffered != null ? AppUtils.concatToString(buffered) : null);
                }
                map.remove(id);
                return;
            }
            return;
        }
        if (chunkAck != null) {
            chunkAck.acknowledge();
        }
        // A final chunk that arrives while disabled still ends the transfer: its buffer goes.
        if (last) {
            this.chunks.remove(id);
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean last;
        IChunkAck chunkAck;
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("V0.j");
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("V0.j");
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Reads id, payload, last flag and ack binder in that order, so a sender must write them
        // in the same order.
        String id = data.readString();
        byte[] chunk = data.createByteArray();
        // Any non-zero int marks the final chunk.
        if (data.readInt() != 0) {
            last = true;
        } else {
            last = false;
        }
        // The ack binder is optional. A local object implementing IChunkAck is called directly; a
        // remote one is wrapped in ChunkAckProxy.
        IBinder strongBinder = data.readStrongBinder();
        if (strongBinder == null) {
            chunkAck = null;
        } else {
            IInterface local = strongBinder.queryLocalInterface("V0.d");
            if (local != null && (local instanceof IChunkAck)) {
                chunkAck = (IChunkAck) local;
            } else {
                ChunkAckProxy chunkAckProxy = new ChunkAckProxy();
                chunkAckProxy.binder = strongBinder;
                chunkAck = chunkAckProxy;
            }
        }
        accept(id, chunk, last, chunkAck);
        return true;
    }
}
