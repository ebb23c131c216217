/*
 * Implements PreferenceStore on SharedPreferences. Ints, strings and booleans are stored natively,
 * while objects and lists are stored as JSON strings through Gson. Every write opens a new editor
 * with a single change and hands it to commitEditor, which picks commit or apply from the block
 * flag. Reads return the stored value or the given default. Reading a key with a type other than
 * the one it was written with makes SharedPreferences throw ClassCastException.
 */
package app.preferences;

import com.google.gson.Gson;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import android.content.SharedPreferences;

public final class SharedPreferenceStore implements PreferenceStore {
    private final SharedPreferences preferences;
    private final Gson gson;

    public SharedPreferenceStore(SharedPreferences preferences, Gson gson) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(gson, "gson");
        this.preferences = preferences;
        this.gson = gson;
    }

    /**
     * When block is true, commit() writes to disk before returning, and its boolean result is
     * dropped here; when false, apply() updates memory at once and writes in the background.
     */
    private void commitEditor(SharedPreferences.Editor editor, boolean block) {
        if (block) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    @Override 
    public void storeObject(String key, Object value, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Gson turns a null value into the text "null", which restoreObject later reads back as
        // null.
        SharedPreferences.Editor editor = this.preferences.edit().putString(key, this.gson.toJson(value));
        Intrinsics.checkNotNullExpressionValue(editor, "putString(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public void storeList(String key, List value, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        SharedPreferences.Editor editor = this.preferences.edit().putString(key, this.gson.toJson(value));
        Intrinsics.checkNotNullExpressionValue(editor, "putString(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public void storeInt(String key, int value, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences.Editor editor = this.preferences.edit().putInt(key, value);
        Intrinsics.checkNotNullExpressionValue(editor, "putInt(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public <T> T restoreObject(String key, Class<T> clazz) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        // A missing key reads as the empty string, for which Gson returns null rather than
        // throwing; text that is not valid JSON for clazz throws JsonSyntaxException.
        return this.gson.fromJson(this.preferences.getString(key, ""), clazz);
    }

    @Override 
    public String restoreString(String key, String default_value) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.preferences.getString(key, default_value);
    }

    @Override 
    public void storeString(String key, String value, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Unlike storeObject, a null value is rejected here before any editor is opened.
        Intrinsics.checkNotNullParameter(value, "value");
        SharedPreferences.Editor editor = this.preferences.edit().putString(key, value);
        Intrinsics.checkNotNullExpressionValue(editor, "putString(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public void removeByKey(String key, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences.Editor editor = this.preferences.edit().remove(key);
        Intrinsics.checkNotNullExpressionValue(editor, "remove(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public void setFlagEnabled(String key, boolean enabled, boolean block) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences.Editor editor = this.preferences.edit().putBoolean(key, enabled);
        Intrinsics.checkNotNullExpressionValue(editor, "putBoolean(...)");
        this.commitEditor(editor, block);
    }

    @Override 
    public int restoreInt(String key, int default_value) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.preferences.getInt(key, default_value);
    }

    @Override 
    public boolean containsKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.preferences.contains(key);
    }
}
