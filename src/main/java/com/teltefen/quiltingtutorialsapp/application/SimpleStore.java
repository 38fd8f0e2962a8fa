package com.teltefen.quiltingtutorialsapp.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain string values kept in one shared preferences file.
 */
public class SimpleStore {

    private final static String SHARED_PREFERENCE_KEY = "SIMPLE_STORE";

    private SharedPreferences store;

    private SimpleStore(Context context) {
        store = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public static SimpleStore with(Context c) {
        return new SimpleStore(c);
    }

    public boolean contains(String key) {
        return store.contains(key);
    }

    /**
     * Null when the key has never been written.
     */
    public String get(String key) {
        return store.getString(key, null);
    }

    public void put(String key, String value) {
        store.edit().putString(key, value).apply();
    }
}
