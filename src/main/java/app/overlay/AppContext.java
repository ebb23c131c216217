/*
 * Serves as the static entry point that starts, configures, restarts and stops the SDK, and routes
 * host calls onto the SDK serial queue through runOnSdkThread. initialize reads managed app
 * restrictions, then startWithAppKey marks the SDK started and registers a data-fetched listener.
 * fetchAppData requests the app definition, and applyAppDefinition either starts AppInspector and
 * persists the definition or, when the config is disabled, unregisters the lifecycle observer. The
 * started and stopped flags gate most public calls. A campaign requested before promotions are
 * active is parked in campaignKey and deepLink, then replayed when the data-fetched event arrives.
 */
package app.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.model.PromotionSettings;
import app.prefs.AnalyticsManager;
import survey.SurveyRequest;

public abstract class AppContext {
    /**
     * Set by startWithAppKey and cleared only by stopSdk. initialize returns early while this is
     * true and stopped is false. restartSdk and stopSdk do nothing while it is false.
     */
    public static boolean started = false;

    /**
     * Set by stopSdk and cleared at the end of the initialize task. Most host-facing setters and
     * restartSdk check it, so their calls are dropped after a stop.
     */
    public static boolean stopped = false;

    /**
     * Volatile so that the unlocked first read in getApplicationInstance sees a value written by
     * another thread.
     */
    public static volatile Application application;
    /**
     * Created by initialize only when null, so restarts reuse it. applyAppDefinition unregisters
     * it and sets it to null when the config is disabled, so the next initialize builds a new one.
     */
    public static ActivityLifecycleObserver lifecycleCallbacks;
    /**
     * Written by setAppKey, which only showCampaignById calls. applyAppDefinition reads it to
     * trigger a promo once the SDK is enabled. The appKey parameters of the start methods shadow
     * this field and do not set it.
     */
    public static String appKey;

    /**
     * Together with deepLink, holds a pending campaign request. triggerCampaign sets both while
     * promotions are not active, and the data-fetched listener clears both after replaying the
     * request.
     */
    public static String campaignKey;
    public static String deepLink;

    /**
     * Monitor for the lazy Application lookup in getApplicationInstance.
     */
    public static final Object lock = new Object();

    /**
     * Kept so that a repeated start can unregister the previous listener before it registers a new
     * one.
     */
    public static EventBus.BroadcastListener broadcastReceiver;

    public static boolean setStopped(boolean value) {
        AppContext.stopped = value;
        return value;
    }

    public static boolean isStopped() {
        return stopped;
    }

    /**
     * Delegates to startWithAppKey. It is called at the end of the initialize task, after the
     * restrictions check.
     */
    public static void startSdk(String appKey, Application application) {
        startWithAppKey(appKey, application);
    }

    /**
     * Sets started and stores the Application, but leaves stopped unchanged; the initialize task
     * clears stopped afterwards.
     */
    public static void startWithAppKey(String appKey, Application application) {
        started = true;
        AppContext.application = application;
        // the start message is built but never logged
        new StringBuilder().append("NIMBO_SDK | Started with SDK (v").append(UserData.getInstance().getSdkVersion())
                .append(") with app ").append(UserData.getInstance().getAppName()).append(" (v")
                .append(UserData.getInstance().getAppVersion()).append(") with app key ").append(appKey);
        if (broadcastReceiver != null) {
            EventBus.getInstance().unregister(broadcastReceiver);
        }
        // When the data-fetched event arrives and a campaign key is parked, the listener replays
        // that campaign and then clears the key and link, so the request is handled once. With no
        // parked key, the event is ignored.
        broadcastReceiver = new EventBus.BroadcastListener() {
            @Override
            public void onEvent(String eventType, Bundle data) {
                try {
                    if (eventType.equals("walkme.sdk.DATA_FETCHED") && getCampaignKey() != null) {
                        triggerCampaignByKey(getCampaignKey(), getDeepLink());
                        setCampaignKey(null);
                        setDeepLink(null);
                    }
                } catch (Exception e) {
                    Logger.warn("error handle broadcast Event " + e);
                }
            }
        };
        EventBus.getInstance().register(broadcastReceiver, "walkme.sdk.DATA_FETCHED");
    }

