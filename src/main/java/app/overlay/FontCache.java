/*
 * Resolves a font name to a Typeface and keeps the result per name for the life of the process.
 * getTypeface looks for an asset under fonts/ whose file name is the name itself or the name plus
 * an extension and loads it. Otherwise it asks the system for that family. ensureFontsLoaded walks
 * the asset list through the same path to fill the cache ahead of time.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The fonts a campaign can name: the app's own, as files in its assets under fonts/, else the
 * system font of that family. Each typeface is loaded once.
 */
public final class FontCache {
    private static final FontCache instance = new FontCache();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static FontCache getInstance() {
        return instance;
    }

    /**
     * Synchronized because the map is shared. A failed asset load also caches the system fallback,
     * so a bad file is not retried.
     */
    public synchronized Typeface getTypeface(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            String file = findFontFile(context, name);
            try {
                typeface = file != null ? Typeface.createFromAsset(context.getAssets(), "fonts/" + file) : Typeface.create(name, Typeface.NORMAL);
            } catch (Exception e) {
                Logger.warn("font " + name + " not loaded: " + e.getMessage());
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    /** The font files of the app's assets, for the server's campaign editor. */
    public JSONArray getFontNames(Context context) {
        JSONArray names = new JSONArray();
        try {
            String[] files = context.getAssets().list("fonts");
            if (files != null) {
                for (String file : files) {
                    names.put(file);
                }
            }
        } catch (Exception e) {
            Logger.warn("no fonts: " + e.getMessage());
        }
        return names;
    }

    /** Loads every font of the app's assets ahead of the first campaign. */
    public void ensureFontsLoaded() {
        Context context = AppContext.getApplicationInstance();
        if (context == null) {
            return;
        }
        JSONArray files = getFontNames(context);
        for (int i = 0; i < files.length(); i++) {
            String file = files.optString(i);
            // Strips the extension so the cache key matches what a campaign names, for example
            // "Roboto.ttf" becomes "Roboto". A name with only a leading dot, such as ".x", keeps
            // the whole name.
            int dot = file.lastIndexOf('.');
            getTypeface(context, dot > 0 ? file.substring(0, dot) : file);
        }
    }

    private String findFontFile(Context context, String name) {
        JSONArray files = getFontNames(context);
        for (int i = 0; i < files.length(); i++) {
            String file = files.optString(i);
            // Lists the assets again on every cache miss. "Roboto" matches "Roboto.ttf" but not
            // "Roboto-Bold.ttf".
            if (file.equals(name) || file.startsWith(name + ".")) {
                return file;
            }
        }
        return null;
    }
}
