package app.overlay;

import app.model.Promotion;
import abbi.io.abbisdk.db.WMDatabase;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Local data store to 1) a cache 2)Room database.
 *
 */
public class LocalDataStore {

    public final CryptoHelper crypto;
    /**
     * Holds clear-text strings that saveString could not persist. getString reads it only when the
     * database yields nothing. Nothing here removes entries.
     */
    public final Map memoryCache = new HashMap();
    /**
     * Room database, created on first use.
     */
    public WMDatabase database;

    public LocalDataStore(Context context) {
        crypto = new CryptoHelper(context);
    }

    /**
     * The database is created lazily. This returns null when there is no current context or
     * creation throws, and the next call tries again.
     */
    public final WMDatabase getDatabase() {
        if (database == null) {
            try {
                Context context = ViewUtils.getCurrentContext();
                if (context != null) {
                    database = Room.databaseBuilder(context, WMDatabase.class, "walkme")
                            .allowMainThreadQueries()
                            .build();
                }
            } catch (Exception err) {
                Logger.i(err.getMessage());
            }
        }
        return database;
    }

    /**
     * Retrieve a String from Room and use {CryptoHelper#decrypt} to decrypt data after
     * retrieval. Falls back to the in-memory cache.
     *
     * @param key - Key
     * @return Clear text String representation of the data we requested to
     * retrieve.
     */
    public String getString(String key) {
        // The database comes first, decrypted, and only the first row for the key is used. The
        // memory cache is consulted only when that gives null: no database, no row, a null decrypt
        // or an exception.
        String result = null;
        WMDatabase dbInstance = getDatabase();
        if (dbInstance != null) {
            try {
                ProfileFields profileFields = null;
                List<ProfileFields> profileFieldsList = dbInstance.profileFieldsDao().getByKey(key);
                if (profileFieldsList.size() > 0) {
                    profileFields = profileFieldsList.get(0);
                }
                if (profileFields != null) {
                    result = crypto.decrypt(profileFields.getTitle());
                }
            } catch (Exception err) {
                Logger.i(err.getMessage());
            }
        }
        if (result == null && memoryCache.containsKey(key)) {
            return (String) memoryCache.get(key);
        }
        return result;
    }

