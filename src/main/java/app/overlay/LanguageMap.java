/*
 * Keeps the current UI translations in one shared instance: a flat key-to-text map loaded for a
 * language, and per-context maps loaded from JSON. translate reads an entity's "key" and
 * "contextId" from a source object. It uses the context maps whenever any are loaded and the flat
 * map otherwise, returning null when nothing matches.
 */
package app.overlay;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LanguageMap {
    /**
     * Replaced by reset; callers reach the current instance through getInstance.
     */
    public static volatile LanguageMap INSTANCE = null;

    /**
     * Raw map filled by loadTranslations from LanguageMapStore. It stays null until then, and
     * lookupTranslation returns null while it is null or empty.
     */
    public Map translations = null;

    /**
     * Context id mapped to a map of key to translated string, as built by loadContextTranslations.
     */
    public Map<String, Object> contextTranslations = new HashMap<>();

    public static LanguageMap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LanguageMap();
        }
        return INSTANCE;
    }

    /**
     * Drops the old instance and builds a fresh one, so the context maps start empty and
     * translations is null until loaded again.
     */
    public static void reset() {
        INSTANCE = null;
        LanguageMap.getInstance();
    }

    public final String lookupTranslation(String key) {
        if (translations != null && !translations.isEmpty() && translations.containsKey(key)) {
            return (String) translations.get(key);
        }
        return null;
    }

    public final String lookupContextTranslation(String contextId, String key) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(contextId)) {
            if (!contextTranslations.isEmpty() && contextTranslations.containsKey(contextId)) {
                Map map = (Map) contextTranslations.get(contextId);
                if (map != null && !map.isEmpty() && map.containsKey(key))
                    return (String) map.get(key);
            }
        }
        return null;
    }

    /**
     * There is no fallback between the two maps: once any context map is loaded, a key found only
     * in the flat map gives null. Missing "key" or "contextId" fields read as empty strings, which
     * the context lookup turns into null.
     */
    public String translate(JSONObject sourceMap, String key) {
        if (sourceMap != null) try {
            JSONObject entity = sourceMap.optJSONObject(key);
            if (entity != null) {
                if (contextTranslations.isEmpty()) {
                    return lookupTranslation(entity.optString("key"));
                } else {
                    return lookupContextTranslation(entity.optString("contextId"), entity.optString("key"));
                }
            }
        } catch (Exception e) {
            Logger.i("failed to translate" + e.getMessage());
        }
        return null;
    }

    public void clearContextTranslations() {
        contextTranslations.clear();
    }

    /**
     * Adds to the existing context maps without clearing them, and a context id already present is
     * replaced whole. Values are read with optString, so non-string values are stored in string
     * form. An exception, such as one from a null sourceMap, is logged and keeps whatever contexts
     * were added before it.
     */
    public void loadContextTranslations(JSONObject sourceMap) {
        try {
            Iterator<String> contextIdIterator = sourceMap.keys();
            while (contextIdIterator.hasNext()) {
                String contextId = contextIdIterator.next();
                JSONObject contextTranslationMap = sourceMap.optJSONObject(contextId);
                if (contextTranslationMap != null) {
                    Iterator<String> keysIterator = contextTranslationMap.keys();
                    Map translationMap = new HashMap();

                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        String value = contextTranslationMap.optString(key);
                        translationMap.put(key, value);
                    }

                    contextTranslations.put(contextId, translationMap);
                }
            }
        } catch (Exception e) {
            Logger.i("Failed to create Language Map" + e.getMessage());
        }
    }

    public void loadTranslations(String language) {
        try {
            translations = LanguageMapStore.getInstance().getDbMap(language);
        } catch (Exception e) {
            Logger.i("failed to create language map " + e.getMessage());
        }
    }
}