    /**
     * The lifecycle observer is created before any guard, so it exists even when the call returns
     * early. The call then returns if the SDK is already running, or if either credential is
     * empty. Example: after stopSdk, started is false, so a new initialize proceeds.
     */
    public static void initialize(final String appKey, final String appCode, final Application application) {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifecycleObserver(application);
        }

        if (started && !stopped) {
            return;
        }

        if (appKey.isEmpty() || appCode.isEmpty()) {
            return;
        }
        SessionConfig.setCredentials(appKey, appCode);
        AsyncExecutors.flushSerialQueue();

        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    // Managed-configuration restrictions can disable the SDK. When wmSDKDisabled
                    // is true, the task returns before startSdk, refreshData and setStopped run. A
                    // non-empty wmSDKOrg value is stored both as a user attribute and as the app
                    // user id.
                    RestrictionsManager rm = (RestrictionsManager)
                            application.getApplicationContext().getSystemService(Context.RESTRICTIONS_SERVICE);
                    Bundle restrictionsBundle = rm.getApplicationRestrictions();

                    if (restrictionsBundle.getBoolean("wmSDKDisabled", false)) {
                        return;
                    }
                    String org = restrictionsBundle.getString("wmSDKOrg", null);
                    if (!TextUtils.isEmpty(org)) {
                        setUserAttribute("wmSDKOrg", org);
                        UserData.getInstance().setAppUserId(org);
                    }

                } catch (Exception e) {
                    // A failure while reading restrictions is only logged, and the start continues
                    // below.
                    Logger.warn(e.getMessage());
                }
                // Start order: mark started and register the listener, request app data, then
                // clear stopped so that stopped-checked host calls are accepted again.
                startSdk(appKey, application);
                refreshData();
                setStopped(false);
            }
        });
    }

    /**
     * The activity is restored in AppInspector on the serial queue before initialize runs.
     * initialize then queues its own start task behind this one.
     */
    public static void startSdkFromActivity(String appKey, String appCode, final Activity activity) {
        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {
                AppInspector.getInstance().restoreActivity(activity);
                initialize(appKey, appCode, activity.getApplication());
            }
        });
    }

    /**
     * Runs on the serial queue and is skipped once the SDK is stopped, like the other host setters
     * that check isStopped.
     */
    public static void setExternalUiListener(final AppContext.AdViewHandler externalUiListener) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                Logger.info("NIMBO_SDK | External UI Listener was set");
                AppInspector.getInstance().setExternalDelegate(externalUiListener);
            }
        });
    }

    /**
     * Treats null and empty as the same language. Example: current null and new "" cause no
     * restart; current "en" and new "fr" store "fr" in UserData and LanguageMapStore, then request
     * a restart.
     */
    public static void setLanguage(final String language){
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                Logger.info("NIMBO_SDK | setLanguage : " + language);
                String prevLanguage = UserData.getInstance().getLanguage();
                if ((TextUtils.isEmpty(language) && TextUtils.isEmpty(prevLanguage)) ||  ( prevLanguage != null && prevLanguage.equals(language))){
                    Logger.debug("setLanguage was called with the same language " + language);
                    return;
                }
                UserData.getInstance().setLanguage(language);
                LanguageMapStore.getInstance().putWalkMeValue("language",language);
                // Passing false skips the 30-second session check, so this restart waits only for
                // there to be no active, unfinished flow.
                restartSdk(false);
            }
        });
    }

    public static void setEventsFilter(final List eventsFilter){
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                Logger.info("NIMBO_SDK | setEventsFilter : " + eventsFilter);
                AppInspector.getInstance().addPendingLists(eventsFilter);
            }
        });
    }

    /**
     * Does nothing unless the SDK has started. While FlowManager has state, the teardown is
     * skipped rather than deferred. The teardown runs on the caller's thread, not on the serial
     * queue.
     */
    public static void stopSdk() {
        if (!started) {
            return;
        }

        try {
            if (!FlowManager.getInstance().hasState()) {

                AnalyticsManager.getInstance().onSessionStopped();
                // The network executor is shut down here; fetchAppData calls
                // resetExecutorIfShutdown before its next fetch.
                AsyncExecutors.shutdownNetworkExecutor();

                CampaignManager.getInstance().destroyAllCampaigns();
                CampaignManager.getInstance().cancelDecideTask();
                PromoManager.getInstance().reset();

                FlowManager.getInstance().reset();
                ElementStateManager.destroy();
                PromotionTracker.getInstance().resetImpressionState();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.setDelegate(null);
                }
                AttributeEvaluator.shutdown();
                UserData.clearInstance();
                AppInspector.getInstance().reset();
                SessionConfig.reset();
                // From here on, stopped-checked setters drop their calls, logging is off, and
                // started is cleared last so that a later initialize can proceed.
                stopped = true;
                Logger.enabled = false;

                LanguageMapStore.reset();
                started = false;
            }
        } catch (Exception e) {
            Logger.warn("NIMBO_SDK | Failed to stop SDK "+e.getMessage());
        }
    }

    /**
     * Ignored when stopped or when never started. In the queued task, an immediate restart needs
     * at least 30 session seconds, and any restart needs no flow state or a finished flow.
     * Example: immediate=true at 12 seconds does nothing, while immediate=false with no flow
     * resets the state and refetches.
     */
    public static void restartSdk(boolean immediate) {
        if (stopped || !started) {
            return;
        }
        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UserData.getInstance().getSessionSeconds() >= 30 || !immediate) {
                        if (!FlowManager.getInstance().hasState() || FlowManager.getInstance().isFinished()) {

                            CampaignManager.getInstance().cancelDecideTask();
                            PromotionTracker.getInstance().stopSampling();
                            AppInspector.getInstance().stopCampaignTracker();
                            AppInspector.getInstance().stopLifecycleTracker();
                            LanguageMap.reset();
                            UserData.resetInstance();
                            AnalyticsManager.reset();
                            AttributeEvaluator.reset();
                            PromoManager.getInstance().reset();
                            FlowManager.getInstance().reset();
                            if(SessionConfig.isDebugMode()) {
                                ElementFinder.getInstance().resetWebViewState();
                            }
                            ElementStateManager.recreate();
                            AppInspector.getInstance().setActivityRefs(null);
                            // Data is refetched only after the per-session singletons above are
                            // reset, so the new definition lands on fresh state.
                            refreshData();
                            PromotionTracker.getInstance().resetImpressionState();
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("failed to restart nimbo " + e.getMessage());
                }
            }
        });
    }

    /**
     * Does not check stopped, so the id still reaches UserData after stopSdk.
     */
    public static void setUserId(final String userId) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("NIMBO_SDK | User ID was set to: " + userId);
                UserData.getInstance().setInstallationId(userId);
            }
        });
    }

    public static void setScreenId(final String screenId) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                // Parentheses become square brackets, so "Home(tab)" is sent as "Home[tab]". A
                // null id passes through as null.
                String screen = screenId != null ? screenId.replace("(", "[").replace(")", "]") : null;
                Logger.info("NIMBO_SDK | setScreenID : " + screen);
                AnalyticsManager.getInstance().setCurrentView(screen);
            }
        });
    }

    public static void setUserAttribute(final String key, final Object attr) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("NIMBO_SDK | User attribute was set\n" + "Key = " + key + "\nValue = " + ((attr != null) ? attr.toString() : "null"));
                UserData.getInstance().getEventTracker().setAttribute(key, attr);
            }
        });
    }

    public static void setUserAttributes(final Map attributes) {
        runOnSdkThread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    Logger.info("NIMBO_SDK | User attributes were set\n" + "Attributes = " + ((attributes != null) ? attributes.toString() : "null"));
                } catch (Exception e) {

                }
                if (attributes != null) {
                    UserData.getInstance().getEventTracker().setAttributes(attributes);
                }
            }
        });
    }

    /**
     * Puts the value straight into the map returned by getAttributes(), instead of going through
     * setAttribute as setUserAttribute does.
     */
    public static void setPrivateUserAttribute(final String key, final Object attr) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                UserData.getInstance().getEventTracker().getAttributes().put(key, attr);
            }
        });
    }

    /**
     * Queues one task per key. A null map or a non-String key throws, and the exception is caught
     * and logged; tasks already queued for earlier keys still run.
     */
    public static void setPrivateUserAttributes(final Map attributes) {
        try {
            for (Object key : attributes.keySet()) {
                setPrivateUserAttribute((String) key, attributes.get(key));
            }
        } catch (Exception e) {
            Logger.warn("Failed to setPrivateUserAttributes  , err " + e.getLocalizedMessage());
        }

    }

    public static void trackEvent(final String name, final Map params, final String url) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                if (name != null && !name.isEmpty()) {
                    Logger.info("NIMBO_SDK | Send tracked event with name: " + name);
                    // A null params map is replaced with an empty HashMap before the event is
                    // tracked.
                    AttributeEvaluator.getInstance().trackEvent(name, (params == null) ? new HashMap() : params, url);
                } else {
                    Logger.info("NIMBO_SDK | Error | Can't send empty tracked event");
                }
            }
        });
    }


    /**
     * The stopped check happens here, before queuing; triggerCampaign itself does not check it.
     */
    public static void showCampaign(String campaignKey) {
        if (stopped) {
            return;
        }
        triggerCampaign(campaignKey, null);
    }

    public static void showCampaignWithLink(String campaignKey, String link) {
        if (stopped) {
            return;
        }
        triggerCampaign(campaignKey, link);
    }

    public static void clearPrivateAttributes() {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserData.getInstance().getEventTracker().getAttributes().clear();
                } catch (Exception e) {
                    Logger.warn("Can't clearPrivateAttributes, err " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Rejected when the id is empty or a flow is active and not finished. Otherwise the id is
     * stored as appKey and passed to cancelTriggerRequest.
     */
    public static void showCampaignById(final String campaignId) {
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("NIMBO_SDK | Triggered campaign by Id: " + campaignId);
                if (TextUtils.isEmpty(campaignId) || (FlowManager.getInstance().hasState() && !FlowManager.getInstance().isFinished())) {
                    Logger.warn("NIMBO_SDK | Error | Can't show campaign with empty trigger or in Power Mode");
                } else {
                    setAppKey(campaignId);
                    CampaignManager.getInstance().cancelTriggerRequest(campaignId);
                }
            }
        });

    }

    public static void reloadAppDefinition() {
        loadAppDefinition();
    }

    public static void refreshData() {
        fetchAppData();
    }

    public static Application getApplication() {
        return AppContext.application;
    }

    /**
     * Applies each non-null AdSession field in turn and starts the SDK last. When both are set, an
     * Application is preferred over an Activity. Setters that go through runOnSdkThread are
     * queued, so they run on the serial queue in the order they are called here.
     */
    public static void applyConfig(AdSession conf) {
        SessionConfig.setTrackingEnabled(conf.getShown());
        if (conf.getSettings() != null) {
            applyDebugMode(conf.getSettings().getTypeId());
        }
        if (conf.getChecked() != null) {
            AppInspector.setDebugFlag(conf.getChecked());
        }
        if (conf.getListener() != null) {
            setCampaignInfoDelegate(conf.getListener());
        }

        conf.getDialog();
        conf.getCallback();

        if (conf.getHandler() != null) {
            setExternalUiListener(conf.getHandler());
        }
        if (conf.getItems() != null) {
            setEventsFilter(conf.getItems());
        }
        // The server address is the session's title: the self-hosted server when enabled, else a
        // proxy.
        if (Boolean.TRUE.equals(conf.getEnabled()) && conf.getTitle() != null) {
            ApiClient.startSelfHosted(conf.getTitle());
        } else if (conf.getTitle() != null) {
            // Only the analytics proxy mode uses the stats proxy. Any other mode, including null,
            // uses the proxy gateway.
            if (conf.getProxyMode() == ProxyOptionMode.WM_PROXY_OPTION_MODE_ANALYTICS) {
                ApiClient.startWithStatsProxy(conf.getTitle());
            } else {
                ApiClient.startWithProxyGateway(conf.getTitle());
            }
        }
        if (conf.getFlagged() != null) {
            SessionConfig.setEnabled(conf.getFlagged());
        }
        if (conf.getTimestamp() != null) {
            // A positive timestamp turns refresh-on-load on; zero or a negative value turns it
            // off.
            AppInspector.getInstance().setRefreshOnLoad(conf.getTimestamp() > 0);
        }
        // Only an all-digit placement id is parsed and used as the session timeout, so "5000"
        // becomes 5000.
        if (conf.getPlacementId() != null && TextUtils.isDigitsOnly(conf.getPlacementId())) {
            SessionConfig.setTimeout(Long.parseLong(conf.getPlacementId()));
        }
        if (!TextUtils.isEmpty(conf.getSlotId())) {
            setLanguage(conf.getSlotId());
        }
        if (!TextUtils.isEmpty(conf.getSubtitle())) {
            setUserId(conf.getSubtitle());
        }
        if (!TextUtils.isEmpty(conf.getLabel())) {
            showCampaignById(conf.getLabel());
        }
        // Starting last means credentials, environment and listeners set above are already in
        // place. initialize still returns early if the SDK is already running.
        if (conf.getApplication() != null) {
            initialize(conf.getSessionId(), conf.getRequestId(), conf.getApplication());
        }  else if (conf.getActivity() != null) {
            startSdkFromActivity(conf.getSessionId(), conf.getRequestId(), conf.getActivity());
        }
    }

    /**
     * Sets deep link for a pending campaign
     */
    public static String setDeepLink(String deepLink) {
        AppContext.deepLink = deepLink;
        return deepLink;
    }

    /**
     * Saves the raw definition under APP_DEF, which loadAppDefinition reads back for the offline
     * path. isCached receives the caller's isOffline flag.
     */
    public static void persistAndStart(AppConfig config, boolean isCached, JSONObject appData) {
        AppInspector.getInstance().applyConfig(config, isCached);
        PersistentStore.getInstance().putString("APP_DEF", appData.toString());
        AnalyticsManager.getInstance().loadDeviceInfo();
    }

    /**
     * Builds an AppConfig and stores it as the session, caches resources from __ctx__, and turns
     * logging on if an x-abbi-debug header is present or debug_from_pm is saved as true. Resource
     * and debug failures are caught separately so that the rest still runs. Any other failure ends
     * the method with a warning.
     */
    public static void applyAppDefinition(final JSONObject appData, Map headers, final boolean isOffline) {
        try {
            final AppConfig config = new AppConfig(appData);
            UserData.getInstance().setSession(config);
            try {
                Application application = getApplicationInstance();
                if (application!=null){
                    // getJSONObject throws when __ctx__ is missing; the exception is caught below,
                    // so only the resource caching is skipped.
                    ContentCache.saveManagerContent(application,appData.getJSONObject("__ctx__").optJSONObject("resources"));
                }
            }catch (Exception error) {
                Logger.logException(error);
                Logger.warn("Failed to parse resources: %s", error.getMessage());
            }
            try {
                if (MapUtils.getFirstValue(headers, "x-abbi-debug") != null) {
                    applyDebugMode(1739);
                }
                String debug_from_pm = LanguageMapStore.getInstance().getWalkMeValue("debug_from_pm");
                if (debug_from_pm != null && Boolean.parseBoolean(debug_from_pm)) {
                    applyDebugMode(1739);
                }
            } catch (Exception error) {
                Logger.logException(error);
                Logger.warn("Failed to parse resources: %s", error.getMessage());
            }

            if (config.isEnabled()) {
                Application application = getApplicationInstance();

                if(application!=null){
                    if (AppContext.lifecycleCallbacks != null) {
                        AppContext.lifecycleCallbacks.setDelegate(AppInspector.getInstance());
                    }
                    AppInspector.getInstance().start(application);
                }

                Logger.info("SDK is enabled. Start gathering data..");
                try {
                    if (!TextUtils.isEmpty(appKey)) {
                        PromoManager.getInstance().triggerPromo(appKey);
                    }
                } catch (Exception e) {
                    Logger.warn("" + e.getMessage());
                }

                // When user attributes are pending and "users" is not among the pending lists, the
                // users event is sent first, and persistAndStart runs from its callback on either
                // success or failure. Otherwise persistAndStart runs immediately.
                if (!UserData.getInstance().getEventTracker().isPendingEmpty() && !AppInspector.getInstance().getPendingLists().contains("users")) {
                    AnalyticsManager.getInstance().sendUsersEvent(new HttpCallback() {
                    public void onSuccess(JSONObject response, Map headers) {
                        onAppDataLoaded(config, isOffline, appData);
                    }

                    public void onFailure(JSONObject response, Error error) {
                        onAppDataLoaded(config, isOffline, appData);
                    }
                  });
                } else {
                    persistAndStart(config, isOffline, appData);
                }
            } else {
                // For a disabled config, AppInspector is reset and the lifecycle observer is
                // unregistered and dropped. A later initialize therefore creates a new one.
                AppInspector.getInstance().reset();
                if (AppContext.application != null) {
                    AppContext.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    AppContext.application.unregisterComponentCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }
                if (appData.optJSONObject("__ctx__") != null) {
                    Logger.warn("NIMBO_SDK | Error | Can't get data because SDK is disabled");
                }
            }
        } catch (Exception e) {
            Logger.warn("Failed. error: %s", e.getMessage());
        }
    }

    /**
     * A shut-down executor is revived before fetching. On success, the definition is processed as
     * online. On failure, an interrupted-thread error is ignored, a failure with no response falls
     * back to the saved definition, and a failure that carries a response is only logged.
     */
    public static void fetchAppData() {
        try {
            AsyncExecutors.resetExecutorIfShutdown();
            AnalyticsManager.getInstance().fetchApps(new HttpCallback() {
                public void onSuccess(JSONObject response, Map headers) {
                    processAppDefinition(response, headers, false);
                }

                public void onFailure(JSONObject response, Error error) {
                    if (error != null && "thread interrupted".equals(error.getMessage())) {
                        Logger.debug("Stop was called");
                        return;
                    }
                    Logger.warn("Offline mode, loading app data from file");
                    if (response == null) {
                        reloadAppDefinition();
                    }
                }
            });
        } catch (Exception e) {
            Logger.warn("Failed. error: %s", e.getMessage());
        }
    }

    /**
     * While the app id in SessionConfig equals "-1", tasks go through enqueueSerial; otherwise
     * they go through executeSerial.
     */
    public static void runOnSdkThread(Runnable task) {
        if (SessionConfig.getAppId().equals("-1")) {
            AsyncExecutors.enqueueSerial(task);
        } else {
            AsyncExecutors.executeSerial(task);
        }
    }

    // 0: QA environment, 1111: staging environment, 1739: logs, 1578: debug mode
    public static void applyDebugMode(int mode) {
        // Unlisted values match no case and have no effect.
        switch (mode) {
            case 0:
                ApiClient.setEnvironment("QA");
                break;
            case 1111:
                ApiClient.setEnvironment("STAGING");
                break;
            case 1739:
                Logger.enabled = true;
                Logger.info("NIMBO_SDK | Logs enabled");
                break;
            case 1578:
                SessionConfig.setDebugMode(true);
                break;
        }
    }


    public static void processAppDefinition(final JSONObject appData, final Map headers, final boolean isOffline) {
        applyAppDefinition(appData, headers, isOffline);
    }

    /**
     * Applies the definition saved by persistAndStart as offline, with null headers. If the read
     * fails or nothing is stored, nothing is applied.
     */
    public static void loadAppDefinition() {
        JSONObject appDef = null;
        try {
            appDef = PersistentStore.getInstance().getJson("APP_DEF");
        } catch (Exception e) {
            Logger.warn(e.getLocalizedMessage());
        }
        if (appDef != null) {
            processAppDefinition(appDef, null, true);
        }
    }

    /**
     * Double-checked lazy lookup: the field is read without the lock, read again under the lock,
     * and only then resolved through reflection and cached. A reflection failure is logged and
     * null is returned, so callers must handle null.
     */
    public static Application getApplicationInstance() {
        Application result = application;
        if (result == null) {
            try {
                synchronized (lock) {
                    result = application;
                    if (result == null) {
                        result = findCurrentApplication();
                        application = result;
                    }
                }
            } catch (Exception e) {
                Logger.info("Failed get APP from Reflection..");
            }
        }
        return result;
    }

    /**
     * Calls the static ActivityThread.currentApplication() through reflection and throws if the
     * class or method cannot be reached.
     */
    public static Application findCurrentApplication() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
        return (Application) method.invoke(null);
    }

    public static String getCampaignKey() {
        return campaignKey;
    }

    public static String setCampaignKey(String key) {
        AppContext.campaignKey = key;
        return key;
    }

    public static String setAppKey(String key) {
        AppContext.appKey = key;
        return key;
    }

    public static String getDeepLink() {
        return deepLink;
    }

    public static void triggerCampaignByKey(final String key, final String deepLink) {
        triggerCampaign(key, deepLink);
    }

    /**
     * Runs on the serial queue. If promotions are not active yet, the key and link are parked for
     * the data-fetched listener, overwriting any earlier pending request. Otherwise the first
     * promotion for the key is shown: with a deep link, it is wrapped as JSON with promotion_id
     * and url, base64-encoded after the safestart URL prefix, and handed to ClickActionHandler;
     * without one, it becomes the pending campaign.
     */
    public static void triggerCampaign(final String campaignKey, final String deepLink){
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("NIMBO_SDK | Triggered campaign with key: "+campaignKey);


                try {
                    if(!PromoManager.getInstance().isActive()){
                        //Try again when data fetched completely
                        Logger.debug("Downloading Promotions, Can't show promotion yet");
                        setCampaignKey(campaignKey);
                        setDeepLink(deepLink);
                        return;
                    }

                    // Rejected when the key is empty, or when a flow is active and not yet
                    // finished.
                    if (TextUtils.isEmpty(campaignKey) || (FlowManager.getInstance().hasState() && !FlowManager.getInstance().isFinished())) {
                        Logger.warn("NIMBO_SDK | Error | Can't show campaign with empty trigger");
                    } else if (PromoManager.getInstance().getPromoList(campaignKey).isEmpty()){
                        Logger.warn("NIMBO_SDK | Error | Can't show campaign with key " + campaignKey + " because key does not exist");
                    } else {
                        List promoList = PromoManager.getInstance().getPromoList(campaignKey);
                        if (!promoList.isEmpty()) {
                            if (!TextUtils.isEmpty(deepLink)) {
                                Logger.info("Campaign %s triggered with key %s with deep link %s", promoList.get(0), campaignKey, deepLink);
                                JSONObject deepLinkParams = new JSONObject().put("promotion_id", promoList.get(0)).put("url", deepLink);
                                ClickActionHandler.handlePendingPromotion("abbi://safestart/" + ViewUtils.base64Encode(deepLinkParams.toString()), PromotionSettings.TriggerSource.TRIGGER_API, "", "");
                            } else {
                                Logger.info("Campaign %s triggered with key %s", promoList.get(0), campaignKey);
                                CampaignManager.getInstance().setPendingCampaign((String) promoList.get(0), PromotionSettings.TriggerSource.TRIGGER_API, "", "", null);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.info("NIMBO_SDK | Error | Failed to launch trigger API campaign with key " + campaignKey);
                }
            }
        });
    }

    public static void setCampaignInfoDelegate(final AppContext.AdViewListener eventListener){
        runOnSdkThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                Logger.info("NIMBO_SDK | Campaign info delegate was set");
                SessionConfig.setAnalyticsListener(eventListener);
            }
        });
    }

    /**
     * Used as the target of both sendUsersEvent callbacks in applyAppDefinition, and has the same
     * effect as persistAndStart.
     */
    public static void onAppDataLoaded(AppConfig config, boolean isOffline, JSONObject appData){
        persistAndStart(config, isOffline, appData);
    }


    /** The host's listener for campaigns (setCampaignInfoDelegate). */
    public interface AdViewListener {
        void onCampaignPresented(SurveyRequest request);

        void onCampaignDismissed(SurveyRequest request);

        /** A walk-thru step asks the host to act (for example to scroll) and answer. */
        void onCampaignAction(SurveyRequest request, String type, String[] values, CampaignActionCallback callback);
    }

    /** The host's answer to onCampaignAction. */
    public interface CampaignActionCallback {
        /** result: for a scroll, the list position the next step's element is at, or null when done. */
        void onActionResult(Object result);
    }

    /** A host that shows its own UI and wants the SDK's activity tracker (setExternalUiListener). */
    public interface AdViewHandler {
        void setExternalDelegate(ActivityTracker2 tracker);
    }

    public interface AdViewCallback {
    }
}
