package com.ms.engage.communication;

import android.util.JsonReader;
import android.util.Log;

import com.ms.engage.Cache.Reminder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.protocol.MJsonDecoder;

/**
 * The app's decoder for JSON answers. It reads every answer into maps and lists (see
 * MJsonDecoder); turning an answer into the app's models is left to HttpResponseHandler, which
 * knows the request type's screen (all but the reminder widget's answer, read here: see decode).
 * Other readers (the Okta sign-in steps) use readJsonObject on a reader they already hold.
 */
public class JsonDecoder extends MJsonDecoder {

    private static final String TAG = "JsonDecoder";

    public static MJsonDecoder getInstance() {
        synchronized (JsonDecoder.class) {
            if (_instance == null) {
                _instance = new JsonDecoder();
            }
            return _instance;
        }
    }

    /**
     * The reminder widget's answer (409) goes straight to its fetch service, which reads
     * data.reminders as Reminder models; every other answer stays plain maps and lists.
     */
    @Override
    public HashMap<String, Object> decode(InputStream stream, int requestType) throws IOException {
        HashMap<String, Object> result = super.decode(stream, requestType);
        if (requestType == 409 && result.get("data") instanceof HashMap) {
            HashMap data = (HashMap) result.get("data");
            ArrayList<Reminder> reminders = new ArrayList<>();
            if (data.get("reminders") instanceof ArrayList) {
                for (Object item : (ArrayList) data.get("reminders")) {
                    HashMap r = (HashMap) item;
                    reminders.add(new Reminder(text(r, "reminder_id"), text(r, "color"), text(r, "source"), text(r, "link"),
                            text(r, "source_text"), text(r, "short_note"), text(r, "source_id"), text(r, "icon"), text(r, "date"),
                            text(r, "end_time"), text(r, "start_time"), text(r, "dayOfMonth"), text(r, "source_feed_id"),
                            text(r, "actual_source")));
                }
            }
            data.put("reminders", reminders);
        }
        return result;
    }

    private static String text(HashMap map, String key) {
        return map.get(key) == null ? "" : "" + map.get(key);
    }

    /**
     * Reads one JSON object into map. An answer that is not a well-formed object leaves the
     * members read so far in map.
     */
    public void readJsonObject(HashMap map, JsonReader reader) {
        try {
            readObject(map, reader);
        } catch (IOException | IllegalStateException e) {
            Log.d(TAG, "readJsonObject() : unreadable JSON " + e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // the reader reads from memory
            }
        }
    }
}
