// Stand-in for io.flutter.plugin.common.JSONUtil (Flutter embedding): converts between Java values
// (null, Boolean, Number, String, List, Map, arrays) and org.json values.
package io.flutter.plugin.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {
    private JSONUtil() {
    }

    /** org.json value -> Java value: JSONObject to HashMap, JSONArray to ArrayList, NULL to null. */
    public static Object unwrap(Object o) {
        if (o == null || o == JSONObject.NULL) {
            return null;
        }
        if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        if (o instanceof JSONObject) {
            JSONObject object = (JSONObject) o;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.opt(key)));
            }
            return map;
        }
        return o;
    }

    /** Java value -> org.json value; values without a JSON form become their toString(). */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject || o instanceof Boolean || o instanceof Number
                || o instanceof String) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) o) {
                    array.put(wrap(item));
                }
                return array;
            }
            if (o.getClass().isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(o); i++) {
                    array.put(wrap(Array.get(o, i)));
                }
                return array;
            }
            if (o instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
                return object;
            }
        } catch (JSONException e) {
            // Flutter's JSONUtil swallows conversion errors and returns null instead of throwing.
            throw new IllegalArgumentException(e);
        }
        // Every remaining value becomes its toString() here, while Flutter's JSONUtil does that
        // only for classes in java.* packages and returns null for the rest.
        return o.toString();
    }
}
