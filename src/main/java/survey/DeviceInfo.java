/*
 * Turns a device and session JSON object into typed fields and keeps two caller-supplied maps with
 * them. All the work happens in the single constructor.
 */
package survey;

import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo {
    private String userId;
    private String systemName;
    private String osId;
    private String deviceId;
    private String appVersionId;
    private String appName;
    private String deviceOrientation;
    private String locale;
    private String sdkVersion;
    private String sessionId;
    private String appSessionId;
    private String isNewUser;
    private String isPushEnabled;
    private long userCreationTs;
    private double sessionDuration;
    private String network;
    private String timezone;
    private String installationId;
    private Map surveyData;
    private Map extras;

    /**
     * Each field reads one short JSON key. A missing string key becomes an empty string, so an
     * absent key never throws.
     */
    public DeviceInfo(JSONObject json, Map extras, Map surveyData) {
        this.userId = json.optString("uid");
        this.systemName = json.optString("system_name");
        this.osId = json.optString("osid");
        this.deviceId = json.optString("did");
        this.appVersionId = json.optString("appvid");
        this.appName = json.optString("appn");
        this.deviceOrientation = json.optString("dorien");
        this.locale = json.optString("locale");
        this.sdkVersion = json.optString("sdk_ver");
        this.sessionId = json.optString("session_id");
        this.appSessionId = json.optString("app_session_id");
        this.isNewUser = json.optString("is_new_user");
        this.isPushEnabled = json.optString("is_push_enabled");
        // A missing or non-numeric user_creation_ts becomes 0.
        this.userCreationTs = json.optLong("user_creation_ts");
        // A missing or non-numeric session_duration becomes NaN rather than 0.
        this.sessionDuration = json.optDouble("session_duration");
        this.network = json.optString("network");
        this.timezone = json.optString("timezone");
        this.installationId = json.optString("installation_id");
        // Both maps are stored by reference, so later changes the caller makes to them show
        // through here.
        this.surveyData = surveyData;
        this.extras = extras;
    }
}