    /**
     * isEnabled marks the stored url as encrypted, the same flag saveData uses when writing. Empty
     * data, null input or unparsable JSON all give null.
     */
    public final JSONObject getJson(LabeledItem userDataObject) {
        JSONObject jsonObject = null;
        if (userDataObject != null) {
            try {
                String data;
                if (userDataObject.isEnabled()) {
                    data = crypto.decrypt(userDataObject.getUrl());
                } else {
                    data = userDataObject.getUrl();
                }
                if (!TextUtils.isEmpty(data)) {
                    jsonObject = new JSONObject(data);
                }
            } catch (Exception err) {
                Logger.i("failed to get data " + err.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Get JSONObject value from SP
     *
     * @param spName  - Shared Pref name
     * @param storeName - Store name
     * @return JsonObject - or null
     */
    public JSONObject getJson(String spName, String storeName) {
        try {
            LabeledItem userDataObject = getUserDataObject(spName, storeName);
            return getJson(userDataObject);
        } catch (Exception err) {
            Logger.i("failed to get data " + err.getMessage());
        }
        return null;
    }

    /**
     * Reads a JSON object that is stored as a string field of the stored data.
     *
     * @param spName     - SP name
     * @param storeName  - Store name
     * @param typedValue - Name of the field
     * @return JSONObject or null.
     */
    public JSONObject getNestedJson(String spName, String storeName, String typedValue) {
        try {
            LabeledItem userDataObject = getUserDataObject(spName, storeName);
            JSONObject result = null;
            if (userDataObject != null) {
                result = getJson(userDataObject);
            }
            if (result != null) {
                // The nested field holds JSON as a string, the form putMap writes.
                String nestedJSONString = result.optString(typedValue, "");
                if (!TextUtils.isEmpty(nestedJSONString)) {
                    return new JSONObject(nestedJSONString);
                }
            }
        } catch (Exception err) {
            Logger.i(String.format("Failed to load data from shared preferences : %s", err.getMessage()));
        }
        return null;
    }

    /**
     * Store data in Room database.
     *
     * @param userDataObject - Object that contain SP name , url and label
     * @param jsonObject     - JsonObject
     */
    public final void saveData(LabeledItem userDataObject, JSONObject jsonObject) {
        // The item is changed in place. If encryption returns null, the previous url is kept and
        // the item is still saved. A null item or JSON is caught and logged.
        try {
            WMDatabase database = getDatabase();
            if (database != null) {
                String jsonStr;
                if (userDataObject.isEnabled()) {
                    // Encrypt json object string
                    jsonStr = crypto.encrypt(jsonObject.toString());
                    if (jsonStr != null) {
                        userDataObject.setUrl(jsonStr);
                    }
                } else {
                    jsonStr = jsonObject.toString();
                    userDataObject.setUrl(jsonStr);
                }
                database.labeledItemDao().save(userDataObject);
            }
        } catch (Exception err) {
            Logger.i("failed to dave data " + err.getMessage());
        }
    }

    /**
     * @param spName   - SP name
     * @param storeName - Store name
     * @param key      - Key
     * @param value    - Value
     */
    public void putValue(String spName, String storeName, String key, Object value) {
        // This is a read-modify-write of the whole JSON. A new item starts with an empty url, and
        // its encrypt flag comes from the tracking setting.
        try {
            LabeledItem wmUserData = getUserDataObject(spName, storeName);
            if (wmUserData == null) {
                wmUserData = new LabeledItem(storeName, spName, "", SessionConfig.isTrackingEnabled());
            }
            JSONObject jsonObject = getJson(wmUserData);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, value);
            saveData(wmUserData, jsonObject);
        } catch (Exception err) {
            Logger.i("something went wrong. spName: %s. key: %s. value: %s error: %s", spName, key, value, err.getMessage());
        }
    }

    /**
     * Save a string. If it cannot be encrypted or there is no database, it is kept in memory.
     *
     * @param key   - Key
     * @param label - e.g. ID
     * @param url   - URL
     * @param data  - clear data
     */
    public synchronized void saveString(String key, String label, String url, String data) {
        try {
            WMDatabase dbInstance = getDatabase();
            // Encrypt data
            String urlTitle = crypto.encrypt(data);
            if (urlTitle != null && dbInstance != null) {
                ProfileFields profileFields = null;
                List<ProfileFields> profileFieldsList = dbInstance.profileFieldsDao().getByKey(key);
                if (profileFieldsList.size() > 0) {
                    profileFields = profileFieldsList.get(0);
                }
                if (profileFields == null) {
                    dbInstance.profileFieldsDao().insert(new ProfileFields(key, label, url, urlTitle));
                } else {
                    if (label == null) {
                        // "-1" is the value shouldDisplay treats as no segment. Only updates apply
                        // it; the insert above keeps a null label.
                        label = "-1";
                    }
                    profileFields.setLabel(label);
                    profileFields.setTitle(urlTitle);
                    // The url is written only on insert, so an update keeps the stored url.
                    dbInstance.profileFieldsDao().update(profileFields);
                }
            } else {
                memoryCache.put(key, data);
            }
        } catch (final Exception err) {
            Logger.i(err.getMessage());
        }
    }

    /**
     * @param spName   - SP name
     * @param storeName - Store name
     * @param key      - Key
     * @param value    - Value
     */
    public void putMap(String spName, String storeName, String key, Map value) {
        // Merges the map into the object stored under key, which is kept as a JSON string. For the
        // promotions key, only PromoStatus values are kept, each as its JSON string. A null map
        // removes the key, since org.json put with null removes the mapping.
        try {
            LabeledItem wmUserData = getUserDataObject(spName, storeName);
            if (wmUserData == null) {
                wmUserData = new LabeledItem(storeName, spName, "", SessionConfig.isTrackingEnabled());
            }
            JSONObject jsonObject = getJson(wmUserData);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            JSONObject existObject = new JSONObject();
            try {
                // An existing value that is not valid JSON is logged and replaced by a fresh
                // object.
                if (jsonObject.opt(key) != null) {
                    existObject = new JSONObject(jsonObject.opt(key).toString());
                }
            } catch (Exception err) {
                Logger.i("failed to create json " + err.getMessage());
            }
            if (value != null) {
                if (key.equals("ABBI_SDK_PROMOS")) {
                    for (Object obj : value.keySet()) {
                        if (value.get(obj) instanceof PromoStatus) {
                            existObject.put(obj.toString(), value.get(obj).toString());
                        }
                    }
                } else {
                    for (Object obj : value.keySet()) {
                        existObject.put(obj.toString(), value.get(obj));
                    }
                }
                jsonObject.put(key, existObject.toString());
            } else {
                jsonObject.put(key, null);
            }
            saveData(wmUserData, jsonObject);
        } catch (Exception err) {
            Logger.i("something went wrong. spName: %s. key: %s. value: %s error: %s", spName, key, value, err.getMessage());
        }
    }

    /**
     * Insert new row to the DB
     *
     * @param title   - hashcode
     * @param body    - body
     * @param encrypt - should encrypt
     * @param sp      - SP name
     */
    public void insertData(String title, String body, boolean encrypt, String sp) {
        // This always inserts a new row, without looking for an existing one.
        try {
            WMDatabase database = getDatabase();
            if (database != null) {
                LabeledItem wmUserData = new LabeledItem(title, sp, body, encrypt);
                database.labeledItemDao().insert(wmUserData);
            }
        } catch (Exception err) {
            Logger.i("failed to insert and save data " + err.getMessage());
        }
    }

    /**
     * @param map - Map
     * @param sp - SP name
     */
    public void saveAll(Map<String, ?> map, String sp) {
        // Only String values are stored, and the one reserved key is skipped.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (!"WalkMeUser".equals(key)) {
                Object v = entry.getValue();
                if (v instanceof String) {
                    insertData(key, (String) v, SessionConfig.isTrackingEnabled(), sp);
                }
            }
        }
    }


    /**
     * Runs the cleanup of saved promotions on a background executor.
     *
     * @param names Names passed to the cleanup
     */
    public void cleanSavedPromotions(final Set<String> names) {
        // The set is copied only when the task runs, so changes made to it before then are seen.
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    WMDatabase database = getDatabase();
                    if (database != null) {
                        database.profileFieldsDao().clean(new ArrayList<>(names));
                    }
                } catch (Exception err) {
                    Logger.i("failed to cleanSavedPromotions " + err.getMessage());
                }
            }
        });
    }

    /**
     * Save promotions in {Room} WMDatabase
     *
     * @param jsonObject - Promotions
     */
    public synchronized void saveAllData(JSONObject jsonObject) {
        // Clears all promotion records, then inserts one per inner entry. For example,
        // {"a":{"p1":"x"}} becomes record(a, p1, encrypt("x")). Top-level values that are not
        // objects are skipped.
        try {
            WMDatabase database = getDatabase();
            if (database != null) {
                database.promotionRecordDao().clear();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject existObj = jsonObject.optJSONObject(key);
                    if (existObj != null) {
                        Iterator<String> objIterator = existObj.keys();
                        while (objIterator.hasNext()) {
                            String promoKey = objIterator.next();
                            String promoData = existObj.optString(promoKey);
                            PromotionRecord promotionRecord = new PromotionRecord(key, promoKey, crypto.encrypt(promoData));
                            database.promotionRecordDao().insert(promotionRecord);
                        }
                    }
                }
            }
        } catch (Exception err) {
            Logger.i(err.getMessage());
        }
    }

    /**
     * @param spName  - SP name
     * @param storeName - Store name
     * @param key     - Key
     * @return - Object or null
     */
    public Object getObject(String spName, String storeName, String key) {
        try {
            JSONObject jsonObject = getJson(spName, storeName);
            // optString turns non-string values into text, so numbers and objects count as
            // present. Only a missing value or an empty string gives null.
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString(key))) {
                return jsonObject.opt(key);
            } else return null;
        } catch (Exception err) {
            Logger.i(String.format("Failed to get object : %s : %s , %s ", storeName, key, err.getMessage()));
        }
        return null;
    }

    /**
     * @param key - Profile key
     * @return Value that correspond Profile key
     */
    public String getStoredValue(String key) {
        // The value is returned as stored, without the decryption getString applies.
        WMDatabase database = getDatabase();
        if (database != null) {
            return database.profileFieldsDao().getValue(key);
        }
        return null;
    }

    /**
     * @param storeName - Store name
     * @param spName    - SP name
     * @return Stored map from SP
     */
    public Map getMap(String storeName, String spName) {
        // Returns an empty map when the stored JSON is empty, and null when nothing is stored or
        // reading fails.
        try {
            Map hashMap = new HashMap();
            JSONObject jsonObject = getJson(storeName, spName);
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.opt(key);
                    hashMap.put(key, value);
                }
                return hashMap;
            }
        } catch (Exception err) {
            Logger.i(err.getMessage());
        }
        return null;
    }

    /**
     * @param spName   - SP name
     * @param typedKey - typed key
     * @return WMUserData.
     */
    public final LabeledItem getUserDataObject(String spName, String typedKey) {
        LabeledItem wmUserDataObject = null;
        try {
            WMDatabase database = getDatabase();
            if (database != null) {
                // The DAO takes the typed key first and the SP name second, the reverse of this
                // method's parameters.
                wmUserDataObject = database.labeledItemDao().find(typedKey, spName);
            }
        } catch (Exception err) {
            Logger.i("failed to getWMUserDataObject " + err.getMessage());
        }
        return wmUserDataObject;
    }

    /**
     * Get String field from JSON object
     *
     * @param spName   - SP name
     * @param storeName - Store name
     * @param key      - name of the field
     * @return Field or null
     */
    public String getStringField(String spName, String storeName, String key) {
        String result = null;
        try {
            JSONObject jsonObject = getJson(spName, storeName);
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString(key))) {
                result = jsonObject.optString(key);
            }
        } catch (Exception err) {
            Logger.i(String.format("Failed to get object : %s : %s , %s ", storeName, key, err.getMessage()));
        }
        return result;
    }

    /**
     * @return Map of promotions
     */
    public Map getEntries(String key) {
        // Returns null rather than an empty map when nothing is stored. Values come back
        // decrypted.
        Map hm = null;
        WMDatabase database = getDatabase();
        if (database != null) {
            try {
                List<PromotionRecord> promotionRecords = database.promotionRecordDao().getAll(key);
                if (promotionRecords != null && !promotionRecords.isEmpty()) {
                    hm = new HashMap<>();
                    for (PromotionRecord promotionRecord : promotionRecords) {
                        hm.put(promotionRecord.getKey(), crypto.decrypt(promotionRecord.getValue()));
                    }
                }
            } catch (Exception err) {
                Logger.i(err.getMessage());
            }
        }
        return hm;
    }

    /**
     * Check the stored segment of a promotion against a label.
     *
     * @param id    - promotion id
     * @param label - segment id
     * @return false if the stored segment is set and matches label (or label is "-1"), true otherwise
     */
    public boolean shouldDisplay(String id, String label) {
        // Uses only the first row for the id. Stored "7" with label "7" or "-1" gives false.
        // Stored "7" with label "8", a stored "-1", or no stored label gives true.
        boolean result = true;
        WMDatabase database = getDatabase();
        if (database == null) {
            return true;
        }
        String segment = null;
        ProfileFields profileFields = null;
        List<ProfileFields> profileFieldsList = database.profileFieldsDao().getByKey(id);
        if (profileFieldsList.size() > 0) {
            profileFields = profileFieldsList.get(0);
        }
        if (profileFields != null) {
            segment = profileFields.getLabel();
        }
        if (segment != null && !segment.equals("-1")) {
            if (segment.equals(label) || label.equals("-1")) {
                result = false;
            }
        }
        return result;
    }


    /**
     * Sets the url of the first existing row to title. Nothing is inserted when no row exists, and
     * the value is not encrypted.
     */
    public synchronized void updateValue(String key, String title) {
        try {
            WMDatabase database = getDatabase();
            if (database != null) {
                ProfileFields profileFields = null;
                List<ProfileFields> profileFieldsList = database.profileFieldsDao().getByKey(key);
                if (profileFieldsList.size() > 0) {
                    profileFields = profileFieldsList.get(0);
                }
                if (profileFields != null) {
                    profileFields.setUrl(title);
                    database.profileFieldsDao().update(profileFields);
                }
            }
        } catch (Exception err) {
            Logger.i(err.getMessage());
        }
    }

    /**
     * Sets the given segment as title of every item stored under key.
     *
     * @param key            - Key
     * @param definedSegment - An id of known segment
     */
    public void updateAll(String key, String definedSegment) {
        // Unlike the other methods here, this has no try block, so DAO exceptions reach the
        // caller.
        WMDatabase database = getDatabase();
        if (database != null) {
            List<LabeledItem> list = database.labeledItemDao().getAll(key);
            if (list != null) {
                for (LabeledItem item : list) {
                    item.setTitle(definedSegment);
                    database.labeledItemDao().update(item);
                }
            }
        }
    }

}
