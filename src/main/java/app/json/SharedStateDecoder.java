package app.json;

import com.google.gson.Gson;

/**
 * JSON decoder for the state Flutter sends with syncState. Returns null for empty input.
 */
public final class SharedStateDecoder {
    public final Object decode(Class type, String json) {
        return new Gson().fromJson(json, type);
    }
}
