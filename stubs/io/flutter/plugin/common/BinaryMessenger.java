// Stand-in for io.flutter.plugin.common.BinaryMessenger (Flutter embedding, not on Maven Central):
// called members only. Handlers run on the sender's thread.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** A null handler unregisters the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Not used here: a handler runs on the sender's thread. */
    interface TaskQueue {
    }

    interface BinaryReply {
        /** A null reply means that nobody handled the message. */
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
