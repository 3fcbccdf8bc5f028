package br.com.solvovia.ilocate.app.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solvovia.ilocate.app.application.NormemexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide cache over one private SharedPreferences file; values are stored as JSON strings
 * and kept in memory after updateField.
 */
public class LocalCache {

    private static final String APP_PREFERENCE_NAME = "LocalCache.NORMEMEX";

    /**
     * The quoted 'Z' is a literal letter, not a zone offset, so the time zone is not recorded in
     * the text.
     */
    private static final String DATE_FORMAT_COMPLETE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // private constructor and eagerly created instance provide a
    // thread-safe singleton
    private static final LocalCache INSTANCE = new LocalCache();

    /**
     * One monitor per key; entries are never removed, so the same object guards a key for the
     * process lifetime.
     */
    private final ConcurrentMap<String, Object> lock = new ConcurrentHashMap<String, Object>();

    private final ConcurrentMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

    private final SharedPreferences settings;

    /**
     * Runs during class initialisation, so the application instance must exist before LocalCache
     * is first used.
     */
    private LocalCache() {
        final NormemexApplication application = NormemexApplication.getInstance();
        settings = application.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static LocalCache get() {
        return INSTANCE;
    }

    /**
     * Get an object from the preference cache.
     *
     * @param key     Key for preference whose value to read.
     * @param aClass  Class used to parse the value
     * @param <T>     Used to cast the value to the desired class
     * @return The object previously stored on preference or null
     * if no such preference has been set.
     */
    public <T> T peekField(PreferenceKey key, Type aClass) {
        return peekField(key, aClass, null);
    }

    /**
     * Get an object from the preference cache.
     *
     * @param key      Key for preference whose value to read.
     * @param aClass   Class used to parse the value
     * @param <T>      Used to cast the value to the desired class
     * @return The object previously stored on preference or defaultValue
     * if no such preference has been set.
     */
    public <T> T peekField(PreferenceKey key, Type aClass, T defaultValue) {
        final String keyString = key.getRawValue();

        // Read before taking the lock; a hit returns without touching preferences.
        @SuppressWarnings("unchecked")
        T object = (T) this.cache.get(keyString);

        lock.putIfAbsent(keyString, new Object());
        synchronized (lock.get(keyString)) {
            if (object == null) {
                // Values read from preferences are not put into the memory map, so each later miss
                // parses them again.
                String value = this.settings.getString(keyString, null);

                if (value != null) {
                    final Gson gson = getGson();
                    if (!(gson instanceof Gson)) {
						object = gson.fromJson(value, aClass);
					} else {
						object = GsonInstrumentation.fromJson(gson, value, aClass);
					}
                }
                else {
                    // An absent key persists the default, so the next read finds it stored; a null
                    // default leaves the key absent.
                    object = defaultValue;
                    updateField(key, object);
                }
            }

            return object;
        }

    }

    /**
     * Checks if a preference exists in the set.
     *
     * @param key Key for preference to check
     * @return true, if the preferences in the set and value is not null
     * false otherwise.
     */
    public boolean contains(final PreferenceKey key) {
        final String keyString = key.getRawValue();

        // A key stored with a null value counts as absent.
        return this.settings.contains(keyString)
                && this.settings.getAll().get(keyString) != null;
    }

    /**
     * Removes a preference from the cache
     */
    public void remove(final PreferenceKey key) {
        final String keyString = key.getRawValue();

        this.cache.remove(keyString);
        // apply writes to disk asynchronously, but the preferences' in-memory state changes at
        // once.
        this.settings.edit().remove(keyString).apply();
    }

    /**
     * Stores the given object under the key, overwriting any previous value.
     * A null object clears the stored value.
     *
     * @param key The key value used to store the data accordingly
     */
    public <T> void updateField(final PreferenceKey key, T var) {
        final String keyString = key.getRawValue();

        if (var == null) {
			cache.remove(keyString);
		} else {
			cache.put(keyString, var);
		}

        // The memory map is updated before preferences, and both use the same key string.
        this.settings.edit()
                .putString(keyString, (var==null)?null:(!((getGson() instanceof Gson)) ? getGson().toJson(var) : GsonInstrumentation.toJson(getGson(), var))).apply();

    }

    /**
     * Clears the preference related to the application.
     *
     * @return true if the changes were successfully applied to the
     * Preferences.
     */
    public boolean clearAll() {
        cache.clear();
        // Unlike apply elsewhere, commit blocks until the write finishes and reports whether it
        // succeeded.
        return this.settings.edit().clear().commit();
    }

    /**
     * Builds a new Gson on every call.
     */
    private Gson getGson() {
        final Gson newGson = new GsonBuilder().setDateFormat(DATE_FORMAT_COMPLETE)
                .create();
        final TypeAdapter<Date> adapter = newGson.getAdapter(Date.class);
        // nullSafe makes null Date fields serialise as JSON null instead of reaching the date
        // adapter.
        final TypeAdapter<Date> nullSafeAdapter = adapter.nullSafe();
        return new GsonBuilder().setDateFormat(DATE_FORMAT_COMPLETE).registerTypeAdapter(Date.class, nullSafeAdapter)
                .create();
    }
}
