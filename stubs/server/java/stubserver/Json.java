/*
 * Stand-in for the company server (test/dev only, stubs/server): JSON in and out through gson
 * (2.8.6, on the build's class path). Parsed objects are LinkedHashMap / ArrayList / String /
 * Long / Double / Boolean.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text through gson into nested LinkedHashMap, ArrayList, Long (for integer literals),
 * Double, Boolean and String values, and writes values back keeping nulls and without HTML
 * escaping; text gives "" for null and finite whole doubles without ".0".
 */
final class Json {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }

    /** Parses JSON text; null when it is not JSON. */
    static Object read(String text) {
        try {
            return convert(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object convert(JsonElement element) {
        if (element == null || element.isJsonNull())
            return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet())
                map.put(entry.getKey(), convert(entry.getValue()));
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element)
                list.add(convert(item));
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            if (number.matches("-?\\d+"))
                return Long.parseLong(number);
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    /** A value as text: integral numbers without ".0", null as "". */
    static String text(Object value) {
        if (value == null)
            return "";
        if (value instanceof Double && ((Double) value) == Math.floor((Double) value) && !((Double) value).isInfinite())
            return String.valueOf(((Double) value).longValue());
        return value.toString();
    }

    static <K, V> Map<K, V> map(Object... keysAndValues) {
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            @SuppressWarnings("unchecked") K key = (K) keysAndValues[i];
            @SuppressWarnings("unchecked") V value = (V) keysAndValues[i + 1];
            map.put(key, value);
        }
        return map;
    }
}
