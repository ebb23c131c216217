/*
 * A lazily created singleton that receives activity lifecycle callbacks, keeps weak references to
 * the current activity and drives the startup load. applyConfig stores the configuration and then
 * takes one of two paths. On the network path, loadLists downloads every configured list in
 * parallel, and the last download to report triggers fetchLanguageMap, which ends in
 * fetchPromotions whether or not a language id exists; both outcomes of that request start the
 * session timer. On the cached path, the stored promotion JSON is applied instead. The lifecycle
 * callbacks update the activity references, per-class started flags and the session timer's
 * background state, and forward to lifecycleTracker for every activity except the ad activity
 * class.
 */
package app.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.AnalyticsManager;

public class AppInspector implements ActivityTracker, SoftKeyboardMonitor.KeyboardToggleCallback, SessionTracker.SessionListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile AppInspector instance;
    private static final Object lock = new Object();
    private AppConfig config;

    /**
     * Keyed by the activity's simple class name; the value is true between onActivityStarted and
     * onActivityStopped.
     */
    private Map<String, Boolean> activityFlags = new HashMap<>();
    private PromoManager promotionData = null;

    private RuleBasedGoalTracker campaignTracker;
    private BroadcastReceiver configReceiver = new ConfigChangeReceiver();

    private boolean started = false;
    /**
     * reportCrashes is true only between onSessionStarted and onSessionStopped, and reportCrash
     * sends the error log only while it is set.
     */
    private boolean reportCrashes = false, inSimulation = false;
    /**
     * Set by onBackground; the next onActivityStarted clears it and only then tells the session
     * timer that the app is back in the foreground.
     */
    private boolean pendingRefresh;
    private boolean refreshOnLoad = true;
    private SessionTracker sessionTimer = null;
    private List pendingLists = new ArrayList();

    /**
     * Weak references so that a finished activity is not kept alive by this singleton; they are
     * untyped, so reads need an Activity cast.
     */
    private WeakReference currentActivityRef = new WeakReference(null);
    private WeakReference foregroundActivityRef = new WeakReference(null);
    /**
     * Captured when the instance is constructed, before installCrashHandler replaces it;
     * reportCrash forwards to it and reset reinstalls it.
     */
    private Thread.UncaughtExceptionHandler defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static Boolean debugFlag = null;

    public static void setDebugFlag(Boolean flag) {
        debugFlag = flag;
    }
    /**
     * Reads debugFlag when the singleton is constructed, so setDebugFlag takes effect only if it
     * is called before the first getInstance.
     */
    private ActivityTracker2 lifecycleTracker = new ActivityTracker2(debugFlag);

    public static AppInspector getInstance() {
        if(instance == null) {
            synchronized (lock) {
                if(instance == null)
                    instance = new AppInspector();

            }
        }

        return instance;
    }

    public boolean isInSimulation() {
        return inSimulation;
    }

    /**
     * Returns null when there is no config or multi-language is off. With a stored language, it
     * looks the id up in langNames. Otherwise it takes the id from the locale entry for the user's
     * locale and stores that entry's name as the language. A non-empty id is also saved as the SDK
     * session key.
     */
    private String fetchLanguageId(){
        String languageId = null;
        try {
            if (config != null && config.isMultiLanguageEnabled()) {
                String language = UserData.getInstance().getLanguage();
                if (!TextUtils.isEmpty(language)) {
                    JSONObject langNames = config.getLangNames();
                    if(langNames != null)
                        languageId = langNames.optString(language);
                }else{
                    JSONObject locales = config.getLocales();
                    if(locales != null){
                        JSONObject locale = locales.optJSONObject(UserData.getInstance().getLocale());
                        if(locale != null){
                            languageId = locale.optString("id");
                            String languageName = locale.optString("name");
                            UserData.getInstance().setLanguage(languageName);
                        }
                    }
                }
                if (!TextUtils.isEmpty(languageId)) {
                    UserData.getInstance().setSdkSessionKey(languageId);
                }
            }
        }catch(Exception e){
            Logger.error("failed to get language id "+e.getMessage());
        }
        return languageId;
    }
    /**
     * Middle step of the load chain; fetchPromotions runs on success, on failure and when there is
     * no id, so the chain always reaches it from here.
     */
    private void fetchLanguageMap(){
        String languageId = fetchLanguageId();
        if (!TextUtils.isEmpty(languageId)) {
            Logger.info("Fetching multi language map");
            AnalyticsManager.getInstance().fetchTranslations(languageId, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject data, Map headers) {
                    Logger.debug("Fetching multi language map - httpCallCompletedWithOk");
                    if(data != null) {
                        promotionData = PromoManager.getInstance();
                        // The translation data is saved only when FlowManager has no state and the
                        // config does not disable promo caching.
                        if (!FlowManager.getInstance().hasState() && (config == null || !config.isDisablePromoCaching())) {
                            LanguageMapStore.getInstance().saveUser(data);
                        }
                    }
                    fetchPromotions();
                }

                @Override
                public void onFailure(JSONObject error, Error errorMessage) {
                    Logger.error("Fetching multi language map - httpCallCompletedWithError");
                    fetchPromotions();
                }
            });
        } else {
            fetchPromotions();
        }
    }
    /**
     * First step of the load chain. With no lists configured, it skips straight to
     * fetchLanguageMap.
     */
    private void loadLists(){
        if(config == null || config.getLists() == null || config.getLists().length() <= 0){
            fetchLanguageMap();
            return;
        }
        final List remaining = new ArrayList();

        try {
            Activity context = getCurrentActivity();
            if(context != null) {
                // Clears the old lists folder, which ListCondition reads, so that no list from an
                // earlier config survives; without an activity the deletion is skipped.
                ViewUtils.deleteRecursively(new File(context.getFilesDir(), "/lists"));
            }
        }catch (Exception e){
            Logger.error("failed to delete folder "+e.getMessage());
        }
        JSONObject lists = config.getLists();
        // Every key is queued before any download starts, so no early completion can empty the
        // list too soon.
        for(Iterator<String> it = lists.keys(); it.hasNext();){
            remaining.add(it.next());
        }
        for(Iterator<String> it = lists.keys(); it.hasNext();){
            String key = it.next();
            AsyncExecutors.executeParallelAsyncTask(
                    new ListDownloadTask(key,lists.optString(key), new StringCallback() {
                        @Override
                        public void onResult(String id) {
                                // For keys "a" and "b", "a" finishing leaves [b] and "b" finishing
                                // leaves it empty, so fetchLanguageMap runs once, after the last
                                // download reports.
                                remaining.remove(id);

                            if(remaining.isEmpty()) {
                                fetchLanguageMap();
                            }
                        }
                    })
            );
        }
    }

    /**
     * Each of these getters returns a fixed default until applyConfig has stored a config.
     */
    public int getMaxApiImps() {
        if (config == null)
            return 5;

        return config.getOfflineDays();
    }

    public int getPowerModeTapsLimit() {
        if (config == null)
            return 10;
        return config.getOfflineRecords();
    }

    public int getMaxStaticImps() {
        if (config == null)
            return 1000;
        return config.getOfflineFiles();
    }

    public int getPowerModeDuration() {
        return config != null ? config.getPowerModeInterval() :  5000;
    }

    public int getPowerModeTapCount() {
        return config != null ? config.getPowerModeTaps() : 5;
    }

    /**
     * Final network step: on success it posts any simulation messages, stores the promotions as
     * not-from-cache and starts the session timer. On failure it clears the promo store, if one
     * was obtained, and still starts the timer.
     */
    private void fetchPromotions() {
            Logger.info("Fetching campaigns from server (getPromotions)");
        AnalyticsManager.getInstance().fetchPromotions(new HttpCallback() {
            public void onSuccess(JSONObject promotions, Map headers) {
                buildSimulationDialog(promotions);
                CampaignManager.getInstance();
                promotionData = PromoManager.getInstance();
                promotionData.setPromoData(promotions, false);
                startSessionTimer();
            }

            public void onFailure(JSONObject error, Error throwable) {
                Logger.error("httpCallCompletedWithError() promotion request went wrong. error: " + (error == null ? new JSONObject() : error).toString());

                if (promotionData != null) {
                    promotionData.clearPromoStore();
                }
                startSessionTimer();
            }
        });
    }

    private void logAppData() {
        if (config != null) {
            // Caps that are absent print as "Unknown".
            Logger.info("App data loaded successfully:\nMax impressions in a session: " + config.getCaps().optString("max_session_imps", "Unknown") + "\n" + "Max impressions of trigger API in a session: " + config.getCaps().optString("max_session_api_imps", "Unknown") + "\n" + "Max impressions of static campaigns in a session: " + config.getCaps().optString("max_session_static_imps", "Unknown") + "\n" + "Power mode number of taps: " + config.getPowerModeTaps() + "\n" + "Power mode duration of tap: " + config.getPowerModeInterval() + "\n");
        }
    }

    public void installCrashHandler() {
        // Every uncaught exception goes through reportCrash, which then hands it to the handler
        // captured at construction.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                AppInspector.this.reportCrash(thread, throwable);
            }
        });
    }

    private void startSessionTimer() {
        // The fetch interval defaults to 1800 when there is no config.
        sessionTimer = new SessionTracker(this, SessionConfig.getTimeout(), config != null ? config.getFetchInterval() : 1800L, campaignTracker);
        AnalyticsManager.getInstance().onSessionStarted();
    }

    public void stopLifecycleTracker() {
        if (lifecycleTracker != null) {
            lifecycleTracker.stopTracking();
        }
    }

    public void stopCampaignTracker() {
        if (this.campaignTracker != null) {
            this.campaignTracker.stopSampling();
        }
    }

    public boolean isStarted(){
        return this.started;
    }

    /**
     * Marks the timer as backgrounded and arms pendingRefresh, so the next onActivityStarted can
     * undo it.
     */
    public void onBackground() {
        if(sessionTimer != null){
            sessionTimer.setAppInBackground(true);
        }
        pendingRefresh = true;
    }

    public void onSessionStarted() {
        reportCrashes = true;
    }

    public void onSessionStopped() {
        // Clears both activity references when the session ends.
        setActivityRefs(null);

        reportCrashes = false;
    }

    public void onActivityCreated(Activity activity) {
        Logger.info("onActivityCreated : " + activity.getClass().getName());
        setActivityRefs(activity);
        // The ad activity is skipped. For any other activity, the competitive library prefixes are
        // passed on before onActivityStarting.
        if(!"com.google.android.gms.ads.AdActivity".equals(activity.getClass().getCanonicalName())){
            if (lifecycleTracker != null) {
                if(config != null && config.getCompetitiveLibraryPrefixes() != null){
                    lifecycleTracker.handleArgs(config.getCompetitiveLibraryPrefixes());
                }
                lifecycleTracker.onActivityStarting(activity);
            }
        }
    }

    /**
     * If no foreground activity is known yet, the current one is looked up and its started and
     * resumed callbacks are replayed on the main thread, where the activity's own lifecycle (and
     * its view setup) runs. Failures there are logged so start still completes.
     */
    public void start(Application app) {
        Logger.info("App AppInspector Started");
        started = true;

        // The receiver is registered on each call to start.
        app.registerReceiver(configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
        if (lifecycleTracker != null) {
            lifecycleTracker.enable();
        }
        CampaignManager.getInstance().scheduleDecideTask();
        try {
            // The replay happens only when no foreground activity is known yet. The activity is
            // looked up on the calling thread, and only the replay is posted.
            if (foregroundActivityRef.get() == null) {
                final Activity activity = getCurrentActivity();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        restoreActivity(activity);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void setExternalDelegate(AppContext.AdViewHandler adViewHandler) {
        // A null handler is ignored.
        if (adViewHandler != null) {
            adViewHandler.setExternalDelegate(lifecycleTracker);
        }
    }

    public void applyConfig(AppConfig appConfig, boolean fromCache) {
        // appConfig must be non-null, because it is dereferenced right away.
        this.config = appConfig;
        AnalyticsManager.getInstance().setTrackingEnabled(this.config.isEventsEnabled());
        logAppData();



        // refreshOnLoad, set through setRefreshOnLoad, decides whether FlowManager is started
        // here.
        if(refreshOnLoad)
            FlowManager.getInstance().start();

        ImageCache.getInstance().initAssetsCache();

        FontCache.getInstance().ensureFontsLoaded();
        if (this.config.getActions() != null) {
            // The previous tracker stops sampling before it is replaced, so only one tracker
            // samples at a time.
            if (this.campaignTracker != null) {
                this.campaignTracker.stopSampling();
                this.campaignTracker = null;
            }


            this.campaignTracker = new RuleBasedGoalTracker(this.config);
            new PluginDataLoader().loadConfig(this.config.getActions(), this.config.getAttributes());

        }
        // A fresh config or a finished flow runs the whole network chain. A cached config with an
        // unfinished flow reuses the stored PROMOTION_DATA, marked as from cache, and this path
        // neither downloads lists nor calls fetchPromotions.
        if(!fromCache || FlowManager.getInstance().isFinished()) {
            loadLists();
        }else{
            try{
                JSONObject promoJSON = PersistentStore.getInstance().getJson("PROMOTION_DATA");
                if(promoJSON != null) {
                    promotionData = PromoManager.getInstance();
                    promotionData.setPromoData(promoJSON, true);
                }
            }catch (Exception e){
                Logger.error(e.getLocalizedMessage());
            }
        }
    }

    public void reportCrash(Thread thread, Throwable throwable) {
        Logger.fatal(throwable);
        Logger.error("==ERR Failed to init handleUncaughtException " + throwable.getLocalizedMessage());
        try {
            // The log is sent only while a session is active.
            if (reportCrashes) {
                AnalyticsManager.getInstance().sendErrorLog(thread, throwable);

            }
            // Pauses one second before handing the crash on.
            Thread.sleep(1000);
        } catch (Exception e) {
            // the crash is still handed on below
        } finally {
            if (defaultCrashHandler != null) {
                this.defaultCrashHandler.uncaughtException(thread, throwable);
            } else {
                System.exit(1);
            }
        }
    }

    public void addPendingLists(List lists){
        // Appends without removing duplicates; getPendingLists returns this same list object, so
        // callers share it.
        pendingLists.addAll(lists);
    }

    /**
     * For each promotion under __ctx__.promotions whose filter.pmode.status is "FILTER", it
     * appends "- msg" and two line separators. For example, one such promotion with msg "x" yields
     * "- x" followed by two blank-line separators. If anything was collected, the text is
     * dispatched on the bus under the bundle key "message".
     */
    private void buildSimulationDialog(JSONObject data) {
        try {
            JSONObject _ctx = data.optJSONObject("__ctx__");
            // A missing __ctx__ makes the next lookup throw, and the outer catch logs it.
            JSONObject promos = _ctx.optJSONObject("promotions");
            StringBuilder builder = new StringBuilder();
            try {
                JSONArray keys = promos.names();
                if(keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = (String) keys.get(i);
                        JSONObject promo = promos.optJSONObject(key);
                        JSONObject filter = promo.optJSONObject("filter");
                        JSONObject pmode = filter == null ? null : filter.optJSONObject("pmode");
                        if (pmode != null) {
                            String status = pmode.optString("status");
                            if (status.equals("FILTER")) {
                                String msg = pmode.optString("msg");
                                builder.append("- ");
                                builder.append(msg);
                                builder.append(System.getProperty("line.separator"));
                                builder.append(System.getProperty("line.separator"));
                            }
                        }
                    }
                }
            }catch (Exception e){
                Logger.exception(e);
            }
            Logger.debug("simulate dialog \n"+builder);
            if (builder.length() != 0) {
                Bundle b = new Bundle();
                b.putString("message", builder.toString());
                EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE", b);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void setInSimulation(boolean inSimulation) {
        this.inSimulation = inSimulation;

    }

    public void onActivityDestroyed(Activity activity) {
        Logger.info("onActivityDestroyed : " + activity.getClass().getName());

        if (lifecycleTracker != null) {
            lifecycleTracker.detachActivity(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        try {
            String className = activity.getClass().getCanonicalName();

            Logger.debug("onActivityPaused() for activity: %s", className);
            // Passes true here and false in onActivityResumed.
            AnalyticsManager.getInstance().setScreenOn(true);

            if(!"com.google.android.gms.ads.AdActivity".equals(className)){
                if (lifecycleTracker != null) {
                    lifecycleTracker.onActivityEnding(activity);
                }
            }
        } catch (Exception localException) {
            Logger.error("Error: %s", localException.toString());
        }
    }

    public void onActivityResumed(Activity activity) {
        try {
            // Sets the references first, so that the keyboard listener registered below receives
            // this activity.
            setActivityRefs(activity);
            AnalyticsManager.getInstance().setScreenOn(false);
            if(!"com.google.android.gms.ads.AdActivity".equals(activity.getClass().getCanonicalName())){
                if (lifecycleTracker != null) {
                    lifecycleTracker.onActivityStarting(activity);
                }
            }
            AnalyticsManager.getInstance().updateViewTransition();

            SoftKeyboardMonitor.registerListener(currentActivityRef, this);
        } catch (Exception e) {
            Logger.error("Error: %s", e.toString());
        }
    }

    public void onActivityStarted(Activity activity) {
        try {
            String name = activity.getClass().getSimpleName();
            Logger.info("onActivityStarted : " + name);

            // Only the first start after onBackground moves the timer out of the background state.
            if (sessionTimer != null && pendingRefresh) {
                sessionTimer.setAppInBackground(false);
            }

            pendingRefresh = false;

            activityFlags.put(name, true);

            // The marker extra makes deep-link handling run once per intent, so later starts that
            // carry the same intent skip it.
            if(!activity.getIntent().hasExtra("wm__DONE")){
                DeepLinkHandler.handleDeepLink(activity.getIntent());
                activity.getIntent().putExtra("wm__DONE", 0);
            }
        } catch (Exception e) {
            Logger.error("cant handle with getIntent " + e);
        }
    }

    public void onActivityStopped(Activity activity) {
        try {
            String name = activity.getClass().getSimpleName();
            Logger.info("onActivityStopped : " + name);
            // A class is marked stopped only if it was recorded as started.
            if (activityFlags != null && activityFlags.containsKey(name) && activityFlags.get(name)) {
                activityFlags.put(name, false);
            }
        } catch (Exception e) {
            Logger.error("Error: %s", e.toString());
        }
    }

    public void setRefreshOnLoad(boolean b){
        refreshOnLoad = b;
    }
    public void restoreActivity(Activity activity) {
        // Replays the callbacks only for a non-null activity that ViewUtils reports as ready,
        // setting both references first.
        if(activity != null && ViewUtils.isActivityReady(activity)) {
            foregroundActivityRef = new WeakReference(activity);
            currentActivityRef = new WeakReference(activity);
            onActivityStarted(activity);
            onActivityResumed(activity);
        }
    }

    public void setActivityRefs(Activity activity){
        currentActivityRef = new WeakReference(activity);
        foregroundActivityRef = new WeakReference(activity);
    }
    public void reset() {
        // Stops the session and both trackers, clears the activity references and reinstalls the
        // crash handler captured at construction.
        if (this.sessionTimer != null) {
            this.sessionTimer.stopSession();
            this.sessionTimer = null;
        }
        this.started = false;

        stopLifecycleTracker();
        stopCampaignTracker();
        this.campaignTracker = null;
        setActivityRefs(null);
        Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler);
    }

    public AppConfig getConfigValue() {
        return this.config;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        // Falls back to the ViewUtils lookup and caches that result, which may be null, in the
        // weak reference.
        if(currentActivityRef.get() != null){
            activity = (Activity) currentActivityRef.get();
        }else{
            activity = ViewUtils.getCurrentActivity();
            currentActivityRef = new WeakReference(activity);
        }
        return activity;
    }

    public List getPendingLists(){
        return pendingLists;
    }

    /**
     * The inspector registers with the keyboard monitor for the current activity so the monitor
     * follows it; the campaign views that depend on the keyboard register themselves and act.
     */
    @Override
    public void onToggleSoftKeyboard(boolean shown) {
        Logger.debug("soft keyboard shown: " + shown);
    }
}
