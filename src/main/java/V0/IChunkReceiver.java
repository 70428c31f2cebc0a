package V0;

import android.os.IInterface;

/**
 * Chunk receiver (descriptor "V0.j", oneway, code 1): id, bytes, last flag as an int, ack binder.
 * Stub: app.vpn.ChunkReceiverBinder.
 */
public interface IChunkReceiver extends IInterface {
    void accept(String id, byte[] chunk, boolean last, IChunkAck ack);
}
