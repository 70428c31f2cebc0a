// Stand-in for io.flutter.plugin.common.MethodCodec (Flutter embedding): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    /** Returns the success value, or throws FlutterException for an error envelope. */
    Object decodeEnvelope(ByteBuffer envelope);
}
