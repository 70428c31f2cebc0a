// Stand-in for io.flutter.embedding.engine.dart.DartExecutor (Flutter embedding): the engine's
// BinaryMessenger. No Dart runs here: getDartSideMessenger() (stand-in only) is the messenger a host
// uses in Dart's place: what it sends reaches the app's handlers, and its handlers get what the app
// sends (e.g. new MethodChannel(executor.getDartSideMessenger(), name).invokeMethod(...)).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;

public class DartExecutor implements BinaryMessenger {
    private final DartMessenger dartMessenger = new DartMessenger();
    private final DartMessenger dartSide = new DartMessenger();

    public DartExecutor() {
        dartMessenger.peer = dartSide;
        dartSide.peer = dartMessenger;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        dartMessenger.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        dartMessenger.setMessageHandler(channel, handler);
    }

    /** Stand-in only: true when the app side has a message handler for the channel. */
    public boolean hasHandler(String channel) {
        return dartMessenger.hasHandler(channel);
    }

    public BinaryMessenger getDartSideMessenger() {
        return dartSide;
    }
}
