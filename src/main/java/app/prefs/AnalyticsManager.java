package app.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.overlay.AppInspector;
import app.overlay.ApiClient;
import app.overlay.AsyncExecutors;
import app.overlay.ElementFinder;
import app.overlay.ElementStateManager;
import app.overlay.EventBus;
import app.overlay.FlowManager;
import app.overlay.HttpCallback;
import app.overlay.Logger;
import app.overlay.OfflineEventStore;
import app.overlay.LanguageMapStore;
import app.overlay.ScreenTracker;
import app.overlay.SessionConfig;
import app.overlay.UserData;
import app.overlay.ViewUtils;
import app.overlay.ViewUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/** Responsible to send data analytics data to the backend */
public class AnalyticsManager implements ElementFinder.ObserverListener, EventBus.BroadcastListener {

    public static volatile AnalyticsManager instance;
    public static final Object lock = new Object();
    public final AtomicBoolean screenOn = new AtomicBoolean(false);
    public HashMap viewCounts;
    public String previousView, pendingView;
    public int sendRetries;
    public int viewsCount;
    public ApiClient api;
    public ScreenTracker viewTracker;
    public OfflineEventStore offlineEventStore;
    public boolean trackingEnabled = false;

    public AnalyticsManager() {
        initialize();
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps the common path lock-free, and
     * `instance` being volatile lets other threads see a fully constructed object.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the current singleton, off the EventBus, and builds a new one at once, so its
     * constructor runs initialize() again, including the EventBus registration.
     */
    public static void reset() {
        if (instance != null) {
            EventBus.getInstance().unregister(instance);
        }
        instance = null;
        getInstance();
    }

    /**
     * An empty or null position is never on screen, and any exception while building the current
     * path also yields false.
     */
    public boolean isOnScreen(String position) {
        try {
            if (!TextUtils.isEmpty(position)) {
                return position.equals(getCurrentView());
            }
        } catch (Exception e) {
            Logger.error("failed to check screen " + e.getMessage());
        }
        return false;
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //                                  Getters
    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public static OfflineEventStore getOfflineEventStore(AnalyticsManager MM) {
        // Returns null until loadDeviceInfo() has run, so every caller checks for null before
        // caching or reading events.
        return MM.offlineEventStore;
    }

    /**
     * Gets the ApiClient instance.
     *
     * @return ApiClient instance
     */
    public ApiClient getApi() {
        return api;
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //                                  Send sessions
    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * Enum represents the events types
     */
    public enum EventType {
        /**
         * These strings are the wire values. They go into the "type" field, are matched against
         * AppInspector's pending lists to suppress sending, and "users" is also appended to the
         * stats URL.
         */
        SESSION_STARTED("session_started"),
        SESSION_STOPPED("session_stopped"),
        APP_ENTERED_FG("app_entered_fg"),
        APP_ENTERED_BG("app_entered_bg"),
        PROMO_IMP("promo_imp"),
        PROMO_CLK("promo_clk"),
        STEP_IMP("step_imp"),
        STEP_CLK("step_clk"),
        GOAL("goal"),
        VIEW_TRANSITION("view_transition"),
        USERS("users"),
        OB_ITM_COMPLETED("ob_itm_completed");

        public final String value;

        EventType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Send user's info to backend.
     */
    public void sendUsersEvent(final HttpCallback callback) {
        // prepare data
        JSONObject userData = UserData.getInstance().toJson();
        try {
            // If attaching attributes yields null, nothing is sent and the callback is never
            // called.
            JSONObject userDataWithKeys = UserData.getInstance().getEventTracker().attachToJson(userData);
            if (userDataWithKeys != null) {
                // A type that appears in the pending lists is not sent. Here that means the
                // callback is not invoked either.
                List<String> statsList = app.overlay.AppInspector.getInstance().getPendingLists();

                // check if send stats to server is allowed
                if (!statsList.contains(EventType.USERS.getValue())) {
                    JSONObject finalUserDataWithKeys = userDataWithKeys;
                    SessionConfig.getLegacyConfig();
                    api.postStats(userDataWithKeys, api.getStatsUrl() + EventType.USERS.getValue(), new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject json, Map headers) {
                            Logger.info("\"users\" event was sent to server (atts: %s)", UserData.getInstance().getEventTracker().getAttributes());
                            if (callback != null) {
                                callback.onSuccess(json, headers);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject json, Error error) {
                            Logger.error("send \"users\" FAILED");
                            // A failed "users" payload is kept in the offline store when one
                            // exists, so a later sendStoredEvents() can post it again.
                            if (getOfflineEventStore(AnalyticsManager.this) != null) {
                                // cache to local disk
                                getOfflineEventStore(AnalyticsManager.this).addEvent(finalUserDataWithKeys);
                            }
                            if (callback != null) {
                                // The server's failure body is not forwarded; the wrapped callback
                                // always gets a null json.
                                callback.onFailure(null, error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Sends an event of the given type with optional extra data.
     */
    public void trackEvent(EventType type, JSONObject moreData) {
        sendEvent(type, moreData);
    }

    public boolean isInCurrentView(String viewClassName) {
        if (TextUtils.isEmpty(viewClassName)) {
            return false;
        }

        String current = viewTracker.buildPath();
        boolean b = viewClassName.equals(current);
        Logger.debug(" Eval : isInView() mCurrentView [ " + viewTracker.buildPath() + "] viewClassName [" + viewClassName + "] ==> isInCurrentView [" + b + "]");
        return b;
    }

    /**
     * Check if a throttled promo seen after the given timestamp.
     *
     * @param timestamp Timestamp to compare against.
     * @return Boolean
     */
    public boolean isPromoSeenAfter(long timestamp) {
        // The argument is passed as the second key of the stored-value lookup, and the stored
        // value is compared with it.
        Object savedTimestamp = LanguageMapStore.getInstance().getStoredUserValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", String.valueOf(timestamp));
        // The stored value must be a Long or null; any other stored type throws ClassCastException
        // here.
        Long seenTimestamp = savedTimestamp != null ? (Long) savedTimestamp : null;
        return seenTimestamp != null && seenTimestamp > timestamp;
    }

    /**
     * Check if a throttled promo seen before the given timestamp.
     *
     * @param timestamp Timestamp to compare against.
     * @return Boolean
     */
    public boolean isPromoSeen(String timestamp) {
        long now = System.currentTimeMillis();
        // Same lookup as isPromoSeenAfter, but true only when the stored value is earlier than
        // now.
        Object savedTimestamp = LanguageMapStore.getInstance().getStoredUserValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", timestamp);
        Long seenTimestamp = savedTimestamp != null ? (Long) savedTimestamp : null;
        return seenTimestamp != null && seenTimestamp < now;
    }

    /**
     * Gets the time the user have stayed in this view.
     *
     * @return View in duration
     */
    public int getViewDuration() {
        int viewInDurationSec;
        UserData userData = UserData.getInstance();
        // The cast applies to the current time before subtracting. For example, now 1000 s and
        // view start 940 s give 60. The value is only meaningful after updateTimeInView() has set
        // a start time.
        viewInDurationSec = (int) ViewUtils.currentTimeSeconds() - userData.getViewStartTime();
        return viewInDurationSec;
    }

    /**
     * Update when view was loaded
     */

    public void setCurrentView(String newViewName) {
        // isDifferent must be computed before setOverridePath() below, because it compares against
        // the override that is about to be replaced.
        try {
            // Check if view changed
            boolean isDifferent = (newViewName == null || !newViewName.equals(viewTracker.getOverridePath()));
            // When both the old and the new override are non-null, the screen is set on first,
            // which dispatches SCREEN_CHANGED if it was off. A differing name then sets it off
            // again below.
            if (newViewName != null && viewTracker.getOverridePath() != null) {
                // Switching from one set view to another counts as a screen change
                setScreenOn(true);
            }

            // Update the pending view to the previous
            pendingView = viewTracker.buildPath();
            // Update path using the new view name
            viewTracker.setOverridePath(newViewName);
            // Apply all pending transitions
            ElementStateManager.getInstance().applyPendingState(viewTracker.buildPath());

            // Change the screen state only if the view changed
            if (isDifferent) {
                // Clearing the override (null) marks the screen on. Setting a new, different name
                // marks it off.
                setScreenOn(newViewName != null ? false : true);
            }
            // pendingView was captured before the path changed, so sendViewTransition() can tell
            // whether the path really moved.
            sendViewTransition();

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public final void initialize() {
        // Also used by reinitialize(). It replaces the client, the counts and the tracker, and
        // resets previous view and counters.
        api = new ApiClient();
        viewCounts = new HashMap();

        viewTracker = new ScreenTracker();
        // The starting path counts as one visit, which is why hasSeenView() needs more than 1 for
        // the current view.
        countView(viewTracker.buildPath());

        previousView = "";
        viewsCount = 0;
        sendRetries = 0;

        // These two bus keys are handled in onBroadcast(). The listener is registered on every
        // initialize() call.
        EventBus.getInstance().register(this, "walkme.sdk.DATA_FETCHED", "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED");
    }

    /**
     * Keeps track of the number of times the user traveled to view v.
     *
     * @param view the view name
     */
    public final void countView(String view) {
        // A missing entry, or a stored count below 1, starts at 1; otherwise the count is
        // increased by one.
        Integer count = (Integer) viewCounts.get(view);
        if (count != null && count >= 1) {
            // If mCurrentView count exists increase by 1
            viewCounts.put(view, count + 1);
        } else {
            // Otherwise, put mCurrentView with a count of 1
            viewCounts.put(view, 1);
        }
    }

    public void loadDeviceInfo() {
        // Until this runs, the offline store is null: failed events are dropped and stored events
        // are not resent.
        int maxApiEvents = app.overlay.AppInspector.getInstance().getMaxApiImps();
        int maxStaticEvents = app.overlay.AppInspector.getInstance().getMaxStaticImps();
        int powerModeTapsLimit = app.overlay.AppInspector.getInstance().getPowerModeTapsLimit();
        offlineEventStore = new OfflineEventStore(maxApiEvents, maxStaticEvents, powerModeTapsLimit);
    }

    /**
     * Checks if the user has been to a certain view.
     *
     * @param view String View to be tested
     * @return boolean
     */
    public boolean hasSeenView(String view) {
        if (TextUtils.isEmpty(view)) {
            return false;
        }
        // The current view already has one visit counted by being on it. A second visit is needed
        // to count as "seen"; any other view needs one.
        boolean isCurrentView = view.equals(viewTracker.buildPath());

        if (viewCounts.get(view) == null) {
            return false;
        }

        Integer count = (Integer) viewCounts.get(view);

        if (count == null) {
            return false;
        }

        return isCurrentView ? (count > 1) : (count >= 1);
    }

    public void reinitialize() {
        initialize();
    }

    public void recreateViewTracker() {
        viewTracker = new ScreenTracker();
        countView(viewTracker.buildPath());
    }

    public void onAppEnteredBackground() {
        sendEvent(EventType.APP_ENTERED_BG, null);
    }

    public void onAppEnteredForeground() {
        sendEvent(EventType.APP_ENTERED_FG, null);
    }

    public static int getSendRetries(AnalyticsManager MM) {
        return MM.sendRetries;
    }

    public static int setSendRetries(AnalyticsManager MM, int val) {
        return MM.sendRetries = val;
    }

    public static int incrementSendRetries(AnalyticsManager MM) {
        // Post-increment: returns the value before incrementing.
        return MM.sendRetries++;
    }

    public static void sendEvents(AnalyticsManager MM, JSONArray array) {
        MM.postEvents(array);
    }

    public static void resendStoredEvents(AnalyticsManager MM) {
        MM.sendStoredEvents();
    }

    public final void sendStoredEvents() {
        // Stored batches are read and posted on a serial executor so reads of the store do not
        // overlap.
        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getOfflineEventStore(AnalyticsManager.this) != null) {
                        JSONArray events = getOfflineEventStore(AnalyticsManager.this).readEvents();
                        // post stored events to server
                        if (events != null) {
                            sendEvents(AnalyticsManager.this, events);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("failed to sendEventsStored " + e.getMessage());
                }
            }
        });
    }

    public void onSessionStarted() {
        // Reset before sending so SESSION_STARTED carries views_cnt 0.
        viewsCount = 0;
        sendEvent(EventType.SESSION_STARTED, null);
    }

    public void onSessionStopped() {
        sendEvent(EventType.SESSION_STOPPED, null);
    }

    /**
     * Sends view transition using ScreenTracker to generate the view transition dynamic path
     * <p>
     * It will not send the transition if the entry view and the current view are the same
     * </p>
     */
    public void updateViewTransition() {
        // The old path is saved into pendingView before refreshCurrentPath() changes it. Swapping
        // those two steps would make every transition look like a duplicate.
        try {
            // Update the pending view to the previous
            pendingView = viewTracker.buildPath();
            // Refresh the current path
            viewTracker.refreshCurrentPath();
            // Apply all pending transitions
            ElementStateManager.getInstance().applyPendingState(viewTracker.buildPath());
            sendViewTransition();
        } catch (Exception e) {
            Logger.error("===ERR sendViewTransition" + e.getMessage());
        }
    }


    /**
     * Sends view transition using ScreenTracker to generate the view transition dynamic path(Synchronised)
     * <p>
     * It will not send the transition if the entry view and the current view are the same
     * </p>
     */
    public final synchronized void sendViewTransition() {
        // Synchronized because several entry points set pendingView and then call this. It reads
        // pendingView, previousView and viewCounts together.
        try {
            // No view transition if entry view is same as the current view

            if (pendingView != null) {
                // An unchanged path sends nothing: no count, no event, and the time-in-view start
                // is kept.
                if (pendingView.equals(viewTracker.buildPath())) {
                    // No duplicate view transition
                    return;
                }
                // Update current / previous values
                previousView = pendingView;
            }

            // Update view count
            countView(viewTracker.buildPath());

            // Send the view transition
            sendEvent(EventType.VIEW_TRANSITION, null);
            // Runs after sendEvent(), so the event's view_duration is the time spent on the view
            // being left. The clock then restarts for the new view.
            updateTimeInView();
        } catch (Exception e) {
            Logger.error("===ERR sendViewTransitionDataToServer " + e.getMessage());
        }
    }

    public final void updateTimeInView() {
        try {
            int currentTime = (int) ViewUtils.currentTimeSeconds();
            UserData.getInstance().setViewStartTime(currentTime);
        } catch (Exception e) {
            Logger.error("===ERR updateTimeInView " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onRefresh() {
        // Records the current path as previous before the domain is removed. No transition event
        // is sent for the clearing.
        previousView = viewTracker.buildPath();
        viewTracker.setDomain(null);
    }

    @Override
    public void onSourceChanged(String domain) {
        // A null domain is ignored entirely. Otherwise the query part is stripped before it
        // becomes part of the path.
        if (domain != null) {
            String safeDomain = ViewUtils.encodeUrlWithoutQuery(domain);
            // Update the pending view to the previous
            pendingView = viewTracker.buildPath();
            // Update domain using the string passed
            viewTracker.setDomain(safeDomain);
            // Once a domain is loaded, the path includes it until setSessionFlag() changes this.
            viewTracker.setIncludeDomain(true);
            // Apply all pending transitions
            ElementStateManager.getInstance().applyPendingState(viewTracker.buildPath());
            sendViewTransition();
        }
    }

    @Override
    public void onDataReceived(HashMap listItem) {

    }

    /**
     * Sends view transition from list view / recycler view views
     * <p>
     * It will not send the transition if the entry view and the current view are the same
     * </p>
     *
     * @param position position in the list
     */
    public void sendListViewTransition(int position) {
        try {
            // The current activity is read before the path changes. The list or tab path is built
            // against it.
            Activity activity = app.overlay.AppInspector.getInstance().getCurrentActivity();

            // Update the pending view to the current
            pendingView = viewTracker.buildPath();
            // Update path using the list position
            viewTracker.setListPath(position, activity);
            // Send view transition
            sendViewTransition();
        } catch (Exception e) {
            Logger.error("===ERR sendListOrRecyclerViewTransition" + e.getMessage());
        }
    }

    /**
     * Sends a tabbed view transition using ScreenTracker to generate the view transition dynamic path
     * <p>
     * It will not send the transition if the entry view and the current view are the same
     * </p>
     *
     * @param tabPosition Tab index , 0 is root view
     */
    public void sendTabbedViewTransition(int tabPosition) {
        try {
            Activity activity = app.overlay.AppInspector.getInstance().getCurrentActivity();
            // Update the pending view to the current
            pendingView = viewTracker.buildPath();
            // Update path using the tab index
            viewTracker.setTabPath(tabPosition, activity);
            // Send view trantion
            sendViewTransition();
        } catch (Exception e) {
            Logger.error("===ERR sendTabbedViewTransition" + e.getMessage());
        }
    }

    /**
     * Check with the Backend API to see if the SDK is enabled.
     *
     * @param callback The callback that will be notified when the request
     *                 is finished.
     */
    public void fetchApps(final HttpCallback callback) {
        JSONObject user = UserData.getInstance().toJson();
        try {
            user.put("x-abbi-pmode", UserData.getInstance().getSimulatedPowerMode());
        } catch (Exception e) {
            Logger.error("failed to set x-abbi-pmode " + e.getMessage());
        }

        // Check if location earlier exist from previous call to /apps and do some locale related setups
        try {
            // Locations stored by an earlier failed /apps call are applied first, so this request
            // goes to the previously received server config.
            String storedLocations = LanguageMapStore.getInstance().getDbValue("APP_URL_REDIRECT_GDPR", "env");
            if (!TextUtils.isEmpty(storedLocations)) {
                ApiClient.applyServerConfig(new JSONObject(storedLocations));
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }

        api.get(user, api.getActiveApiUrl() + "apps", false, new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                Logger.error("getIsSDKEnabled FAILED");
                try {
                    if (json == null) {
                        // With no failure body, the caller is told of the failure. A body that
                        // has no "locations" is also reported as a failure.
                        callback.onFailure(json, error);
                    } else if (json.optJSONObject("locations") != null) {
                        // Locations are stored and applied, then the whole method runs again. The
                        // retry therefore reads the stored locations back at its start. Each
                        // failure that returns locations triggers another call.
                        JSONObject locations = json.optJSONObject("locations");
                        if (locations != null) {
                            LanguageMapStore.getInstance().putUserObject("APP_URL_REDIRECT_GDPR", "env", locations.toString());
                            ApiClient.applyServerConfig(locations);
                        }
                        // Retry with the received server locations
                        fetchApps(callback);
                    } else {
                        callback.onFailure(json, error);
                    }
                } catch (Exception e) {
                    Logger.error("getIsSDKEnabled FAILED " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                Logger.debug("getIsSDKEnabled Success");
                // These error codes are only logged; the caller still receives onSuccess with the
                // same json.
                String err = json.optString("err");
                if (err.equals("200814")) {
                    Logger.error("GUIDE_KIT | Error | Wrong platform - Pleas make sure you have created an iOS app on console");
                } else if (err.equals("090218")) {
                    Logger.error("GUIDE_KIT | Error | Application key not found");
                }
                callback.onSuccess(json, headers);
            }
        });
    }

    public void dispatchEvent(EventType eventType, JSONObject extras) {
        sendEvent(eventType, extras);
    }

    /**
     * Calls a server request to fetch user's promo.
     *
     * @param callback The callback to be called when the operation is finished.
     */
    public void fetchPromotions(final HttpCallback callback) {
        JSONObject user = UserData.getInstance().toJson();

        try {
            user.put("x-abbi-pmode", UserData.getInstance().getSimulatedPowerMode());
        } catch (Exception e) {
            Logger.error("failed to set x-abbi-pmode " + e.getMessage());
        }

        String url = api.getActiveApiUrl() + "promotions";

        // Self-hosted setups use a different endpoint name on the same base URL.
        if (api.isSelfHosted()) {
            url = api.getActiveApiUrl() + "promotionsSelfHosted";
        }

        Logger.debug("getPromotions Event-manager");
        api.get(user, url, false, new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                Logger.error("getPromotions FAILED Event-manager");
                callback.onFailure(json, error);
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                Logger.info("getPromotions Success Event-manager");
                callback.onSuccess(json, headers);
            }
        });
    }

    /**
     * Calls a server request to fetch promo from promotion_id + revision_id
     *
     * @param promotion_id id of the promotion
     * @param revision_id  revision of the promotion
     * @param callback     The callback to be called when the operation is finished.
     */
    public void fetchPromotion(String promotion_id, String revision_id, final HttpCallback callback) {
        JSONObject user = UserData.getInstance().toJson();

        try {
            user.put("revision_id", revision_id);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        api.get(user, api.getActiveApiUrl() + "promotions/" + promotion_id, false, new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                Logger.error("getPromotions FAILED");
                callback.onFailure(json, error);
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                Logger.debug("getPromotions Success");
                try {
                    // optString never returns null, so this branch always runs. Empty content
                    // makes the JSON parse throw, which is reported through onFailure.
                    String content = json.optString("content");
                    if (content != null) {
                        // The decoded bytes must be a UTF-8 JSON object.
                        String decoded = new String(Base64.decode(content.getBytes(Charset.defaultCharset()), Base64.DEFAULT), "UTF-8");
                        JSONObject content_json = new JSONObject(decoded);
                        // "-1" marks a missing revision or context id. The three optional objects
                        // below are copied only when the response has them.
                        content_json.put("revision_id", json.optString("revision_id", "-1"));
                        content_json.put("context_id", json.optString("context_id", "-1"));

                        JSONObject stepsFilter = json.optJSONObject("steps_filter");
                        if (stepsFilter != null) {
                            content_json.put("steps_filter", stepsFilter);
                        }

                        JSONObject startPoint = json.optJSONObject("start_point");
                        if (startPoint != null) {
                            content_json.put("start_point", startPoint);
                        }

                        JSONObject elements = json.optJSONObject("elements");
                        if (elements != null) {
                            content_json.put("elements", elements);
                        }
                        callback.onSuccess(content_json, headers);

                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    // Any decode or parse error reaches the caller with the raw response and a
                    // null error.
                    callback.onFailure(json, null);
                }
            }
        });
    }

    /**
     * Calls a server request to fetch the languages available for the app.
     *
     * @param user               User params
     * @param url                Where resources for this app reside
     * @param localizationStatic Flag passed on to the request
     * @param callback           The callback to be invoked when fetching finish
     */
    public void fetchAppLanguages(JSONObject user, String url, boolean localizationStatic, final HttpCallback callback) {
        api.get(user, url, localizationStatic, new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                Logger.error("getAppLanguages FAILED Event-manager");
                callback.onFailure(json, error);
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                Logger.info("getAppLanguages Success Event-manager");
                callback.onSuccess(json, headers);
            }
        });
    }

    /**
     * Calls a server request to fetch the translation of the text.
     *
     * @param callback The callback to be called when the operation is
     *                 finished.
     */
    public void fetchTranslations(String appLang, HttpCallback callback) {
        fetchAppLanguages(UserData.getInstance().toJson(), api.getActiveApiUrl() + "translations/" + appLang, false, callback);
    }

    /**
     * Sends an onboarding item completed event to the backend.
     */
    public void sendOnboardingItemCompleted(String confirmationElemId, String promoId, String trigger) {
        try {
            // set event data
            JSONObject eventData = new JSONObject();

            eventData.put("promotion_id", promoId);

            eventData.put("goal_id", confirmationElemId);
            eventData.put("trigger", trigger);

            Map<String, String> attrsToSend = UserData.getInstance().getEventTracker().getAttributes();
            JSONObject attrs = new JSONObject(attrsToSend);
            eventData.put("__attributes__", attrs);

            // send onboarding item event to server
            sendEvent(EventType.OB_ITM_COMPLETED, eventData);

        } catch (Exception e) {
            Logger.error("failed to send OB event " + e.getMessage());
        }
    }

    /**
     * Send a goal to the backend.
     *
     * @param goalId        A unique identifier for the goal.
     * @param goalAttrs     The goal attributes.
     * @param widgetExtra   Optional trigger of the goal.
     */
    public void sendGoal(String goalId, JSONObject goalAttrs, String widgetExtra) {
        try {
            // While the flow is finished, a simulated goal message goes out on the bus in addition
            // to the normal goal event.
            if (FlowManager.getInstance().isFinished()) {
                Bundle bundle = new Bundle();
                bundle.putString("goalName", goalId);
                EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE", bundle);
            }
            // set dictionary on new transmap
            if (goalAttrs == null) {
                goalAttrs = new JSONObject();
            }

            JSONObject goal = new JSONObject();
            goal.put("__attributes__", goalAttrs);
            goal.put("goal_id", goalId);
            if (widgetExtra != null) {
                goal.put("trigger", widgetExtra);
            }

            // Send all the user data plus the goal info
            JSONObject params = UserData.getInstance().toJson();
            // Goal keys overwrite user-data keys of the same name.
            Iterator<String> iterator = goal.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Treat attributes separately
                if (key.equals("__attributes__")) {
                    params.put("__attributes__", goal.optJSONObject("__attributes__"));
                } else {
                    // Every non-attribute goal value is sent as a string.
                    params.put(key, goal.optString(key, "-1"));
                }
            }

            sendEvent(EventType.GOAL, params);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Report and api error to server
     */
    public void sendErrorLog(Thread t, Throwable e) {
        JSONObject uD = UserData.getInstance().toJson();
        try {
            uD.put("thread", t);
            uD.put("log_type", "Error");
            uD.put("msg_type", e.getClass().getName());
            uD.put("msg_name", e.getMessage());
            uD.put("view_duration", getViewDuration());

            StringBuilder sB = new StringBuilder();
            // At most 20 stack frames are joined with "-->". Paths are cut to 128 characters
            // below.
            for (int i = 0; i < 20 && i < e.getStackTrace().length; i++) {
                sB.append(e.getStackTrace()[i]);
                sB.append("-->");
            }

            uD.put("msg_content", sB.toString());
            uD.put("cur_view", ViewUtils.truncate(viewTracker.buildPath(), 128));
            uD.put("prev_view", ViewUtils.truncate(previousView, 128));
        } catch (Exception err) {
            Logger.exception(err);
            Logger.error("==ERR Failed to send error log " + e.getLocalizedMessage());
        }

        // Posted even if building the payload threw part-way, so the log may hold only the fields
        // set before the exception.
        api.postStats(uD, api.getStatsUrl() + "logs", new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                Logger.error("sendErrorLog FAILED");
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                Logger.info("sendErrorLog Success");
            }
        });
    }

    /**
     * Send collected events to backend server.
     *
     * @param events events array as a JSONArray
     */
    public final void postEvents(final JSONArray events) {

        api.postStats(events, api.getStatsUrl() + "events", new HttpCallback() {
            @Override
            public void onFailure(JSONObject json, Error error) {
                // Retries only when the failure carries a body. Up to 5 retries are made after the
                // first attempt, and the counter is shared by all postEvents calls.
                if (json != null) {
                    // We might be able to score more luck with next time
                    if (getSendRetries(AnalyticsManager.this) < 5) {
                        incrementSendRetries(AnalyticsManager.this);
                        // try sending again
                        AnalyticsManager.sendEvents(AnalyticsManager.this, events);
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject json, Map headers) {
                // remove temp file
                if (getOfflineEventStore(AnalyticsManager.this) != null) {
                    // Success removes the oldest stored file, clears the retry count, and reads
                    // the store again. Stored batches are thus drained one per round trip until
                    // readEvents() returns null.
                    getOfflineEventStore(AnalyticsManager.this).deleteOldestFile();
                }
                // set send retries to zero
                AnalyticsManager.setSendRetries(AnalyticsManager.this, 0);
                // send events after remove oldest and set retries to zero
                AnalyticsManager.resendStoredEvents(AnalyticsManager.this);
            }
        });
    }

    /**
     * Send regular end-user event to server
     */
    public final void sendEvent(final EventType eventType, JSONObject extras) {

        // check feature list
        if (trackingEnabled && !app.overlay.AppInspector.getInstance().getPendingLists().contains(eventType.getValue())) {

            JSONObject data = UserData.getInstance().toJson();

            try {
                // The mode check order matters: started wins over finished, finished over
                // hasState, and "player" is the fallback. Events are built only when tracking is
                // enabled and the type is not in the pending lists.
                data.put("mode", FlowManager.getInstance().isStarted() ? "pm_preview" : FlowManager.getInstance().isFinished() ? "pm_simulate" : FlowManager.getInstance().hasState() ? "pm" : "player");
                data.put("type", eventType.getValue());
                data.put("to_view", ViewUtils.truncate(viewTracker.buildPath(), 128));
                data.put("from_view", ViewUtils.truncate(previousView, 128));
                data.put("views_cnt", viewsCount);
                data.put("view_duration", getViewDuration());
                data.put("offline", "0");
                data.put("multi_lang", UserData.getInstance().getMultiLang());
                if (extras != null) {
                    Iterator<String> iterator = extras.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Extras are applied last, so they overwrite any standard field of the
                        // same name.
                        data.put(key, extras.opt(key));
                    }
                }

            } catch (Exception e) {
                Logger.error(e.toString());
            }

            SessionConfig.getLegacyConfig();
            // After each tracked event is queued, a "users" event is also sent, whatever the
            // outcome of this post.
            api.postStats(data, api.getStatsUrl() + "events", new HttpCallback() {
                @Override
                public void onSuccess(JSONObject json, Map headers) {
                    Logger.info("\"%s\" event was sent to server", eventType.getValue());
                    // APP_ENTERED_BG flushes the offline store on both success and failure, before
                    // the app may be stopped.
                    if (eventType == EventType.APP_ENTERED_BG) {
                        if (getOfflineEventStore(AnalyticsManager.this) != null) {
                            getOfflineEventStore(AnalyticsManager.this).flushPending();
                        }
                    }

                }

                @Override
                public void onFailure(JSONObject json, Error error) {
                    Logger.error("Couldn't send \"%s\" event to server", eventType.getValue());
                    if (getOfflineEventStore(AnalyticsManager.this) != null) {
                        // The full payload is kept, including "offline" = "0", so a resend keeps
                        // the original fields.
                        getOfflineEventStore(AnalyticsManager.this).addEvent(data);
                        if (eventType == EventType.APP_ENTERED_BG) {
                            getOfflineEventStore(AnalyticsManager.this).flushPending();
                        }
                    }

                }
            });
            // Also send the users event
            sendUsersEvent(null);
        }
    }

    public void setSessionFlag(Boolean enableSession) {
        viewTracker.setIncludeDomain(enableSession);
    }

    public void setScreenOn(boolean screenOn) {
        // Only a real change succeeds. Repeated calls with the same value do nothing, and
        // SCREEN_CHANGED is dispatched only on the off-to-on change.
        if (this.screenOn.compareAndSet(!screenOn, screenOn)) {
            if (screenOn) {
                EventBus.getInstance().dispatchEvent("walkme.sdk.SCREEN_CHANGED", null);
            }
        }
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    @Override
    public void onEvent(String event, Bundle bundle) {
        switch (event) {
            // The element observer is added only once the JS bridge reports loaded. A data fetch
            // triggers a resend of stored events.
            case "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED":
                ElementFinder.getInstance().addObserver(this);
                break;
            case "walkme.sdk.DATA_FETCHED":
                sendStoredEvents();
                break;
        }
    }

    public String getCurrentView() {
        return viewTracker.buildPath();
    }
}
