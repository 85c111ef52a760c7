package ms.imfusion.protocol;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a JSON answer into plain structures: an object becomes a HashMap (members whose value is
 * JSON null are left out), an array an ArrayList, a number an Integer, Long or Double, true/false a
 * Boolean, a string a String. The app's decoder may read particular request types further.
 */
public class MJsonDecoder {

    protected static MJsonDecoder _instance;

    /**
     * Reads the whole answer. A top-level object gives its members; a top-level array is put under
     * "data"; a bare value is put under "data" as well.
     *
     * @throws IOException when the body is not well-formed JSON or cannot be read
     */
    public HashMap<String, Object> decode(InputStream stream, int requestType) throws IOException {
        HashMap<String, Object> result = new HashMap<String, Object>();
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                readObject(result, reader);
            } else {
                Object value = readValue(reader);
                if (value != null) {
                    result.put("data", value);
                }
            }
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Unexpected content after the JSON answer");
            }
        } catch (IllegalStateException e) {
            // JsonReader reports a token of the wrong kind this way
            throw new IOException("Malformed JSON answer", e);
        } finally {
            reader.close();
        }
        return result;
    }

    protected void readObject(HashMap<String, Object> map, JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Object value = readValue(reader);
            if (value != null) {
                map.put(name, value);
            }
        }
        reader.endObject();
    }

    protected void readArray(ArrayList<Object> list, JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readValue(reader));
        }
        reader.endArray();
    }

    protected Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT: {
                HashMap<String, Object> map = new HashMap<String, Object>();
                readObject(map, reader);
                return map;
            }
            case BEGIN_ARRAY: {
                ArrayList<Object> list = new ArrayList<Object>();
                readArray(list, reader);
                return list;
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                return readNumber(reader.nextString());
            case NULL:
                reader.nextNull();
                return null;
            case STRING:
                return reader.nextString();
            default:
                throw new IOException("Unexpected JSON token " + reader.peek());
        }
    }

    private static Object readNumber(String text) {
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                long value = Long.parseLong(text);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return (int) value;
                }
                return value;
            } catch (NumberFormatException e) {
                // beyond long: falls through to double
            }
        }
        return Double.parseDouble(text);
    }
}
