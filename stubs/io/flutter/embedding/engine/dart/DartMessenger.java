// Stand-in for io.flutter.embedding.engine.dart.DartMessenger (Flutter embedding). One end of a pair:
// a message sent on one end is handed, on the sender's thread, to the handler that the other end has
// for that channel; without one the reply is null ("not handled"). A reply may be sent once.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    DartMessenger peer;

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        peer.handleMessage(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** True when this end has a handler for the channel. */
    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    private void handleMessage(String channel, ByteBuffer message, BinaryReply callback) {
        AtomicBoolean done = new AtomicBoolean();
        BinaryReply reply = bytes -> {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(bytes);
            }
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
