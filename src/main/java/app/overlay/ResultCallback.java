/*
 * Callback reporting either a chosen JSON item or a dismissal.
 */
package app.overlay;

import org.json.JSONObject;

public interface ResultCallback {
    public void onResult(JSONObject item);
    public void onDismissed();
}
