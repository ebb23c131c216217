/*
 * Holds user attribute values in three maps: attributes holds every known value and is filled from
 * local storage at construction; pendingAttributes holds values set since the last upload;
 * transientAttributes is only handed out by its getter. setAttribute and setAttributes write to
 * both the known and pending maps and persist the value, and attachToJson empties pending into an
 * upload payload. getAttribute looks up a key in order: the shared content provider while a shared
 * session is active, then "authority.key" storage for dotted keys, then the local map, then
 * storage under SP_AUTHORITY.
 */
package app.overlay;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAttributes {
    public final Map attributes = new HashMap();
    public final Map pendingAttributes = new HashMap();
    public final Map transientAttributes = new HashMap();
    public static String STORAGE_KEY = "SP_PUBLIC_ATTRIBUTE";
    public static String SP_AUTHORITY = "com.walkme.sp";
    public UserAttributes() {
        // Restored values go only into attributes, so pendingAttributes starts empty and restored
        // values are not sent again.
        Map data = LanguageMapStore.getInstance().getDbEntries(STORAGE_KEY);
        if (data != null) {
            StringBuilder print = new StringBuilder();
            print.append("List of public user attributes:\n");
            for (Object key : data.keySet()) {
                print.append("Key: ").append(key).append(" ; Value: ").append(data.get(key)).append("\n");
                attributes.put(key, data.get(key));
            }
            Logger.logDetails(print.toString());
        }
    }

    public Object getAttribute(String key) {
        if (SharedStorageUtils.isSessionActive()) {
            Context activity = AppInspector.getInstance().getCurrentActivity();
            if (activity != null) {
                try {
                    Uri uri = SharedStorageUtils.getSharedStorageUri();
                    if (uri != null) {
                        // The key is passed as the selection string, and the first row's "value"
                        // column is returned; the finally block closes the cursor even on that
                        // early return.
                        Cursor cursor = activity.getContentResolver().query(uri, (String[]) null, key, (String[]) null, (String) null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                int idx = cursor.getColumnIndex("value");
                                if (idx >= 0) {
                                    return cursor.getString(idx);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logMessage("failed to get data from global storage " + e.getMessage());
                }
            }
        }
        try {
            // A dotted key is split at its first dot, so "a.b.c" reads key "b.c" under authority
            // "a". Its stored value is returned even when it is null, and the local map is not
            // checked. A null key throws here; the error is logged and the lookup falls through to
            // the map.
            int index = key.indexOf(".");
            if (!TextUtils.isEmpty(key) && index != -1) {
                String _authority = key.substring(0, index);
                String _key = key.substring(index + 1);
                return LanguageMapStore.getInstance().getStorageValue(_authority, _key);
            }
        } catch (Exception e) {
            Logger.logMessage("failed to handle with user's attribute " + e.getMessage());
        }

        if (attributes.containsKey(key)) {
            return attributes.get(key);
        } else {
            // Keys missing from the local map are read from storage under the fixed SP_AUTHORITY.
            return LanguageMapStore.getInstance().getStorageValue(UserAttributes.SP_AUTHORITY,key);
        }

    }

    public Map getTransientAttributes() {
        return transientAttributes;
    }

    /**
     * Returns null, not jObj, when nothing is pending. Otherwise it copies jObj through its string
     * form, adds the pending values under "__attributes__" with type "users", and clears pending,
     * so each value is sent once.
     */
    public JSONObject attachToJson(JSONObject jObj) {
        JSONObject ret = null;
        try {
            if (!pendingAttributes.isEmpty()) {
                ret = new JSONObject(jObj.toString());
                JSONObject jAttr = new JSONObject(pendingAttributes);
                ret.put("__attributes__", jAttr);
                pendingAttributes.clear();
                ret.put("type", "users");
            }
        } catch (Exception e) {
            Logger.logMessage("failed to add to JSON " + e.getMessage());
        }
        return ret;
    }

    /**
     * Written to three places: the known map, the upload queue, and persistent storage.
     */
    public void setAttribute(String key, Object obj) {
        attributes.put(key, obj);
        pendingAttributes.put(key, obj);
        LanguageMapStore.getInstance().putUserObject(STORAGE_KEY,key,obj);
    }

    public void setAttributes(Map attrs) {
        attributes.putAll(attrs);
        pendingAttributes.putAll(attrs);
        for (Object key : attrs.keySet()) {
            // Keys must be Strings; any other key throws here after both maps have already been
            // updated.
            LanguageMapStore.getInstance().putUserObject(STORAGE_KEY,(String)key,attrs.get(key));
        }
    }

    public Map getAttributes() {
        return attributes;
    }

    /**
     * Updates only the known map, so the value is neither uploaded nor persisted, and a newly
     * constructed instance will not have it.
     */
    public void putLocal(String key, Object val) {
        attributes.put(key, val);
    }

    public boolean isPendingEmpty() {
        return pendingAttributes.isEmpty();
    }
}
