/*
 * Keeps the current user and device ids in Android SharedPreferences, with one namespace held open
 * in the static sharedPrefs field that every instance shares. String values pass through
 * putEncrypted and readString, which run them through the CryptoHelper only while SessionConfig
 * reports tracking as enabled. openPreferences has to run before resolveDeviceId, getUserId,
 * setUserId and fetchDeviceId, because each of them works only through sharedPrefs and falls back
 * to null or the cached userId while it is null. A simulated id, kept in a separate namespace
 * derived from the app id, takes priority over stored ids wherever getSimulatedValue is consulted.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stores and resolves the user and device ids in shared preferences.
 */
public class DeviceIdStore {
    /**
     * Built from whichever activity is current when the store is constructed.
     */
    public final CryptoHelper encryptor;
    /**
     * Static, so a namespace opened by openPreferences on one instance is seen by every instance
     * until another call replaces it.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Last id produced by resolveDeviceId. setUserId compares against it to skip rewriting an
     * unchanged id but never updates it.
     */
    public String userId;

    public DeviceIdStore() {

        Activity activity = AppInspector.getInstance().getCurrentActivity();
        encryptor = new CryptoHelper(activity);

    }

    /**
     * Takes a raw value from a getAll() map and decrypts its string form when tracking is on. If
     * decryption throws, the error is logged and the undecrypted value is returned.
     */
    public final Object readMapValue(Map map, String key) {
        Object value = map.get(key);
        try {
            if (SessionConfig.isTrackingEnabled()) {
                if (value != null) {
                    value = encryptor.decrypt(value.toString());
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return value;
    }

    /**
     * Returns null for an absent key. Otherwise it returns the decrypted value, or the stored text
     * as-is when tracking is off or decryption throws.
     */
    public final String readString(SharedPreferences prefs, String key) {
        String value = prefs.getString(key, null);
        try {
            if (SessionConfig.isTrackingEnabled() && value != null) {
                value = encryptor.decrypt(value);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return value;
    }

    /**
     * Removes previous simulation data
     */
    public void clearSimulatedData() {

        // The simulated id also serves as the name of its own preferences namespace. That
        // namespace is wiped only when a simulated id exists; otherwise the method does nothing.
        if (!TextUtils.isEmpty(getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID"))) {

            try {

                Context context = AppContext.getApplicationInstance();
                if (context != null) {
                    SharedPreferences storage = context.getSharedPreferences(getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = storage.edit();
                    editor.clear();
                    editor.apply();

                }
            } catch (Exception e) {
                Logger.error("failed to clean simulate sp " + e.getMessage());

            }

        }

    }

    /**
     * Writes into the caller's editor without applying it, so the caller must call apply() or
     * commit(). A null value writes nothing, as does a null encryption result. An encryption
     * exception is logged and leaves the key untouched.
     */
    public final void putEncrypted(SharedPreferences.Editor editor, String key, String value) {
        String encoded = value;
        try {
            if (SessionConfig.isTrackingEnabled()) {
                encoded = encryptor.encrypt(value);
            }

            if (encoded != null) {
                editor.putString(key, encoded);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Opens the namespace named by appcode as the shared store. With no application context,
     * sharedPrefs keeps whatever namespace an earlier call opened.
     */
    public void openPreferences(String appcode) {

        Context context = AppContext.getApplicationInstance();
        if (context != null) {
            sharedPrefs = context.getSharedPreferences(appcode, Context.MODE_PRIVATE);
        }

        if (sharedPrefs == null) {
            // No preferences are open - copy the default namespace into this one
            copyOldPreferences(LanguageMapStore.defaultNamespace, appcode);
        }
    }

    /**
     * The removal is applied asynchronously, and failures are only logged.
     */
    public void removeKey(String namespace, String key) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {
                SharedPreferences storage = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = storage.edit();
                editor.remove(key);
                editor.apply();

            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Stores one value through putEncrypted and applies it. With no application context nothing is
     * written.
     */
    public void saveValue(String namespace, String key, String value) {
        Context context = AppContext.getApplicationInstance();
        if (context != null) {
            SharedPreferences storage = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();

            putEncrypted(editor, key, value);
            editor.apply();

        }
    }

    /**
     * Flattens the map into a JSON object using each key's toString(). Its text is stored under
     * key in namespace sp, encrypted like any saved value. A null map writes nothing. For example,
     * a map {mode=1} is saved as {"mode":1}.
     */
    public void saveSimulateData(String sp, String key, Map data) {

        try {
            JSONObject json = new JSONObject();
            if (data != null) {
                Iterator it = data.keySet().iterator();
                while (it.hasNext()) {
                    Object k = it.next();
                    json.put(k.toString(), data.get(k));
                }
                saveValue(sp, key, json.toString());

            }
        } catch (Exception e) {
            Logger.error("failed to update simulate data " + e.getMessage());

        }
    }

    /**
     * Copies each top-level key of json into copyTo as a string via optString, so numbers and
     * nested objects are stored as text. These values go in through putString directly,
     * unencrypted whatever the tracking flag.
     */
    public void copyJsonToPreferences(JSONObject json, String copyTo) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {

                SharedPreferences prefs = context.getSharedPreferences(copyTo, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    editor.putString(key, json.optString(key));
                }
                editor.apply();

            }
        } catch (Exception e) {
            Logger.error("failed to copySharedPreferences " + e.getMessage());

        }
    }

    /**
     * Fetches device id from stored variable
     *
     * @return the device id, a new random one when none is stored
     */
    public String resolveDeviceId() {
        // With no namespace opened, the cached userId, possibly null, is returned unchanged.
        if (sharedPrefs != null) {


            // The order is: simulated id, then a stored userId, then a stored uuid. A fresh id is
            // generated only when none of them exists.
            if (!TextUtils.isEmpty(getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID"))) {
                userId = getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID");

            } else {
                if (sharedPrefs.contains("userId")) {
                    userId = readString(sharedPrefs, "userId");
                } else if (sharedPrefs.contains("uuid")) {
                    userId = readString(sharedPrefs, "uuid");
                } else {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // The new id, the text default_ followed by a random UUID, is written under
                    // both uuid and deviceId. Later calls find it through the uuid branch, and
                    // fetchDeviceId finds it through deviceId.
                    userId = "default_" + UUID.randomUUID().toString();
                    putEncrypted(editor, "uuid", userId);
                    putEncrypted(editor, "deviceId", userId);
                    editor.apply();


                }
            }
        }

        return userId;
    }

    /**
     * Copies the namespace named after the stored user id into appcode, then clears that namespace
     * and then the default one. getStoredUserId reads the default namespace, so both of its calls
     * must come before the default namespace is cleared.
     */
    public void migratePreferences(String appcode) {
        copyOldPreferences(getStoredUserId(), appcode);
        clearPreferences(getStoredUserId());
        clearPreferences(LanguageMapStore.defaultNamespace);
    }


    /**
     * Skips the copy when either name is null or empty, which covers getStoredUserId returning
     * null.
     */
    public final void copyOldPreferences(String oldNamespace, String newNamespace) {

        try {
            if (TextUtils.isEmpty(oldNamespace) || TextUtils.isEmpty(newNamespace)) {
                return;
            }
            copyStringPreferences(oldNamespace, newNamespace);
        } catch (Exception e) {
            Logger.error("failed to copy old shared preferences " + e.getMessage());

        }

    }

    /**
     * Returns only an explicitly stored userId, decrypted, without the simulated-id or uuid
     * fallbacks that resolveDeviceId uses.
     */
    public String getUserId() {
        return sharedPrefs != null ? readString(sharedPrefs, "userId") : null;
    }

    public void clearPreferences(String namespace) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);

                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();
                }

            }
        } catch (Exception e) {
            Logger.error("failed to clear SP " + e.getMessage());

        }
    }

    /**
     * Copies only String entries; booleans, numbers and string sets are dropped. Values move as
     * stored, so encrypted text stays encrypted. Keys already in copyTo that are absent from
     * copyFrom are kept, and an empty source writes nothing.
     */
    public void copyStringPreferences(String copyFrom, String copyTo) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {

                SharedPreferences copyFromPreferences = context.getSharedPreferences(copyFrom, Context.MODE_PRIVATE);
                if (copyFromPreferences != null && !copyFromPreferences.getAll().isEmpty()) {
                    SharedPreferences copyToPrefs = context.getSharedPreferences(copyTo, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = copyToPrefs.edit();

                    Map<String, ?> keys = copyFromPreferences.getAll();
                    for (Map.Entry<String, ?> entry : keys.entrySet()) {

                        Object value = entry.getValue();
                        String key = entry.getKey();

                        if (value instanceof String) {
                            editor.putString(key, ((String) value));
                        }
                    }

                    editor.apply();
                }

            }
        } catch (Exception e) {
            Logger.error("failed to copySharedPreferences " + e.getMessage());

        }
    }

    /**
     * Returns the raw stored object without decryption. An absent key, a missing context or an
     * exception all give null.
     */
    public Object getStoredValue(String namespace, String key) {

        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                if (!preferences.contains(key)) {
                    return null;
                }
                Map<String, ?> values = preferences.getAll();
                return values.get(key);
            }
        } catch (Exception e) {
            Logger.error(String.format("Failed to get object : %s : %s , %s ", namespace, key, e.getMessage()));
        }
        return null;

    }

    /**
     * Reads the default namespace rather than the opened one, in the same order as
     * resolveDeviceId: simulated id, userId, uuid. It never generates an id and returns null when
     * none is found.
     */
    public String getStoredUserId() {
        Context context = AppContext.getApplicationInstance();
        if (context != null) {

            SharedPreferences copyFromPreferences = context.getSharedPreferences(LanguageMapStore.defaultNamespace, Context.MODE_PRIVATE);
            if (copyFromPreferences != null) {

                if (!TextUtils.isEmpty(getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID"))) {
                    return getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID");
                } else {
                    if (copyFromPreferences.contains("userId")) {
                        return readString(copyFromPreferences, "userId");

                    } else if (copyFromPreferences.contains("uuid")) {
                        return readString(copyFromPreferences, "uuid");

                    }
                }

            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty map when the namespace has no entries. The values are raw,
     * not decrypted.
     */
    public Map getAllPreferences(String namespace) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {
                SharedPreferences copyFromPreferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                if (copyFromPreferences != null && !copyFromPreferences.getAll().isEmpty()) {
                    return copyFromPreferences.getAll();
                }
            }
        } catch (Exception e) {
            Logger.error("failed to getSharedPreferencesToCopyFrom " + e.getMessage());
        }
        return null;

    }

    /**
     * Prefers a stored userId, then the deviceId that resolveDeviceId writes, then the platform
     * ANDROID_ID, which is returned without being stored. Returns null when no namespace is open
     * or no context exists.
     */
    public String fetchDeviceId() {
        String  result = null;
        try {

            if (sharedPrefs != null) {

                if (sharedPrefs.contains("userId")) {
                    return readString(sharedPrefs, "userId");
                } else if (sharedPrefs.contains("deviceId")) {
                    return readString(sharedPrefs, "deviceId");
                } else {

                    Context context = AppContext.getApplicationInstance();
                    if (context != null) {
                        result = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                    }
                }
            }
        } catch (Exception e) {
            Logger.error("failed to update device id "+e.getMessage());

        }

    return result;
    }

    /**
     * The namespace is the default namespace joined to the CRC32 of the app id, so each app id
     * gets its own store. Values come through readString and are decrypted when tracking is on.
     */
    public final String getSimulatedValue(String key) {

        String storageName = LanguageMapStore.defaultNamespace + "__wm__" + HashUtils.crc32(SessionConfig.getAppId());
        return getStringPreference(storageName, key);
    }

    /**
     * Returns null for a null namespace or an absent key. A String value is decrypted and parsed
     * into an object. A non-String value gives an empty object, as do a missing context or a parse
     * failure; on failure the error is logged and the initial empty object is returned.
     */
    public JSONObject getJsonPreference(String namespace, String key) {

        if (namespace == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            Context context = AppContext.getApplicationInstance();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                if (!preferences.contains(key)) {
                    return null;
                }
                Map<String, ?> values = preferences.getAll();
                Object v = readMapValue(values, key);

                json = v instanceof String ? new JSONObject((String) v) : new JSONObject();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());

        }
        return json;
    }

    /**
     * Returns null when there is no application context or the key is absent.
     */
    public String getStringPreference(String namespace, String key) {

        final Context context = AppContext.getApplicationInstance();
        SharedPreferences preferences = context != null ? context.getSharedPreferences(namespace, Context.MODE_PRIVATE) : null;
        return preferences != null ? readString(preferences, key) : null;
    }

    /**
     * Writes only when a namespace is open, no simulated id is active, and id is non-empty and
     * differs from the cached userId. The cache is not updated here, so a repeated id is skipped
     * only once resolveDeviceId has produced it.
     */
    public void setUserId(String id) {
        try {
            if (sharedPrefs != null) {

                if (TextUtils.isEmpty(getSimulatedValue("POWER_MODE_SIMULATE_DEVICE_ID"))) {
                    if (!TextUtils.isEmpty(id)) {
                        if (!id.equals(userId)) {
                            Logger.debug("set new user id " + id);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            putEncrypted(editor, "userId", id);

                            editor.apply();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns false for a null namespace, a missing context, an absent key or any exception.
     */
    public boolean hasPreference(String namespace, String key) {
        try {
            Context context = AppContext.getApplicationInstance();
            if (namespace != null && context != null) {
                SharedPreferences values = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                if (values.contains(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("failed to check " + e.getMessage());
        }

        return false;
    }
}
