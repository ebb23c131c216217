/*
 * Singleton over one private preferences file that every call fetches from the application
 * context. Before that context exists, writes are dropped and reads give null.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The SDK's key to JSON store (offline app definition APP_DEF, PROMOTION_DATA,
 * POWER_MODE_TOKEN), kept in the app's SharedPreferences.
 */
public final class PersistentStore {
    private static final PersistentStore instance = new PersistentStore();

    public static PersistentStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.getApplicationInstance();
        return context == null ? null : context.getSharedPreferences("overlay_sdk_store", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background, but a getJson right after still sees the
            // value in memory.
            prefs.edit().putString(key, value).apply();
        }
    }

    /** The stored value as JSON, or null when there is none or it is not a JSON object. */
    public JSONObject getJson(String key) {
        SharedPreferences prefs = prefs();
        String value = prefs == null ? null : prefs.getString(key, null);
        try {
            // Stored text that is not a JSON object, such as a JSON array, reads back as null.
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
