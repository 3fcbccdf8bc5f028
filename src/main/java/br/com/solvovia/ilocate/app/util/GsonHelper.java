/*
 * Keeps one lazily created Gson, behind a synchronized getInstance, that reads and writes dates in
 * a fixed pattern; parseString logs and absorbs Gson's runtime parse errors, and toJson serializes
 * with the same settings.
 */
package br.com.solvovia.ilocate.app.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One Gson for the whole app. parseString never throws: null or malformed JSON gives null.
 */
public class GsonHelper {

    /**
     * The Z at the end is quoted, so it is matched as literal text and not read as a time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static GsonHelper instance;

    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    public static synchronized GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    public <T> T parseString(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            // The log names the target class, and the caller only sees null.
            Log.e(GsonHelper.class.getSimpleName(), "Invalid JSON for " + type.getSimpleName(), e);
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
