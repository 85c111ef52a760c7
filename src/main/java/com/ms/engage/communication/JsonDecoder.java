package com.ms.engage.communication;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import ms.imfusion.protocol.MJsonDecoder;

/**
 * The app's decoder for JSON answers. It reads every answer into maps and lists (see
 * MJsonDecoder); turning an answer into the app's models is left to HttpResponseHandler, which
 * knows the request type's screen. Other readers (the Okta sign-in steps) use readJsonObject on a
 * reader they already hold.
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
