/*
 * Holds one process-wide record of device, app, user and session attributes, created lazily by
 * getInstance and serialized by toJson. The constructor reads and updates persistent values
 * through LanguageMapStore: installation id, user creation time, session counters and simulation
 * settings. It also calls refreshState, which samples live state from the application context,
 * including network, fingerprint, notifications, permissions, accessibility and orientation. After
 * that, callers change single fields through setters, EventBus configuration-change events refresh
 * the orientation, and toJson copies the current values into one JSONObject. resetInstance
 * replaces the record, renewing appSessionId and counting another session.
 */
package app.overlay;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserData implements EventBus.BroadcastListener {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object;
     * clearInstance and resetInstance write it without the lock.
     */
    public static volatile UserData instance = null;
    public static final Object instanceLock = new Object();


    /**
     * String fields start with the values toJson sends when nothing updates them, such as "-1",
     * "false" or "unknown".
     */
    public String osVersion = "-1";
    public String deviceModel;
    public String appVersion = "NO VERSION";
    public String appLabel;
    public String orientationValue;
    public String locale;
    public String language;
    public String sdkVersion = "-1";
    public String sessionId;
    public String appSessionId;
    public String isNewUser = "false";
    public String pushEnabled = "false";
    public String bundleId;
    public long userCreationTs;

    public String sessionCount;
    public String storedInstallationId = "-1";
    public String deviceId;
    public long sessionStartTime;
    public String appUserId = "";
    public String cameraPermission = "false";
    public String contactsPermission = "false";
    public String locationPermission = "false";
    /**
     * Set by updateAccessibilityState to "enabled", "disabled" or "unknown".
     */
    public String accessibilityState = "unknown";
    /**
     * Stays "not_supported" unless a permission is held and the fingerprint service reports
     * hardware, which gives "enabled" or "disabled".
     */
    public String fingerprintState = "not_supported";







    public String uid;
    /**
     * Start of the current measured session in ms, set by refreshState and setInstallationId; the
     * base of getSessionDuration.
     */
    public long creationTime;

    /**
     * Seconds subtracted from getSessionDuration; grown by addSessionTime and reset by
     * setInstallationId.
     */
    public long sessionTimeOffset = 0;
    /**
     * Reset to 0 by refreshState; this is the value getSessionCounter returns.
     */
    public int orientationType = 0;
    public String sdkSessionKey;
    public String networkState = "NA";
    public String timezone = "-1";
    public UserAttributes eventTracker = new UserAttributes();
    /**
     * Set with setSession, which also starts the clock read by getSessionSeconds.
     */
    public AppConfig session;
    /**
     * Device key from LanguageMapStore, replaced by setInstallationId and sent as app_user_id
     * unless it starts with "default_". Separate from storedInstallationId, which comes from the
     * persisted installation_id value.
     */
    public String installationId;
    public int viewStartTime;

    public UserData() {
        try {
            // Registered first, so configuration changes update orientation; the registration
            // stays even if a later step throws.
            EventBus.getInstance().register(this, "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED");
            // Must run first, because it sets creationTime, which is stored below as
            // user_creation_ts for a new user. Without an AppContext context it does nothing, and "0"
            // is stored.
            this.refreshState();
            installationId = LanguageMapStore.getInstance().getDeviceKey();
            Context context = ViewUtils.getCurrentContext();
            // Falls back to the current activity when AppContext has no context. It may still be null,
            // so later uses check it.
            Context appContext = context != null ? context.getApplicationContext() : AppInspector.getInstance().getCurrentActivity();
            // uid is the last stored user id unless a simulated device id is stored, which takes
            // precedence.
            String userId = LanguageMapStore.getInstance().getLastUserId();
            this.uid = userId;
            String simulatedDeviceId = getSimulatedDeviceId();
            if (simulatedDeviceId != null) {
                this.uid = simulatedDeviceId;
            }
            // A new UUID per instance, whereas sessionId is renewed by every refreshState.
            this.appSessionId = UUID.randomUUID().toString();
            // Runs once per construction, so resetInstance also counts a session.
            LanguageMapStore.getInstance().incrementSessionCounters();
            // A missing installation_id marks the first run: the user is flagged new, and a
            // generated id and the creationTime from refreshState are stored. Later runs keep
            // both, and isNewUser stays "false".
            if (LanguageMapStore.getInstance().getUserValue("installation_id") == null) {
                this.isNewUser = "true";
                LanguageMapStore.getInstance().putUserValue("installation_id", UUID.randomUUID().toString());
                LanguageMapStore.getInstance().putUserValue("user_creation_ts", String.valueOf(this.creationTime));
            }
            String installationId = LanguageMapStore.getInstance().getUserValue("installation_id");
            if (installationId != null) {
                this.storedInstallationId = installationId;
            }
            // If user_creation_ts is missing or not a number, parseLong throws and the outer catch
            // skips every assignment below, leaving their defaults (for example appVersion "NO
            // VERSION" and bundleId null).
            this.userCreationTs = Long.parseLong(LanguageMapStore.getInstance().getUserValue("user_creation_ts"));

            this.sdkVersion = "2.18.10";
            this.deviceModel = Build.MODEL;
            this.osVersion = Build.VERSION.RELEASE;
            if (appContext != null) {
                try {
                    // versionName may itself be null; only an exception restores "NO VERSION".
                    this.appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                   this.appVersion = "NO VERSION";
                }
            }
            // deviceId is the Base64 simulation payload from getSimulatedPowerMode, or null when
            // no simulation values are stored.
            this.deviceId = getSimulatedPowerMode();
            if (appContext != null) {
                this.bundleId = appContext.getPackageName();
                this.appLabel = getAppLabel(appContext);
            }
            this.language = LanguageMapStore.getInstance().getWalkMeValue("language");

        } catch (Exception exception) {
            Logger.e("ABUserData error. message: %s", exception.getMessage());
        }
    }


    /**
     * The constructor catches its own exceptions, so this returns an instance even when a step
     * fails, possibly only partly filled.
     */
    public static UserData getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new UserData();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the label resource when labelRes is non-zero, else the non-localized label; any
     * failure, including a null non-localized label, gives null.
     */
    public static String getAppLabel(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int labelRes = applicationInfo.labelRes;
            return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Drops the current record and builds a new one, which re-runs every constructor step,
     * including EventBus registration and incrementSessionCounters.
     */
    public static void resetInstance() {
        instance = null;
        instance = getInstance();
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Seconds since setSession: a call 90,500 ms ago gives 90.5; before setSession it is 0.0.
     */
    public double getSessionSeconds() {
        return sessionStartTime > 0L
                ? (double) (System.currentTimeMillis() - this.sessionStartTime) / 1000.0
                : 0.0;
    }

    /**
     * Fingerprint state is sampled only when either permission is held; otherwise fingerprintState
     * keeps its prior value.
     */
    public final void checkFingerprintPermission(Context context) {
        if (ViewUtils.hasPermission(context, "android.permission.USE_FINGERPRINT")
                || ViewUtils.hasPermission(context, "android.permission.USE_BIOMETRIC")) {
            updateFingerprintState(context);
        }
    }

    /**
     * Acts only when no simulated device id is stored, id is non-empty and it differs from
     * installationId. It then treats the user as new: uid follows id, creationTime restarts now
     * with a zero offset so getSessionDuration counts from 0, the new time is stored, and the
     * event tracker is replaced. userCreationTs, which toJson sends, keeps its value until a new
     * instance reads the stored one.
     */
    public void setInstallationId(String id) {
        if (TextUtils.isEmpty(getSimulatedDeviceId()) && !TextUtils.isEmpty(id) && !id.equals(this.installationId)) {
            this.installationId = id;
            this.uid = this.installationId;
            LanguageMapStore.getInstance().setUserId(id);
            isNewUser = "true";
            LanguageMapStore.getInstance().putUserValue("installation_id", storedInstallationId);
            creationTime = System.currentTimeMillis();
            this.sessionTimeOffset = 0L;
            LanguageMapStore.getInstance().putUserValue("user_creation_ts", String.valueOf(creationTime));
            eventTracker = new UserAttributes();
        }
    }

    public String getInstallationId() {
        return this.installationId;
    }

    /**
     * Enrolled fingerprints give "enabled" and hardware without enrollment gives "disabled"; with
     * no hardware or no service the field is unchanged.
     */
    public final void updateFingerprintState(Context context) {
        try {
            FingerprintManager fingerprintManager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    this.fingerprintState = "enabled";
                } else if (fingerprintManager.isHardwareDetected()) {
                    this.fingerprintState = "disabled";
                }
            }
        } catch (Exception e) {
            Logger.i("Failed to check fingerprint state " + e.getMessage());
        }
    }

    public void setAppUserId(String id) {
        this.appUserId = id;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public final void checkNetworkPermission(Context context) {
        if (ViewUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            updateNetworkState(context);
        }
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    /**
     * No active network gives "OFFLINE" and any exception gives "NA"; a null ConnectivityManager
     * leaves the value unchanged.
     */
    public final void updateNetworkState(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Every mobile connection reports "3G". Other types keep the previous value.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        this.networkState = "WIFI";
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        this.networkState = "3G";
                    }
                } else {
                    this.networkState = "OFFLINE";
                }
            }
        } catch (Exception e) {
            this.networkState = "NA";
            Logger.i("Failed to Update Network State");
        }
    }

    /**
     * Only "PRT_REG" counts as portrait; a null value before updateOrientation has run reports
     * "landscape".
     */
    public String getOrientation() {
        return this.orientationValue != null && this.orientationValue.equals("PRT_REG")
                ? "portrait"
                : "landscape";
    }

    /**
     * Each result is "approved", "not_approved" or "unknown", as mapped by checkPermission.
     */
    public final void updatePermissionStates(Context context) {
        this.cameraPermission = checkPermission(context, "android.permission.CAMERA");
        this.contactsPermission = checkPermission(context, "android.permission.READ_CONTACTS");
        this.locationPermission = checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public UserAttributes getEventTracker() {
        return this.eventTracker;
    }

    public String getCameraPermission() {
        return this.cameraPermission;
    }

    public String getContactsPermission() {
        return this.contactsPermission;
    }

    public String getLocationPermission() {
        return this.locationPermission;
    }

    public String getPushEnabled() {
        return this.pushEnabled;
    }

    public String getFingerprintState() {
        return this.fingerprintState;
    }

    public String getSdkSessionKey() {
        return this.sdkSessionKey;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getSessionCounter() {
        return this.orientationType;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getNetworkState() {
        return this.networkState;
    }

    public String getDeviceId() {
        return this.deviceId;
    }


    public long getCreationTime() {
        return this.creationTime;
    }

    /**
     * Returns null when neither simulate value is stored; otherwise a missing one counts as empty.
     * For example, promotions "12,34" and no goals give a JSON object with promotion_ids [12,34],
     * empty action_ids and mode "simulate", Base64-encoded. Every successful build also calls
     * AppContext.applyDebugMode, on each call rather than once.
     */
    public final String getSimulatedPowerMode() {
        String promotionIds = LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS");
        String goalIds = LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS");
        if (promotionIds == null && goalIds == null) {
            return null;
        } else {
            String simulatedMode = buildSimulatePowerMode(promotionIds == null ? "" : promotionIds, goalIds == null ? "" : goalIds);
            if (simulatedMode != null) {
                Logger.debug("====================== SIMULATE  MODE power mode ====================");
                AppContext.applyDebugMode(1739);

                return simulatedMode;
            }
            return null;
        }
    }

    public String getSessionIdValue() {
        return this.sessionId;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Any stored value, even an empty one, is returned; a lookup exception is logged and gives
     * null. An empty value counts as absent in setInstallationId, which uses TextUtils.isEmpty,
     * but replaces uid in the constructor, which only checks for null.
     */
    public final String getSimulatedDeviceId() {
        try {
            String simulatedId = LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_DEVICE_ID");

            if (simulatedId != null) {
                return simulatedId;
            }
        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }

        return null;
    }

    public String getSessionCount() {
        return this.sessionCount;
    }

    public String getTimezone() {
        return this.timezone;
    }

    /**
     * Seconds since creationTime minus sessionTimeOffset: created 120,000 ms ago with an offset of
     * 30 gives 120 − 30 = 90.0. It is 0.0 until creationTime is set, and goes negative if the
     * offset exceeds the elapsed time.
     */
    public double getSessionDuration() {
        return this.creationTime > 0L
                ? (double) (System.currentTimeMillis() - this.creationTime) / 1000.0
                - (double) this.sessionTimeOffset
                : 0.0;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Does nothing without an AppContext context. Each run starts a new sessionId and creationTime, so
     * getSessionDuration restarts from zero.
     */
    public void refreshState() {
        Context context = ViewUtils.getCurrentContext();
        if (context != null) {
            context = context.getApplicationContext();
            if(context != null) {
                this.creationTime = System.currentTimeMillis();
                this.sessionId = UUID.randomUUID().toString();
                // Cleared with each new session, so getSessionCounter reads 0 until
                // setOrientationType runs.
                this.orientationType = 0;
                this.locale = Locale.getDefault().toString();
                // Network and fingerprint state are refreshed only when their permission is held;
                // the other values are read unconditionally.
                this.checkNetworkPermission(context);
                this.checkFingerprintPermission(context);
                this.pushEnabled = this.checkNotificationsEnabled(context);
                this.timezone = TimeZone.getDefault().getID();
                this.updateOrientation();
                this.updatePermissionStates(context);
                this.updateAccessibilityState(context);
            }
        }
    }

    /**
     * True only with a session whose hasTrackActivityCallback returns true.
     */
    public boolean hasSession() {
        return session != null && session.hasTrackActivityCallback();
    }

    /**
     * Builds a new object from the current fields on each call; client_ts is epoch milliseconds,
     * which do not depend on the time zone. JSONObject.put with a null value removes the key, so
     * fields still null, such as appLabel without a context, are left out. If a put throws, the
     * object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("system_name", "Android");
            jsonObject.put("osid", osVersion);
            jsonObject.put("did", deviceModel);
            jsonObject.put("appvid", appVersion);
            jsonObject.put("appn", appLabel);
            jsonObject.put("dorien", orientationValue);
            jsonObject.put("locale", locale);
            jsonObject.put("sdk_ver", sdkVersion);
            jsonObject.put("session_id", sessionId);
            jsonObject.put("app_session_id", appSessionId);
            jsonObject.put("is_new_user", isNewUser);
            jsonObject.put("is_push_enabled", pushEnabled);
            jsonObject.put("user_creation_ts", "" + userCreationTs);
            jsonObject.put("api_ver", Theme.VERSION);
            // Sent as a string such as "90.0", recomputed at the moment of serialization.
            jsonObject.put("session_duration", String.valueOf(this.getSessionDuration()));
            jsonObject.put("network", this.networkState);
            jsonObject.put("timezone", this.timezone);
            jsonObject.put("bundle_id", this.bundleId);
            jsonObject.put("client_ts", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
            jsonObject.put("is_camera_enabled", this.cameraPermission);
            jsonObject.put("is_contacts_enabled", this.contactsPermission);
            jsonObject.put("is_location_enabled", this.locationPermission);
            jsonObject.put("installation_id", this.storedInstallationId);
            jsonObject.put("wmSDKOrg", this.appUserId);
            jsonObject.put("is_biometric_enabled", this.fingerprintState);
            if (!TextUtils.isEmpty(language)) {
                jsonObject.put("language", language);
            }
            // app_user_id is left out for empty ids and for ids starting with "default_".
            if (!TextUtils.isEmpty(installationId) && (!installationId.startsWith("default_"))) {
                jsonObject.put("app_user_id", installationId);
            }
        } catch (Exception exception) {
            Logger.e("parsing error. message: %s", exception.getMessage());
        }

        return jsonObject;
    }

    public void updateOrientation() {
        Context context = ViewUtils.getCurrentContext();
        if (context != null) {
            context = context.getApplicationContext();
            if (context != null) {
                // Landscape, square and undefined all map to "LSL".
                this.orientationValue = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? "PRT_REG"
                        : "LSL";
            }
        }
    }

    /**
     * Every event is logged, but only the configuration-change key registered in the constructor
     * updates the orientation; a null type throws and is only logged.
     */
    @Override
    public void onEvent(String type, Bundle extras) {
        try {
            Logger.e("onBroadcastEvent() called with key: %s", type );
            if (type.equals("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED")) {
                this.updateOrientation();
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Without a context, the previous state is returned unchanged.
     */
    public String refreshAccessibility() {
        Context context = ViewUtils.getCurrentContext();
        if (context != null) {
            context = context.getApplicationContext();
            if (context != null) {
                this.updateAccessibilityState(context);
            }
        }

        return this.accessibilityState;
    }

    /**
     * GRANTED gives "approved", DENIED gives "not_approved", and any other result or an exception
     * gives "unknown".
     */
    public final String checkPermission(Context context, String permission) {
        try {
            int permissionCheckResult = ContextCompat.checkSelfPermission(context, permission);
            if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
                return "approved";
            } else {
                if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
                    return "not_approved";
                } else {
                    return "unknown";
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
            return "unknown";
        }
    }

    // Builds a Base64-encoded JSON description of the simulated promotions and actions
    public final String buildSimulatePowerMode(String promotionsIds, String actionsIds) {
        // Ids are split on commas and parsed with Long.valueOf: "12,34" gives [12,34], and split
        // drops the trailing empty entry of "12,". Spaces as in "12, 34" or an empty entry as in
        // ",12" throw, and the catch below then returns null for the whole payload.
        try {
            JSONObject simulateObj = new JSONObject();

            JSONArray promotionsJsonArray = new JSONArray();
            if (!TextUtils.isEmpty(promotionsIds)) {
                String[] promotionsParsed = promotionsIds.split(",");
                Long[] promotionsInt = new Long[promotionsParsed.length];

                for (int index = 0; index < promotionsParsed.length; ++index) {
                    promotionsInt[index] = Long.valueOf(promotionsParsed[index]);
                    promotionsJsonArray.put(promotionsInt[index]);
                }
            }

            JSONArray actionsJsonArray = new JSONArray();
            if (!TextUtils.isEmpty(actionsIds)) {
                String[] actionsParsed = actionsIds.split(",");
                Long[] actionsInt = new Long[actionsParsed.length];

                for (int index = 0; index < actionsParsed.length; ++index) {
                    actionsInt[index] = Long.valueOf(actionsParsed[index]);
                    actionsJsonArray.put(actionsInt[index]);
                }
            }

            simulateObj.put("action_ids", actionsJsonArray);
            simulateObj.put("promotion_ids", promotionsJsonArray);
            simulateObj.put("mode", "simulate");

            String result = simulateObj.toString();
            try {
                // NO_WRAP leaves the result without line breaks. If UTF-8 were unsupported, the
                // plain JSON would be returned instead.
                result = Base64.encodeToString((result).getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }
            return result;
        } catch (Exception e) {
            Logger.e("parsing error. message: %s", e.getMessage());
            return null;
        }
    }

    public void setOrientationType(int value) {
        this.orientationType = value;
    }

    /**
     * The value is in seconds, because getSessionDuration subtracts it from a count of seconds.
     */
    public void addSessionTime(long value) {
        this.sessionTimeOffset += value;
    }

    /**
     * Also records the start time read by getSessionSeconds, so calling it again restarts that
     * count.
     */
    public void setSession(AppConfig value) {
        this.sessionStartTime = System.currentTimeMillis();
        this.session = value;
    }

    public void setSdkSessionKey(String s) {
        this.sdkSessionKey = s;
    }

    public AppConfig getSession() {
        return this.session;
    }

    /**
     * Returns "true" or "false" as strings for toJson, or "unknown" if the check throws.
     */
    public final String checkNotificationsEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()
                    ? "true"
                    : "false";
        } catch (Exception e) {
            Logger.i("failed to check if notifications enabled or disabled " +
                    e.getMessage());
            return "unknown";
        }
    }

    public void setLanguage(String lang) {
        this.language = lang;
    }

    public String getAppName() {
        return this.appLabel;
    }

    /**
     * Only service ids containing "TalkBackService" or "SelectToSpeakService" make it "enabled";
     * any other enabled service counts as "disabled". A null manager throws, which gives
     * "unknown".
     */
    public final void updateAccessibilityState(Context context) {
        try {
            AccessibilityManager manager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> accessibilityServices =
                    manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo service : accessibilityServices) {
                if (service.getId().contains("TalkBackService")
                        || service.getId().contains("SelectToSpeakService")) {
                    accessibilityState = "enabled";
                    return;
                }
            }

            accessibilityState = "disabled";
        } catch (Exception e) {
            Logger.i("failed to check if accessibility is on");
            accessibilityState = "unknown";
        }
    }

    /**
     * Stores the counter text and logs it together with the current sessionId.
     */
    public void setSessionCounter(String sessionCounter) {
        try {
            this.sessionCount = sessionCounter;
            Logger.debug("Current session count: " + this.sessionCount + ", Current session ID: "
                    + this.sessionId);
        } catch (Exception e) {
            Logger.i("failed to set Session counter " + e.getMessage());
        }

    }

    /** When the current view was entered, in seconds. */
    public int getViewStartTime() {
        return viewStartTime;
    }

    public void setViewStartTime(int seconds) {
        viewStartTime = seconds;
    }

    /** Whether the app's campaigns come in several languages. */
    public boolean getMultiLang() {
        return session != null && session.isMultiLanguageEnabled();
    }
}
