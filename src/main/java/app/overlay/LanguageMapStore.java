/*
 * Keeps per-user promotion state in memory: display status, impression counts and session counters
 * for each promotion. It mirrors that state to a LocalDataStore database and also fronts
 * DeviceIdStore preferences under two groups: walkMeKey, which is fixed per app id, and userKey,
 * which is derived from the current user id. The single process-wide instance comes from
 * getInstance. Its constructor resolves the id, builds userKey, runs the migrations and then loads
 * the three maps, and every later read or save is addressed by that userKey. Database writes run
 * on a background executor when called from the main thread and inline otherwise. Database reads
 * refuse to run on the main thread. setUserId, refresh and reset change which key or instance
 * later calls use.
 */
package app.overlay;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LanguageMapStore {
    /**
     * Guards the second null check in getInstance, so only one thread constructs the store.
     */
    private static final Object instanceLock = new Object();

    /**
     * volatile, so a thread that sees a non-null instance without taking the lock also sees its
     * constructed fields; reset and setUserId set it back to null.
     */
    private static volatile LanguageMapStore instance;

    private final LocalDataStore database;

    /**
     * Either the resolved device id or the id passed to setUserId; it is the first part of
     * userKey.
     */
    private String userId;

    /**
     * URL-encoded "<userId>__wm__<crc32 of app id>", the group for all per-user preferences and
     * rows; it keeps its previous value (null on the first build) if encoding throws.
     */
    private String userKey;

    /**
     * defaultNamespace + "__wm__" + the app id CRC, so it is the same for every user of the app,
     * unlike userKey.
     */
    private final String walkMeKey;

    /**
     * Passed as the id argument for the stored promotion maps, and used by migrateLegacy as a
     * preference name to remove.
     */
    private static String sdkPackage = "io.abbi.abbisdk";

    static String defaultNamespace = "io.abbi.abbisdk.default";

    private final DeviceIdStore storage;

    /**
     * Maps a promotion id to its PromoStatus; getPromos hands out this live map, not a copy.
     */
    private final Map promos;
    /**
     * Maps a promotion id to an Integer count of impressions.
     */
    private final Map impressions;
    /**
     * Maps a promotion id to an Integer number of sessions counted since its last impression;
     * getSessionCounters returns the live map.
     */
    private final Map sessionCounters;

    /**
     * Returns null without touching the database on the main thread, so a null result means either
     * that nothing was found or that the call came from the wrong thread.
     */
    public String getDbString(String sql) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getString(sql);
    }

    /**
     * Writes are never refused: on the main thread the save is handed to AsyncExecutors and this
     * returns before it happens, while elsewhere it completes before returning.
     */
    public void putDbString(String namespace, String sql, String params,
                            String value) {

        Runnable task =
                () ->
                        LanguageMapStore.this.database.saveString(namespace, sql, params,
                                value);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(task);
        } else {
            task.run();
        }
    }

    public LanguageMapStore() {

        promos = new HashMap();
        impressions = new HashMap();
        sessionCounters = new HashMap();

        storage = new DeviceIdStore();

        Context context = ViewUtils.getCurrentContext();
        database = new LocalDataStore(context);

        walkMeKey = defaultNamespace + "__wm__" + HashUtils.crc32(SessionConfig.getAppId());

        // The walkMeKey preferences are opened before the device id is resolved from storage.
        storage.openPreferences(walkMeKey);

        userId = storage.resolveDeviceId();

        // userKey must exist before migratePreferences, migrateUserData and the three loads, which
        // all address data by it.
        buildUserKey();

        storage.migratePreferences(userKey);
        migrateLegacy();
        migrateUserData();
        loadPromos();
        loadImpressions();
        loadSessionCounters();
    }

    /**
     * Double-checked locking: if two threads both see null, only the first into the lock
     * constructs, and the second rereads instance inside the lock and returns that same object.
     */
    public static LanguageMapStore getInstance() {
        LanguageMapStore result = LanguageMapStore.instance;
        if (result == null) {
            synchronized (LanguageMapStore.instanceLock) {
                result = LanguageMapStore.instance;
                if (result == null) {
                    result = new LanguageMapStore();
                    LanguageMapStore.instance = result;
                }
            }
        }
        return result;
    }

    public void setUserId(String userId) {

        // The stored id is read before storage.setUserId overwrites it, so this tells whether an
        // id was set earlier.
        String lastId =
                storage.getStringPreference(walkMeKey, "userId");

        storage.setUserId(userId);

        if (!TextUtils.isEmpty(lastId)) {
            // a user id was already stored: drop this instance and restart the SDK
            LanguageMapStore.instance = null;

            AppContext.restartSdk(false);
        } else {
            // No earlier id: move this instance to the new id, for example from "dev1__wm__X" to
            // "u42__wm__X", copying preferences and database rows so data gathered under the
            // device id follows the user.
            String previous = this.userKey;

            this.userId = userId;
            buildUserKey();
            String next = this.userKey;

            // userKey is null only when its first build failed to encode, and then nothing is
            // copied.
            if (previous != null && next != null) {
                storage.copyStringPreferences(previous, next);
                database.updateAll(previous, next);
            }
        }
    }

    /**
     * Loading puts stored entries into the existing maps without clearing them, so entries missing
     * from storage stay in memory.
     */
    public void reload() {
        loadPromos();
        loadImpressions();
        loadSessionCounters();
    }

    /**
     * Only drops the shared reference: the next getInstance builds and loads a new store, while
     * holders of this one keep using it.
     */
    public static void reset() {
        instance = null;
    }

    public String getLastUserId() {
        return storage.fetchDeviceId();
    }

    /**
     * Example: userId "john doe" gives "john+doe__wm__" plus the CRC, because URLEncoder turns a
     * space into a plus; on failure the old userKey stays and only a warning is logged.
     */
    private void buildUserKey() {

        try {
            String src = userId + "__wm__" + HashUtils.crc32(SessionConfig.getAppId());
            userKey = URLEncoder.encode(src, "UTF-8");
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Replaces any stored PromoStatus for the id with a new one carrying only the current time in
     * milliseconds, then persists the whole promos map.
     */
    private void markPromoShown(String promoId) {
        PromoStatus promo = new PromoStatus();
        promo.setTimestamp(new Date().getTime());
        promos.put(promoId, promo);
        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOS", promos);
    }

    /**
     * Re-derives userId and userKey but does not reload the maps; call reload afterwards to read
     * data under the new key.
     */
    public void refresh() {
        storage.clearSimulatedData();
        userId = storage.resolveDeviceId();
        buildUserKey();
    }

    /**
     * Example: a count of 2 becomes 3 and is saved, the status entry becomes timestamp-only, and
     * the session counter becomes 0. Resetting the counter also adds the id to sessionCounters,
     * which is what lets incrementSessionCounters count sessions for it.
     */
    public void recordImpression(String promoId) {
        int i = getImpressions(promoId);
        impressions.put(promoId, i + 1);
        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTIONS_IMPRESSION",
                impressions);
        markPromoShown(promoId);
        resetSessionCounter(promoId);
    }

    public void decrementImpression(String promoId) {
        int i = getImpressions(promoId);
        // Floors at zero: 3 becomes 2, 0 stays 0, and an unknown id is stored as 0.
        impressions.put(promoId, (i > 0) ? i - 1 : 0);
        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTIONS_IMPRESSION",
                impressions);
    }

    /**
     * Each promotion is stored as a JSON string and parsed into a PromoStatus, and non-string
     * entries are skipped. An exception stops the loop at that entry, keeps what was already put
     * and is only logged.
     */
    private void loadPromos() {
        try {
            JSONObject promosJson =
                    database.getNestedJson(userKey, sdkPackage,
                            "ABBI_SDK_PROMOS");
            if (promosJson != null) {
                Iterator<String> keys = promosJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (promosJson.opt(key) instanceof String) {
                        JSONObject object = new JSONObject(promosJson.opt(key).toString());
                        PromoStatus promo = new PromoStatus();
                        promo.loadFromJson(object);
                        promos.put(key, promo);
                    }
                }
            }
        } catch (Exception e) {

            Logger.warn(String.format(
                    "Failed to load data from shared preferences : %s",
                    e.getMessage()));
        }
    }

    /**
     * Only Integer values are taken; entries of any other type are skipped, and any failure is
     * only logged.
     */
    private void loadSessionCounters() {
        try {
            JSONObject sessionMap =
                    database.getNestedJson(userKey, sdkPackage,
                            "ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER");
            if (sessionMap != null) {
                Iterator<String> keys = sessionMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (sessionMap.opt(key) instanceof Integer) {
                        sessionCounters.put(key,
                                (Integer) sessionMap.opt(key));
                    }
                }
            }
        } catch (Exception e) {

            Logger.warn(String.format(
                    "Failed to load data from shared preferences : %s",
                    e.getMessage()));
        }
    }

    private void resetSessionCounter(String promoId) {
        sessionCounters.put(promoId, 0);
        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER",
                sessionCounters);
    }

    public Map getSessionCounters() {
        return sessionCounters;
    }

    /**
     * Only ids already in the map are counted, for example {a=0, b=4} becomes {a=1, b=5}, and a
     * null value counts as 0 and becomes 1. The map is saved once after the loop. Putting existing
     * keys during the keySet loop does not change the map's structure.
     */
    public void incrementSessionCounters() {

        Set<String> promoIds = sessionCounters.keySet();
        for (String key : promoIds) {
            int i = sessionCounters.get(key) != null ? (Integer) sessionCounters.get(key) :
                    0;
            sessionCounters.put(key, i + 1);
        }

        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER",
                sessionCounters);
    }

    /**
     * Same pattern as loadSessionCounters, applied to impression counts.
     */
    private void loadImpressions() {
        try {
            JSONObject impressionMap =
                    database.getNestedJson(userKey, sdkPackage,
                            "ABBI_SDK_PROMOTIONS_IMPRESSION");
            if (impressionMap != null) {
                Iterator<String> keys = impressionMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (impressionMap.opt(key) instanceof Integer) {
                        impressions.put(key, (Integer) impressionMap.opt(key));
                    }
                }
            }
        } catch (Exception e) {

            Logger.warn(String.format(
                    "Failed to load data from shared preferences : %s",
                    e.getMessage()));
        }
    }

    /**
     * Read from the database on every call, with no cache and no main-thread check. Only string
     * values are kept; a missing entry gives an empty map, and an exception part way through gives
     * the entries read so far.
     */
    public Map getAbTestPromotions() {
        Map map = new HashMap();
        try {
            JSONObject savedMap =
                    database.getNestedJson(userKey, sdkPackage,
                            "ABBI_SDK_PROMOTION_FOR_AB_TEST");
            if (savedMap == null) return map;
            Iterator<String> keys = savedMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (savedMap.opt(key) instanceof String) {
                    map.put(key, savedMap.optString(key));
                }
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        return map;
    }

    /**
     * saveMap copies the map, so changes the caller makes afterwards are not written; errors are
     * logged, not thrown.
     */
    public void saveAbTestPromotions(Map values) {
        try {
            saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTION_FOR_AB_TEST",
                    values);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Same reading rules as getAbTestPromotions, under the group-promotion key.
     */
    public Map getGroupPromotions() {
        Map map = new HashMap();
        try {
            JSONObject savedMap =
                    database.getNestedJson(userKey, sdkPackage, "ABBI_SDK_PROMOTION_FOR_GROUP");
            if (savedMap == null) return map;
            Iterator<String> keys = savedMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (savedMap.opt(key) instanceof String) {
                    map.put(key, savedMap.optString(key));
                }
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        return map;
    }

    public void saveGroupPromotions(Map values) {
        try {
            saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOTION_FOR_GROUP",
                    values);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Returns null for an id with no PromoStatus.
     */
    public String getPromoStatus(String id) {
        if (promos.containsKey(id)) {
            PromoStatus promo = (PromoStatus) promos.get(id);
            return promo.getStatus();
        }

        return null;
    }

    public void updatePromoStatus(String id, String status) {
        PromoStatus promo = new PromoStatus();
        promo.setStatus(status);
        promo.setTimestamp(status.equals("abbi://maybe") ?
                PeriodChecker.newExpiryDate()
                : new Date().getTime());
        promos.put(id, promo);
        Logger.debug("updated promotionId: " + id + " promoStatus : " + promo);
        saveMap(userKey, sdkPackage, "ABBI_SDK_PROMOS", promos);
    }

    /**
     * Uses the same main-thread dispatch as the other writes, so on the main thread the cleanup
     * has not run yet when this returns.
     */
    void removeKeys(Set<String> previousKeys) {
        Runnable runnable =
                () -> LanguageMapStore.this.database.cleanSavedPromotions(previousKeys);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns 0 for an id that was never recorded, which recordImpression turns into a first count
     * of 1.
     */
    public int getImpressions(String id) {
        return impressions.containsKey(id) ? (int) impressions.get(id) : 0;
    }

    public Map getPromos() {
        return promos;
    }

    void saveUser(JSONObject json) {

        Runnable runnable = () -> LanguageMapStore.this.database.saveAllData(json);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    public Map getDbEntries(String sql) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getMap(userKey, sql);
    }

    public Map getDbMap(String sql) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getEntries(sql);
    }

    public String getDbEntry(String sql) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getStoredValue(sql);
    }

    /**
     * Reads under userKey, so the result changes when setUserId or refresh switches the key.
     */
    public Object getStoredUserValue(String key, String id) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getObject(userKey, key, id);
    }

    /**
     * On the main thread this returns true without querying the database, unlike the other reads,
     * which return null.
     */
    public boolean hasValue(String key, String id) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return true;
        }

        return database.shouldDisplay(key, id);
    }

    public void putUserObject(String key, String id, Object value) {

        Runnable runnable =
                () ->
                        LanguageMapStore.this.database.putValue(userKey, key, id,
                                value);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Reads under walkMeKey instead of userKey, so the value is shared by every user of the app.
     */
    public Object getWalkMeObject(String key, String id) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getObject(walkMeKey, key, id);
    }

    public void putWalkMeObject(String key, String id, Object value) {

        Runnable runnable =
                () ->
                        LanguageMapStore.this.database.putValue(walkMeKey, key, id, value);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * This and the next preference helpers go straight to DeviceIdStore, with no thread check.
     */
    public String getWalkMeValue(String key) {
        return storage.getStringPreference(walkMeKey, key);
    }

    public void putWalkMeValue(String key, String value) {
        storage.saveValue(walkMeKey, key, value);
    }

    public Object getStorageValue(String id, String key) {
        return storage.getStoredValue(id, key);
    }

    public void removeWalkMeValue(String key) {
        storage.removeKey(walkMeKey, key);
    }

    /**
     * Keys are parsed to Long, so {"12":"Signup"} becomes {12L:"Signup"}, and non-string values
     * are skipped. An absent or empty preference gives an empty map, while a non-numeric key or
     * malformed JSON gives null.
     */
    public HashMap getSimulateGoalNames() {

        HashMap output = new HashMap();
        try {
            JSONObject object = null;

            String json =
                    storage.getStringPreference(walkMeKey, "POWER_MODE_SIMULATE_GOALS_NAMES");

            if (!TextUtils.isEmpty(json)) {
                object = new JSONObject(json);
            }

            if (object == null) return output;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (object.opt(key) instanceof String) {
                    output.put(Long.valueOf(key), object.opt(key));
                }
            }
            return output;
        } catch (Exception e) {
            Logger.warn(e.getMessage());
            return null;
        }
    }

    public void clearSimulateGoals() {
        storage.removeKey(walkMeKey, "POWER_MODE_SIMULATE_GOALS_NAMES");
    }

    public void putWalkMeMap(String key, Map value) {

        storage.saveSimulateData(walkMeKey, key, value);
    }

    public void putUserValue(String key, String value) {
        storage.saveValue(userKey, key, value);
    }

    public String getUserValue(String key) {
        return storage.getStringPreference(userKey, key);
    }

    public void putDbValue(String sql, String value) {

        Runnable runnable = () -> LanguageMapStore.this.database.updateValue(sql, value);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    public String getDbValue(String key, String id) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Tried to get data from db on main thread");
            return null;
        }

        return database.getStringField(userKey, key, id);
    }

    public String getDeviceKey() {
        return storage.getUserId();
    }

    /**
     * Runs on every construction and removes a preference named by sdkPackage from the walkMeKey
     * group when one is present.
     */
    public void migrateLegacy() {

        if (storage.hasPreference(walkMeKey, sdkPackage)) {
            storage.removeKey(walkMeKey, sdkPackage);
        }
    }

    /**
     * A copy of the map is passed to the writer, not the same instance.
     */
    private void saveMap(final String group, final String id, final String key, final Map map) {

        // The copy is taken on the calling thread before the write is queued, so the background
        // write sees the map as it was at call time even if recordImpression or another caller
        // changes the live map right after.
        final Map snapshot = map != null ? new HashMap(map) : null;
        Runnable runnable =
                () -> database.putMap(group, id, key, snapshot);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs only while the userKey preferences still hold a "WalkMeUser" JSON. All those
     * preferences are moved into the database and cleared, then the legacy JSON is written back.
     * The JSON has to be read before clearing, or it would be lost.
     */
    private void migrateUserData() {
        if (userKey != null) {
            JSONObject legacy =
                    storage.getJsonPreference(userKey, "WalkMeUser");
            if (legacy != null) {
                Map map = storage.getAllPreferences(userKey);
                if (map != null) {
                    database.saveAll(map, userKey);
                    storage.clearPreferences(userKey);
                    storage.copyJsonToPreferences(legacy, userKey);
                }
            }
        }
    }
}
