/*
 * Reads and refreshes per-group content kept in SharedPreferences files named "ExampleGuide_" plus
 * the group name, under the key "content". saveManagerContent walks each group key of the given
 * JSON and compares the version recorded in the "ExampleGuide_Manager" preferences with the
 * RemoteConfig version. When they differ, or the group has no stored content, it calls fetch to
 * fill that group's preferences and stages the new version. Versions are written only by the final
 * apply, so an exception in any group skips apply and records no version from that call.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class ContentCache {
    /**
     * Returns null when nothing has been stored for the group yet.
     */
    public static String getContent(Context context, String groupName) {
        return context.getSharedPreferences("ExampleGuide_" + groupName, Context.MODE_PRIVATE)
                .getString("content", null);
    }

    public static void saveManagerContent(Context context, JSONObject json) {
        String groupName;
        try {
            SharedPreferences newPrefs =
                    context.getSharedPreferences("ExampleGuide_Manager", Context.MODE_PRIVATE);
            SharedPreferences.Editor newEditor = newPrefs.edit();
            // Snapshot taken before any edit, so versions staged in this call are not seen by
            // later groups.
            Map storedVersions = newPrefs.getAll();
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    groupName = (String) keys.next();
                    // Null when the group was never recorded, which forces a fetch.
                    Integer cachedVersion = (Integer) storedVersions.get(groupName);
                    RemoteConfig config = new RemoteConfig(json.getJSONObject(groupName));
                    // Store the group again when its version changed or its content is missing
                    if (cachedVersion == null
                            || cachedVersion.intValue() != config.getVersion()
                            || context.getSharedPreferences(
                                            "ExampleGuide_" + groupName, Context.MODE_PRIVATE)
                                            .getString("content", null)
                                    == null) {
                        config.fetch(
                                context.getSharedPreferences(
                                        "ExampleGuide_" + groupName, Context.MODE_PRIVATE));
                        // Staged only in the editor; it becomes visible after apply.
                        newEditor.putInt(groupName, config.getVersion());
                    }
                }
            }
            // apply writes asynchronously, so a read right after this call may still see the old
            // versions.
            newEditor.apply();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }
}
