/*
 * Wraps one JSON group. fetch copies the group's content into SharedPreferences, downloading it
 * first when only a url is given; getVersion reads the group's version, or 0 when it is absent.
 */
package app.overlay;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One resource group of the app definition ("resources"): its version and its content, given
 * inline ("content") or as an address to download ("url"). fetch stores the content under
 * "content" in the group's preferences.
 */
public class RemoteConfig {
    private final JSONObject group;

    public RemoteConfig(JSONObject group) {
        this.group = group;
    }

    public int getVersion() {
        return group.optInt("version");
    }

    public void fetch(SharedPreferences prefs) throws Exception {
        String content = group.optString("content", null);
        // Inline content wins; the url is used only when "content" is missing.
        if (content == null && group.has("url")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(group.getString("url")).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the body is then
                // decoded as UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                content = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
        // When the group has neither content nor a url, nothing is written and the previously
        // stored content stays.
        if (content != null) {
            prefs.edit().putString("content", content).apply();
        }
    }
}
