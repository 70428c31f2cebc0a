// Stand-in for io.flutter.plugin.common.StandardMessageCodec (Flutter embedding): the same value types
// (null, Boolean, numbers, String, List, Map, arrays) but carried as UTF-8 JSON (a one-element array)
// instead of the real binary form.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

import org.json.JSONArray;

public class StandardMessageCodec implements MessageCodec<Object> {
    public StandardMessageCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return JSONMethodCodec.encode(new JSONArray().put(JSONUtil.wrap(message)));
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        Object json = JSONMethodCodec.decode(message);
        if (!(json instanceof JSONArray) || ((JSONArray) json).length() != 1) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return JSONUtil.unwrap(((JSONArray) json).opt(0));
    }
}
