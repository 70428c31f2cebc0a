package V0;

import android.os.IInterface;

/** Chunk acknowledgement (descriptor "V0.d", oneway, code 1). Stub: ChunkAckBinder. */
public interface IChunkAck extends IInterface {
    void acknowledge();
}
