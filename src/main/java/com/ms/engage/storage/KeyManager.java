package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Holds the AES key (getId) and IV (getIv) that Crypto uses for the values it stores encrypted.
 * Both are made at random on first use and kept in the app's private preferences, so every
 * KeyManager of the install returns the same pair.
 */
public class KeyManager {

    private static final String TAG = "KeyManager";
    private static final String PREF_NAME = "key_manager";
    private static final String KEY_ID = "id";
    private static final String KEY_IV = "iv";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;

    public KeyManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public byte[] getId() {
        return get(KEY_ID, KEY_LENGTH);
    }

    public byte[] getIv() {
        return get(KEY_IV, IV_LENGTH);
    }

    private synchronized byte[] get(String name, int length) {
        String stored = preferences.getString(name, null);
        if (stored != null) {
            byte[] value = Base64.decode(stored, Base64.NO_WRAP);
            if (value.length == length)
                return value;
        }
        Log.d(TAG, "get() : new " + name);
        byte[] value = new byte[length];
        new SecureRandom().nextBytes(value);
        preferences.edit().putString(name, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
        return value;
    }
}
