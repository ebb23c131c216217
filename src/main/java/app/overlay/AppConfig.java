/*
 * Turns one JSON definition into typed settings that callers read through getters. The constructor
 * keeps the source object and calls parseApp at once. parseApp looks under "__ctx__" then "app",
 * and each parse method there fills its own fields from a sub-object. It then sets the top-level
 * enabled flag, languages, lists and the app type. Most parse steps catch their own exceptions and
 * log them, so one bad section leaves only its own fields at defaults. parseRuntimeConfig and
 * parseEventsToIgnore also pass settings on to AppInspector, and an app type of 11 sets
 * SessionConfig's debug mode.
 */
package app.overlay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig extends JSONObject {
    /**
     * The full definition given to the constructor, which may be null; languages and the enabled
     * flag are read from its top level.
     */
    public final JSONObject source;
    /**
     * The "__ctx__" sub-object of source, or null when source or that key is missing; parseLists
     * reads from it too.
     */
    public JSONObject context;
    public boolean enabled;

    /**
     * Starts empty and gets default keys only when there is no context; otherwise parseApp
     * replaces it with the context's "caps", which can be null.
     */
    public JSONObject caps       = new JSONObject();
    public JSONArray  actions    = new JSONArray();
    public JSONObject lists;
    /**
     * Holds GetterInfo objects; it is replaced only when every entry of "attributes" parses.
     */
    public ArrayList  attributes = new ArrayList();
    /**
     * Holds one ContentData per non-empty string in "capture_config.ignored_views", appended in
     * array order.
     */
    public ArrayList  ignoredViews = new ArrayList();
    public JSONObject elements = new JSONObject();

    public String passwordVersion = "1";  // default 1
    /**
     * In milliseconds; parsePowerMode converts the configured seconds.
     */
    public int powerModeInterval = 5000;
    public int powerModeTaps = 5;

    /**
     * Stays 0 unless a "maybe_frequency" section with a non-"random" type supplies an interval.
     */
    public int frequencyInterval;
    public String frequencyType;
    /**
     * Defaults come from parseOfflineMode, not from these declarations.
     */
    public int offlineDays, offlineFiles, offlineRecords;
    public boolean accessibilityEnabled = false;
    public boolean requestAccessibilityFocus = false;
    public boolean customBalloonEnabled = false;
    public boolean globalStorageEnabled  = false;
    public JSONObject langNames;
    public JSONObject locales;
    public boolean disablePromoCaching = false;
    public boolean useLocationOnScreen = false;
    
    /**
     * Both percentages are 20 unless "runtime_config.window_min_percents" overrides them.
     */
    public int minWidthPercent = 20;
    public int minHeightPercent = 20;
    
    // Competitive library prefixes
    public String[] competitiveLibraryPrefixes = null;
    public String screenshotMode = "off";
    public boolean accountApprovalEnabled = false;
    public boolean multiLanguageEnabled = false;
    /**
     * Stays null if the "fe_flags" step throws; parseFeatureFlags hands ScreenRules whatever
     * optJSONObject returns, null included.
     */
    public ScreenRules featureFlags = null;
    public long fetchInterval = 1800;
    public boolean updateSwtFootprintOnFirstUiStep = true;
    public boolean ctaManagerStorageEnabled = true;
    /**
     * Becomes true only when "runtime_config.events" exists, since a missing "enabled" inside it
     * defaults to true.
     */
    public boolean eventsEnabled = false;

    /**
     * All parsing happens here, so the fields are complete once construction returns; a null
     * config gives default caps and enabled false.
     */
    public AppConfig(JSONObject config) {
        this.source = config;
        parseApp();
    }

    /**
     * Builds featureFlags from the "fe_flags" object; any exception is swallowed and leaves
     * featureFlags unchanged.
     */
    public final void parseFeatureFlags(JSONObject root) {
        try {
            JSONObject flags = root.optJSONObject("fe_flags");
            featureFlags = new ScreenRules(flags);
        } catch (Exception e) {
        }
    }

    public long getFetchInterval() {
      return fetchInterval;
    }

    /**
     * Changes globalStorageEnabled only when "global_storage" is present; a missing "enabled"
     * inside it gives false.
     */
    public final void parseGlobalStorage(JSONObject root) {
        try {
            JSONObject config = root.optJSONObject("global_storage");
            if (config != null) {
                globalStorageEnabled = config.optBoolean("enabled", false);
            }
        } catch (Exception e) {
            Logger.i("parseCustomBalloon failed");
        }
    }

    public ArrayList getIgnoredViews() {
        return ignoredViews;
    }

    public boolean isGlobalStorageEnabled() {
        return globalStorageEnabled;
    }

    public JSONObject getLists() {
        return lists;
    }

    public boolean isCustomBalloonEnabled() {
        return customBalloonEnabled;
    }

    public boolean isRequestAccessibilityFocus() {
        return requestAccessibilityFocus;
    }

    public int getFrequencyInterval() {
        return frequencyInterval;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public int getOfflineRecords() { return offlineRecords; }

    public int getOfflineDays() {
        return offlineDays;
    }

    public int getOfflineFiles() {
        return offlineFiles;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public int getPowerModeInterval() {
        return powerModeInterval;
    }

    public int getPowerModeTaps() {
        return powerModeTaps;
    }

    /**
     * Leaves all three power mode fields alone when "power_mode" is absent.
     */
    public final void parsePowerMode(JSONObject root) {
        JSONObject powerMode = root.optJSONObject("power_mode");
        if (powerMode != null) {
            int val = powerMode.optInt("interval", -1);
            // A positive interval counts as seconds: 3 becomes 3000 ms. Zero, a negative value or
            // a missing key gives 5000.
            powerModeInterval = val > 0 ? val * 1000 : 5000;
            powerModeTaps = powerMode.optInt("num_of_taps", 5);
            passwordVersion = powerMode.optString("password_version", "1");
        }
    }

    /**
     * Reads nothing when "runtime_config" is missing. A throw partway through keeps the fields set
     * before it and is logged.
     */
    public final void parseRuntimeConfig(JSONObject root) {
        try {

            JSONObject runtimeConfig = root.optJSONObject("runtime_config");
            if (runtimeConfig != null) {
                fetchInterval = runtimeConfig.optLong("fetch_interval", 1800);

                ctaManagerStorageEnabled = runtimeConfig.optBoolean("cta_manager_storage_enabled", true);
                updateSwtFootprintOnFirstUiStep = runtimeConfig.optBoolean("update_swt_footprint_on_first_ui_step", true);

                JSONObject events = runtimeConfig.optJSONObject("events");
                if (events != null) {
                    eventsEnabled = events.optBoolean("enabled", true);
                }

                JSONObject errorHandling = runtimeConfig.optJSONObject("error_handling");
                // The crash handler goes in unless "error_handling" exists and sets "enabled" to
                // false, so an absent section still installs it.
                if (errorHandling == null || errorHandling.optBoolean("enabled", true)) {
                    AppInspector.getInstance().installCrashHandler();
                }

                // Runs before the window and prefix settings; its own catch keeps a failure there
                // from skipping them.
                parseEventsToIgnore(runtimeConfig);
                
                // Parse window minimum percentage configuration
                JSONObject percents = runtimeConfig.optJSONObject("window_min_percents");
                if (percents != null) {
                    minWidthPercent = percents.optInt("width", 20);
                    minHeightPercent = percents.optInt("height", 20);
                }
                
                // Parse competitive library prefixes
                org.json.JSONArray libPrefixes = runtimeConfig.optJSONArray("competitive_libraries_prefix");
                // An empty or missing array keeps the previous value (null by default) instead of
                // an empty array.
                if (libPrefixes != null && libPrefixes.length() > 0) {
                    competitiveLibraryPrefixes = new String[libPrefixes.length()];
                    for (int i = 0; i < libPrefixes.length(); i++) {
                        competitiveLibraryPrefixes[i] = libPrefixes.getString(i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public JSONObject getLocales() {
        return locales;
    }

    public JSONObject getLangNames() {
        return langNames;
    }

    public String getPasswordVersion() {
        return passwordVersion;
    }

    public String getScreenshotMode() {
        return screenshotMode;
    }

    /**
     * The order matters: parseAccountSettings must set multiLanguageEnabled before parseLanguages
     * runs after the app block. Any exception stops the rest of the sequence and is logged once.
     */
    public final void parseApp() {
        try {
            context = source != null
                    ? source.optJSONObject("__ctx__")
                    : null;

            // 10 is the default type, used when there is no "app" object or it has no "type"; only
            // 11 changes anything in applyAppType.
            int appType = 10;
            if (context != null) {
                caps = context.optJSONObject("caps");
                JSONObject app = context.optJSONObject("app");

                if (app != null) {
                    // optJSONArray and optJSONObject return null for missing keys, so actions and
                    // elements can end up null.
                    this.actions  = app.optJSONArray("actions");
                    elements = app.optJSONObject("elements");
                    appType = app.optInt("type", 10);

                    parseAttributes(app);
                    parseCaptureConfig(app);
                    parsePowerMode(app);
                    parseRuntimeConfig(app);
                    parseOfflineMode(app);
                    parseAccessibility(app);
                    parseCustomBalloon(app);
                    parseGlobalStorage(app);
                    parseMaybeFrequency(app);
                    parseAccountSettings(app);
                    parseFeatureFlags(app);
                    app.optJSONObject("monitoring");
                    app.optBoolean("capture_swt");
                    screenshotMode = app.optString("screenshotMode", "off");
                    disablePromoCaching = app.optBoolean("disable_promo_caching", false);
                    useLocationOnScreen = app.optBoolean("use_location_on_screen", false);
                }
            } else {
                // Default caps when no context is given
                caps
                        .put("imps_delta", 30000)
                        .put("max_session_imps", 10);
            }

            // Read from the top level of source, not from "__ctx__".
            this.enabled = source != null && source.optBoolean("enabled", false);

            parseLanguages();
            parseLists();
            applyAppType(appType);
        }
        catch (Exception e) {
            Logger.i("=== ERR Failed parse app def model");
        }
    }

    public boolean isCtaManagerStorageEnabled() {
        return ctaManagerStorageEnabled;
    }

    public final void parseLists() {
        if (context != null) {
            this.lists = context.optJSONObject("lists");
        }
    }

    public final void parseLanguages() {
        try {
            if (source != null && multiLanguageEnabled) {
                final JSONObject dataJson = source.optJSONObject("languages");
                if (dataJson != null) {
                    langNames = dataJson.optJSONObject("lang_name");
                    locales = dataJson.optJSONObject("locales");
                }
            }
        } catch (Exception e) {
            Logger.i("failed to parse MultiLangData" + e.getMessage());
        }
    }

    /**
     * Returns true on the first action whose "name" is exactly "track_activity_callback". A
     * non-object entry throws; the exception is logged and the result is false.
     */
    public boolean hasTrackActivityCallback() {
        try {
            if (actions != null && actions.length() > 0) {
                for (int i = 0; i < actions.length(); ++i) {
                    String name = actions.getJSONObject(i).optString("name");
                    if (!TextUtils.isEmpty(name) && name.equals("track_activity_callback"))
                        return true;
                }
            }
        } catch (Exception e) { Logger.i(e.getMessage()); }

        return false;
    }

    /**
     * Only type 11 has an effect, turning on SessionConfig debug mode; any other value does
     * nothing.
     */
    public final void applyAppType(int appType) {
        switch (appType) {
            case 11:
                SessionConfig.setDebugMode(true);
                break;
        }
    }

    /**
     * Both flags change only when "accessibility" is present, and each missing key inside it gives
     * false.
     */
    public final void parseAccessibility(JSONObject root) {
        try {
            JSONObject accessibility = root.optJSONObject("accessibility");
            if (accessibility != null) {
                accessibilityEnabled = accessibility.optBoolean("enabled", false);
                requestAccessibilityFocus = accessibility.optBoolean("requestAccessibilityFocus", false);
            }
        } catch (Exception e) {
            Logger.i("parseAccessibility failed");
        }
    }

    public JSONArray getActions()  {
        return actions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * optBoolean without a default gives false for missing keys. multiLanguageEnabled set here
     * decides whether parseLanguages reads anything.
     */
    public final void parseAccountSettings(JSONObject root) {
        try {
            JSONObject config = root.optJSONObject("account_settings");
            if (config != null) {
                accountApprovalEnabled = config.optBoolean("account_approval_enabled");
                multiLanguageEnabled = config.optBoolean("multi_language_enabled");
            }
        } catch (Exception e) {
            Logger.i("parseMaybeFrequency failed " + e.getMessage());
        }
    }

    public boolean isAccountApprovalEnabled() {
        return accountApprovalEnabled;
    }

    public boolean isMultiLanguageEnabled() {
        return multiLanguageEnabled;
    }

    public ArrayList getAttributes() {
        return attributes;
    }

    /**
     * All-or-nothing: the new list is assigned only after every entry parses. A missing
     * "attributes" array or a bad entry throws, and the exception is swallowed silently, so the
     * earlier list stays.
     */
    public final void parseAttributes(JSONObject root) {
        try {
            ArrayList parsed = new ArrayList();
            JSONArray attrJson = root.optJSONArray("attributes");
            for (int i = 0; i < attrJson.length(); i++) {
                final JSONObject attrGetterJson = attrJson.getJSONObject(i);
                parsed.add(new GetterInfo(attrGetterJson));
            }
            attributes = parsed;
        } catch (Exception e) { }
    }

    public JSONObject getCaps() {
        return caps;
    }

    /**
     * Each array element is a string that holds a JSON object and is parsed on its own. An error
     * partway through keeps the views already appended.
     */
    public final void parseCaptureConfig(JSONObject root) {
        try {

            JSONObject captureConfig = root.optJSONObject("capture_config");
            if (captureConfig != null) {
                JSONArray ignored = captureConfig.optJSONArray("ignored_views");
                if (ignored != null) {
                    for (int i = 0; i < ignored.length(); ++i) {
                        String classDef = ignored.getString(i);
                        if (!TextUtils.isEmpty(classDef)) {
                            ContentData element = new ContentData(new JSONObject(classDef));
                            ignoredViews.add(element);
                        }
                    }
                }
            }
        } catch (Exception e) {  }
    }

    public final void parseCustomBalloon(JSONObject root) {
        try {
            JSONObject result = root.optJSONObject("custom_balloon");
            if (result != null) {
                customBalloonEnabled = result.optBoolean("enabled", false);
            }
        } catch (Exception e) {
            Logger.i("parseCustomBalloon failed");
        }
    }

    public String[] getCompetitiveLibraryPrefixes() {
        return competitiveLibraryPrefixes;
    }

    public JSONObject getElements() {
        return elements;
    }

    /**
     * The filter names go to AppInspector in one call, and only when the array is non-empty. If
     * any element throws, nothing is sent and the error is logged.
     */
    public final void parseEventsToIgnore(JSONObject root) {
        List<String> pendingFilters = new ArrayList<>();

        try {

            JSONArray filteredEventsJson = root.optJSONArray("filtered_sdk_events");
            if (filteredEventsJson != null && filteredEventsJson.length() > 0) {
                for (int i = 0; i < filteredEventsJson.length(); i++) {
                    pendingFilters.add(filteredEventsJson.getString(i));
                }
                AppInspector.getInstance().addPendingLists(pendingFilters);
            }

        } catch (Exception e) {
            Logger.i("parseEventsToIgnore failed " + e.getMessage());
        }

    }

    public ScreenRules getFeatureFlags() {
        return featureFlags;
    }

    public boolean isDisablePromoCaching() {
        return disablePromoCaching;
    }

    public boolean isUpdateSwtFootprintOnFirstUiStep() {
        return updateSwtFootprintOnFirstUiStep;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public boolean isUseLocationOnScreen() {
        return useLocationOnScreen;
    }

    public int getMinHeightPercent() {
        return minHeightPercent;
    }

    public int getMinWidthPercent() {
        return minWidthPercent;
    }

    /**
     * A missing section gives 5 days, 1000 files and 10 records. A present section uses 0 for any
     * key it lacks, not those defaults.
     */
    public final void parseOfflineMode(JSONObject root) {
        JSONObject offlineMode = root.optJSONObject("offline_mode");
        if (offlineMode == null) {
            offlineDays = 5;
            offlineFiles = 1000;
            offlineRecords = 10;
        } else {
            offlineDays = offlineMode.optInt("num_of_days");
            offlineFiles = offlineMode.optInt("num_of_files");
            offlineRecords = offlineMode.optInt("num_of_records");
        }
    }
    /**
     * optString returns "" for a missing "type", so the equals check never sees null.
     */
    public final void parseMaybeFrequency(JSONObject root) {
        try {
            JSONObject result = root.optJSONObject("maybe_frequency");
            if (result != null) {
                frequencyType = result.optString("type");
                // For "random" the interval is not read and frequencyInterval keeps its earlier
                // value, 0 by default.
                if (!frequencyType.equals("random")) {
                    frequencyInterval = result.optInt("interval");
                }
            }
        } catch (Exception e) {
            Logger.i("parseMaybeFrequency failed " + e.getMessage());
        }
    }

}
