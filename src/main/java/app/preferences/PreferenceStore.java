/*
 * Declares key-value storage for objects, lists, ints, strings and boolean flags, where each write
 * takes a block flag. PreferenceStoreDefaults mirrors Kotlin default-argument bridges. Each of its
 * static methods receives a bit mask of omitted parameters, puts the default in place for each set
 * bit, and forwards to the full interface method. The short default methods call those bridges
 * with fixed masks, so implementers supply only the full forms while callers get block false and
 * fallback values.
 */
package app.preferences;

import java.util.List;

public interface PreferenceStore {

    /**
     * In each mask, bit i stands for the i-th parameter counted from key as 0, so value 2 marks
     * the second parameter and value 4 the third.
     */
    abstract class PreferenceStoreDefaults {

        public static void removeByKey$default(PreferenceStore store, String key, boolean block, int mask, Object marker) {
           // A non-null marker signals a super call with defaults, which every bridge here rejects
           // with UnsupportedOperationException before touching the store.
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeByKey");
           } else {
              if ((mask & 2) != 0) {
                 block = false;
              }

              store.removeByKey(key, block);
           }
        }

        public static int restoreInt$default(PreferenceStore store, String key, int defaultValue, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: restoreInt");
           } else {
              if ((mask & 2) != 0) {
                 // With mask 2, the caller's default is discarded: restoreInt(key) passes 0, yet a
                 // missing key yields -1.
                 defaultValue = -1;
              }

              return store.restoreInt(key, defaultValue);
           }
        }

        public static String restoreString$default(PreferenceStore store, String key, String defaultValue, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: restoreString");
           } else {
              if ((mask & 2) != 0) {
                 // restoreString(key) sets this bit, so an absent key returns null.
                 defaultValue = null;
              }

              return store.restoreString(key, defaultValue);
           }
        }

        public static void setFlagEnabled$default(PreferenceStore store, String key, boolean enabled, boolean block, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFlagEnabled");
           } else {
              // In the write bridges, block is the third parameter, bit value 4; when that bit is
              // set, block becomes false whatever was passed.
              if ((mask & 4) != 0) {
                 block = false;
              }

              store.setFlagEnabled(key, enabled, block);
           }
        }

        public static void storeInt$default(PreferenceStore store, String key, int value, boolean block, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: storeInt");
           } else {
              if ((mask & 4) != 0) {
                 block = false;
              }

              store.storeInt(key, value, block);
           }
        }

        public static void storeList$default(PreferenceStore store, String key, List value, boolean block, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: storeList");
           } else {
              if ((mask & 4) != 0) {
                 block = false;
              }

              store.storeList(key, value, block);
           }
        }

        public static void storeObject$default(PreferenceStore store, String key, Object value, boolean block, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: storeObject");
           } else {
              if ((mask & 4) != 0) {
                 block = false;
              }

              store.storeObject(key, value, block);
           }
        }

        public static void storeString$default(PreferenceStore store, String key, String value, boolean block, int mask, Object marker) {
           if (marker != null) {
              throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: storeString");
           } else {
              if ((mask & 4) != 0) {
                 block = false;
              }

              store.storeString(key, value, block);
           }
        }
    }

    void storeObject(String key, Object value, boolean block);

    void storeList(String key, List value, boolean block);

    void storeInt(String key, int value, boolean block);

    <T> T restoreObject(String key, Class<T> clazz);

    String restoreString(String key, String defaultValue);

    boolean containsKey(String key);

    void storeString(String key, String value, boolean block);

    void removeByKey(String key, boolean block);

    void setFlagEnabled(String key, boolean enabled, boolean block);

    int restoreInt(String key, int defaultValue);

    // The forms that Kotlin callers use, with the defaults above.
    default void storeObject(String key, Object value) {
        // Mask 4 marks block as omitted, so every short write form below ends up calling the full
        // method with block false.
        PreferenceStoreDefaults.storeObject$default(this, key, value, false, 4, null);
    }

    default void storeList(String key, List value) {
        PreferenceStoreDefaults.storeList$default(this, key, value, false, 4, null);
    }

    default void storeInt(String key, int value) {
        PreferenceStoreDefaults.storeInt$default(this, key, value, false, 4, null);
    }

    default void storeString(String key, String value) {
        PreferenceStoreDefaults.storeString$default(this, key, value, false, 4, null);
    }

    default void setFlagEnabled(String key, boolean enabled) {
        PreferenceStoreDefaults.setFlagEnabled$default(this, key, enabled, false, 4, null);
    }

    default String restoreString(String key) {
        return PreferenceStoreDefaults.restoreString$default(this, key, null, 2, null);
    }

    default int restoreInt(String key) {
        return PreferenceStoreDefaults.restoreInt$default(this, key, 0, 2, null);
    }

    /**
     * Forwards to removeByKey with mask 2, the bit for its second parameter, so the removal runs
     * with block false.
     */
    default void removeKey(String key) {
        PreferenceStoreDefaults.removeByKey$default(this, key, false, 2, null);
    }
}
