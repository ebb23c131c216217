/*
 * Drives one WebView from native code through a page-side script bridge. attachWebView stores a
 * weak reference and a new tracker, then setupWebView configures settings on the main thread and
 * starts a loop on a worker thread that asks the page once a second whether the bridge is loaded.
 * While it is not, cached scripts are injected; on the first transition to loaded, a bus event is
 * dispatched, a message channel is opened whose JSON messages go to the tracker, and timers and
 * logging are enabled. All page calls go through callJs, and the element APIs answer only while
 * bridgeLoaded is true.
 */
package webbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import app.overlay.AppContext;
import app.overlay.AppInspector;
import app.overlay.ContentCache;
import app.overlay.ElementFinder;
import app.overlay.EventBus;
import app.overlay.FlowItem;
import app.overlay.HybridCursor;
import app.overlay.Logger;
import app.overlay.UiElement;
import app.overlay.ViewUtils;
import app.overlay.ViewUtils;
import app.overlay.WorkerThread;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The shared instance's public fields are read and written from main-looper runnables,
 * worker-thread runnables and message-port callbacks.
 */
public class JsBridge2 {
    public static final JsBridge2 instance = new JsBridge2();

    public static JsBridge2 getInstance() {
        return instance;
    }

    /**
     * Reads four scripts by key from ContentCache on the caller's thread, then evaluates them on
     * the view's thread. The utils script runs first, then the script read under the third key,
     * then the plugin and native-bridge scripts. If the utils script or the third-key script is
     * missing, nothing runs.
     */
    public final void injectScripts() {
        try {
            if (this.webViewRef == null || this.webViewRef.get() == null) {
                return;
            }
            Context context = ViewUtils.getCurrentContext();
            Context applicationContext;
            if (context != null) {
                applicationContext = context.getApplicationContext();
            } else {
                // Without an AppContext context, the current activity is used instead.
                applicationContext = AppInspector.getInstance().getCurrentActivity();
            }
            // With neither context available the cache cannot be read, so the method returns
            // without injecting or logging.
            if (applicationContext == null) {
                return;
            }
            final String utilsScript = ContentCache.getContent(applicationContext, "wmm_js_utils_lib");
            final String pluginScript = ContentCache.getContent(applicationContext, "wm_js_app_plugin");
            final String walkmeScript = ContentCache.getContent(applicationContext, "wm_js_walkme_web");
            final String nativeBridgeScript = ContentCache.getContent(applicationContext, "wm_js_native_bridge_android");
            // The view may be cleared by killBridge or reset between posting and running, so the
            // runnable checks webViewRef again before each evaluation.
            this.webViewRef.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The literal text "null" counts as absent, the same as an empty string,
                        // for every script checked here.
                        if (!TextUtils.isEmpty(walkmeScript) && !walkmeScript.equals("null") && !TextUtils.isEmpty(utilsScript) && !utilsScript.equals("null") && JsBridge2.this.webViewRef != null && JsBridge2.this.webViewRef.get() != null) {
                            // Utils is evaluated before the main script, and the optional scripts
                            // come after both.
                            ViewUtils.evaluateJavascript(JsBridge2.this.webViewRef.get(), utilsScript);
                            ViewUtils.evaluateJavascript(JsBridge2.this.webViewRef.get(), walkmeScript);
                            if (!TextUtils.isEmpty(pluginScript) && !pluginScript.equals("null") && JsBridge2.this.webViewRef.get() != null) {
                                ViewUtils.evaluateJavascript(JsBridge2.this.webViewRef.get(), pluginScript);
                            }
                            if (!TextUtils.isEmpty(nativeBridgeScript) && !nativeBridgeScript.equals("null") && JsBridge2.this.webViewRef.get() != null) {
                                ViewUtils.evaluateJavascript(JsBridge2.this.webViewRef.get(), nativeBridgeScript);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("failed to handle with function run " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("failed to inject all scripts " + e.getMessage());
        }
    }

    /**
     * Asks the page to run killBridge and waits for the answer. When no view is held, callJs
     * answers null at once on the calling thread; otherwise the answer arrives through
     * evaluateJavascript. Either way the reference is dropped and the tracker is told the page is
     * ready.
     */
    public final void killBridge() {
        callJs("killBridge", null, new ValueCallback<String>() {
            public void onResult(String result) {
                Logger.debug("killBridge: " + result);
                // Once this is null, every later callJs answers its callback with null and nothing
                // more is injected.
                JsBridge2.this.webViewRef = null;
                try {
                    if (JsBridge2.this.tracker != null) {
                        JsBridge2.this.tracker.notifyPageReady();
                    }
                } catch (Exception e) {
                    Logger.error("failed to handle with killBridge " + e.getMessage());
                }
            }

            @Override
            public void onReceiveValue(String str) {
                onResult(str);
            }
        });
    }

    /**
     * Weak, so the bridge does not keep the view alive; every use checks get() for null because
     * the view can be collected at any time.
     */
    public WeakReference<WebView> webViewRef;
    /**
     * Created anew for each attached view. It holds track counts, click and screen listeners, and
     * receives channel messages.
     */
    public JsBridge tracker;
    /**
     * The last answer from the poll loop. The element APIs refuse to work while it is false.
     */
    public boolean bridgeLoaded = false;
    /**
     * enableTimers sets this true before the page answers, then replaces it with the answer. A
     * tick that finds the bridge unloaded resets it to false so timers are enabled again after
     * re-injection.
     */
    public boolean timersEnabled = false;
    /**
     * Created lazily by startPolling and set to null by releaseJsThread; a null value stops the
     * loop from rescheduling.
     */
    public WorkerThread jsThread;
    /**
     * Identifies the current loop. A tick reschedules itself only while it is still the runnable
     * stored here.
     */
    public Runnable pollRunnable;
    /**
     * The native end of the channel. It is closed and replaced on every createMessageChannel and
     * closed by reset.
     */
    public WebMessagePort messagePort;

    /**
     * Settings are changed on the main looper because a WebView must be used on its UI thread.
     * Polling starts only after they are applied, and only if a view is still held.
     */
    public final void setupWebView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (JsBridge2.this.webViewRef != null && JsBridge2.this.webViewRef.get() != null) {
                        JsBridge2.this.webViewRef.get().getSettings().setJavaScriptEnabled(true);
                        JsBridge2.this.webViewRef.get().getSettings().setDomStorageEnabled(true);
                        JsBridge2.this.webViewRef.get().getSettings().setBuiltInZoomControls(false);
                        JsBridge2.this.webViewRef.get().getSettings().setAllowFileAccess(true);
                        JsBridge2.this.startPolling();
                    }
                } catch (Exception e) {
                    Logger.error("failed to setupWebView " + e.getMessage());
                }
            }
        });
    }

    /**
     * Reuses the worker if one exists. Assigning a new pollRunnable makes any older loop stop at
     * its next check. Trace: tick 1 gets false, so scripts are injected and both flags are false.
     * Tick 2 gets true while bridgeLoaded is false, so the event fires, the channel opens,
     * bridgeLoaded becomes true, and timers and logging are enabled. Later true ticks only
     * reschedule.
     */
    public final void startPolling() {
        if (this.jsThread == null) {
            this.jsThread = new WorkerThread("WMJsBridge");
        }
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Inside the callback, this refers to the ValueCallback, so the loop runnable is
                // captured here for the identity check and rescheduling.
                final Runnable self = this;
                JsBridge2.this.checkBridgeLoaded(new ValueCallback<Boolean>() {
                    public void onResult(Boolean loaded) {
                        // A null answer (no view) also lands here, so re-injection is tried once
                        // per tick until the page reports loaded.
                        if (!loaded) {
                            JsBridge2.this.injectScripts();
                            JsBridge2.this.timersEnabled = false;
                        } else if (!JsBridge2.this.bridgeLoaded) {
                            EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED", null);
                            JsBridge2.this.createMessageChannel();
                        }
                        JsBridge2.this.bridgeLoaded = loaded;
                        // A missing or detached view ends the loop. The thread is released before
                        // killBridge so no further tick is scheduled.
                        if (JsBridge2.this.webViewRef == null || JsBridge2.this.webViewRef.get() == null || !ViewUtils.isViewAttached(JsBridge2.this.webViewRef.get())) {
                            JsBridge2.this.releaseJsThread();
                            JsBridge2.this.killBridge();
                            return;
                        }
                        // enableTimers sets timersEnabled at once, so the logging config is sent
                        // once per transition, not on every tick.
                        if (!JsBridge2.this.timersEnabled && loaded) {
                            JsBridge2.this.enableTimers();
                            JsBridge2.this.callJs("enableLogging", Logger.getLoggingConfig(), null);
                        }
                        // releaseJsThread nulls both fields, so this is what stops the loop after
                        // release. A loop whose runnable has been replaced also stops here.
                        // Otherwise the check repeats every 1000 ms on the worker.
                        if (JsBridge2.this.jsThread != null && JsBridge2.this.pollRunnable == self) {
                            JsBridge2.this.jsThread.postDelayedOnWorker(self, 1000);
                        }
                    }

                    @Override
                    public void onReceiveValue(Boolean bool) {
                        onResult(bool);
                    }
                });
            }
        };
        // The first tick runs on the worker right away; later ticks are posted with the 1000 ms
        // delay.
        WorkerThread workerThread = this.jsThread;
        if (workerThread != null) {
            workerThread.runOnWorker(this.pollRunnable);
        }
    }

    /**
     * Quits the worker and clears both loop fields. A tick callback still in flight then sees a
     * null thread and does not reschedule.
     */
    public final void releaseJsThread() {
        WorkerThread workerThread = this.jsThread;
        if (workerThread != null) {
            workerThread.quitThread();
        }
        this.jsThread = null;
        this.pollRunnable = null;
    }

    /**
     * Returns the instance to its unattached state. With the tracker gone, later channel messages
     * are dropped, and with the port closed the page's end goes quiet.
     */
    public void reset() {
        this.webViewRef = null;
        this.tracker = null;
        this.bridgeLoaded = false;
        this.timersEnabled = false;
        WebMessagePort webMessagePort = this.messagePort;
        if (webMessagePort != null) {
            webMessagePort.close();
            this.messagePort = null;
        }
        releaseJsThread();
    }

    /**
     * Guarded by the flag so repeated ticks send enableTimers only once. An answer of exactly
     * "true" keeps the flag. Other text clears it, and a null answer throws inside equals, which
     * the catch turns into false.
     */
    public final void enableTimers() {
        if (this.timersEnabled) {
            return;
        }
        this.timersEnabled = true;
        callJs("enableTimers", true, new ValueCallback<String>() {
            public void onResult(String result) {
                try {
                    JsBridge2.this.timersEnabled = result.equals("true");
                } catch (Exception e) {
                    Logger.error(e.toString());
                    JsBridge2.this.timersEnabled = false;
                }
            }

            @Override
            public void onReceiveValue(String str) {
                onResult(str);
            }
        });
    }

    /**
     * An empty or null answer gives false. Otherwise Boolean.parseBoolean decides, so only "true"
     * in any letter case yields true; an answer such as "null" from a page without the function
     * yields false.
     */
    public final void checkBridgeLoaded(final ValueCallback<Boolean> callback) {
        callJs("isBridgeLoaded", null, new ValueCallback<String>() {
            public void onResult(String result) {
                Boolean loaded = false;
                if (!TextUtils.isEmpty(result)) {
                    loaded = Boolean.valueOf(Boolean.parseBoolean(result));
                }
                ValueCallback valueCallback = callback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(loaded);
                }
            }

            @Override
            public void onReceiveValue(String str) {
                onResult(str);
            }
        });
    }

    /**
     * The callback always gets exactly one answer. It is null when no view is held: immediately on
     * the caller's thread if none was held at call time, or on the main thread if the view went
     * away before the post ran.
     */
    public final void callJs(final String functionName, final Object value, final ValueCallback<String> callback) {
        WeakReference<WebView> weakReference = this.webViewRef;
        if (weakReference != null && weakReference.get() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (JsBridge2.this.webViewRef == null || JsBridge2.this.webViewRef.get() == null) {
                            if (callback != null) {
                                callback.onReceiveValue(null);
                            }
                            return;
                        }
                        // value.toString() is pasted in as raw script text: a JSONObject becomes
                        // an object literal, true becomes true, and null gives an empty argument
                        // list. For example, ("enableTimers", true) gives try{ enableTimers(true);
                        // }catch(e){}. A String value is not quoted, so it must already be a valid
                        // expression.
                        final String totalScript = String.format("try{ %s(%s); }catch(e){}", functionName, value != null ? value.toString() : "");
                        // The page-side try/catch swallows script errors, so a missing function
                        // gives a result string rather than an exception here.
                        JsBridge2.this.webViewRef.get().evaluateJavascript(totalScript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                Logger.debug(functionName + " = " + result);
                                if (callback != null) {
                                    callback.onReceiveValue(result);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.error(e.toString());
                        if (callback != null) {
                            callback.onReceiveValue(null);
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    /**
     * A null view, or the view already held, is ignored. A new view gets a fresh tracker, so
     * listeners and track counts from the previous one are not carried over, and both flags
     * restart at false.
     */
    public void attachWebView(WebView webView) {
        if (webView == null || (this.webViewRef != null && webView == this.webViewRef.get())) {
            return;
        }
        this.webViewRef = new WeakReference<>(webView);
        this.tracker = new JsBridge(webView);
        this.bridgeLoaded = false;
        this.timersEnabled = false;
        setupWebView();
    }

    /**
     * While the bridge is not loaded, onEmpty is called at once. The page's JSON answer builds a
     * UiElement placed at the view's window location. hasParent defaults to true when the key is
     * absent. If parsing throws, the error is logged and neither callback runs.
     */
    public void requestParentElement(final HybridCursor.FindCallback callback) {
        if (!this.bridgeLoaded) {
            callback.onEmpty();
            return;
        }
        try {
            callJs("parentElementDescriptionForLastCapturedElement", null, new ValueCallback<String>() {
                public void onResult(String result) {
                    try {
                        if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                            UiElement element = new UiElement(result, ViewUtils.getWindowLocationOf(JsBridge2.this.webViewRef));
                            JSONObject jsonObject = new JSONObject(result);
                            callback.onFound(element, jsonObject.optBoolean("hasParent", true));
                        } else {
                            callback.onEmpty();
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    Logger.debug("elementDescriptionForTouch: " + result);
                }

                @Override
                public void onReceiveValue(String str) {
                    onResult(str);
                }
            });
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Pixel coordinates are converted to dp integers before being sent as x and y. An empty or
     * "null" answer calls onFailed. An exception while building the request is only logged and
     * calls no callback.
     */
    public void getElementForTouch(int contentX, int contentY, final ElementFinder.ElementCallback callback) {
        if (!this.bridgeLoaded) {
            callback.onFailed();
            return;
        }
        try {
            JSONObject content = new JSONObject();
            int dpX = ViewUtils.pxToDpInt(contentX);
            int dpY = ViewUtils.pxToDpInt(contentY);
            content.put("x", dpX);
            content.put("y", dpY);
            callJs("elementDescriptionForTouch", content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                        UiElement element = new UiElement(result, ViewUtils.getWindowLocationOf(JsBridge2.this.webViewRef));
                        callback.onElement(element);
                    } else {
                        callback.onFailed();
                    }
                    Logger.debug("elementDescriptionForTouch: " + result);
                }
            });
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The request carries the element description when the item has one, the item id as elemKey,
     * and showCursor as scrollAllowed. If building the JSON throws, the call still goes out with
     * whatever was put. A found element has the item's web rule ignore options applied before
     * onElement.
     */
    public void findElement(final FlowItem item, boolean showCursor, final ElementFinder.ElementCallback callback) {
        if (!this.bridgeLoaded) {
            callback.onFailed();
            return;
        }
        JSONObject data = new JSONObject();
        try {
            if (item.getData() != null && item.getData().getWebElemDesc() != null) {
                data.put("elemDesc", item.getData().getWebElemDesc().getDesc());
            }
            data.put("elemKey", item.getId());
            data.put("scrollAllowed", showCursor);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        callJs("findElement", data, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                try {
                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                        UiElement el = new UiElement(result, ViewUtils.getWindowLocationOf(JsBridge2.this.webViewRef));
                        if (item.getFeFlags() != null && item.getFeFlags().getWebRule() != null) {
                            el.applyIgnoreOptions(item.getFeFlags().getWebRule());
                        }
                        callback.onElement(el);
                        Logger.log(Logger.LogCategory.FIND_ELEMENT, "found Element: " + result);
                        return;
                    }
                    callback.onFailed();
                } catch (Exception e2) {
                    Logger.logError(Logger.LogCategory.FIND_ELEMENT, e2.toString());
                }
            }
        });
    }

    /**
     * Unlike findElement, the key is the given nodeRef and usedForSegmentation is set. The
     * callback runs only on success: an unloaded bridge or an empty answer produces no callback at
     * all.
     */
    public void findElementForSegmentation(String nodeRef, final FlowItem item, final ElementFinder.ElementCallback callback) {
        if (!this.bridgeLoaded) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            if (item.getData() != null && item.getData().getWebElemDesc() != null) {
                data.put("elemDesc", item.getData().getWebElemDesc().getDesc());
            }
            data.put("elemKey", nodeRef);
            data.put("usedForSegmentation", true);
            callJs("findElement", data, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                        UiElement el = new UiElement(result, ViewUtils.getWindowLocationOf(JsBridge2.this.webViewRef));
                        if (item.getFeFlags() != null && item.getFeFlags().getWebRule() != null) {
                            el.applyIgnoreOptions(item.getFeFlags().getWebRule());
                        }
                        callback.onElement(el);
                        Logger.debug("found Element: " + result);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The page is told to track only when the first listener for a key arrives. For example, two
     * callers tracking the same key send one trackElement call and leave the tracker with a count
     * of 2.
     */
    public void trackElement(UiElement uiElement, ElementFinder.NodeCallback callback) {
        if (!this.bridgeLoaded || this.tracker == null || uiElement == null) {
            return;
        }
        try {
            String key = uiElement.getKey();
            if (this.tracker.countTrackListeners(key) == 0) {
                callJs("trackElement", uiElement.toBasicJson(), null);
            }
            this.tracker.addTrackListener(key, callback);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The listener is removed first, so untrackElement goes to the page only when the count for
     * the key reaches zero. With two listeners, the second removal is the one that sends it.
     */
    public void untrackElement(String nodeRef, ElementFinder.NodeCallback callback) {
        if (!this.bridgeLoaded || this.tracker == null) {
            return;
        }
        try {
            this.tracker.removeTrackListener(nodeRef, callback);
            if (this.tracker.countTrackListeners(nodeRef) == 0) {
                JSONObject data = new JSONObject();
                data.put("elemKey", nodeRef);
                callJs("untrackElement", data, null);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Listeners live on the tracker. Without one they are silently dropped, and attaching a new
     * view discards them.
     */
    public void addElementListener(JsBridge.ElementClickListener listener) {
        if (this.tracker != null) {
            this.tracker.addElementListener(listener);
        }
    }

    public void removeElementListener(JsBridge.ElementClickListener listener) {
        if (this.tracker != null) {
            this.tracker.removeElementListener(listener);
        }
    }

    public void addElementChangeListener(JsBridge.ScreenListener listener) {
        if (this.tracker != null) {
            this.tracker.addScreenListener(listener);
        }
    }

    /**
     * Sent whether or not the bridge is loaded; the wrapping script makes a missing page function
     * harmless, and the reply is only logged.
     */
    public void setCaptureClicks(final boolean canCapture) {
        try {
            callJs("captureClicks", Boolean.valueOf(canCapture), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    try {
                        Logger.debug("captureClicks set to " + canCapture);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public static void createMessageChannelFor(JsBridge2 targetInstance) {
        targetInstance.createMessageChannel();
    }

    /**
     * Any previous port is closed first, so at most one native port is open. Port 0 is kept here
     * and port 1 is handed to the page inside a message tagged with the fixed data string.
     * Messages are handled on the worker's handler when one exists; otherwise new Handler() binds
     * to the looper of the calling thread.
     */
    public final void createMessageChannel() {
        try {
            WebMessagePort oldPort = this.messagePort;
            if (oldPort != null) {
                oldPort.close();
                this.messagePort = null;
            }
            if (this.webViewRef == null || this.webViewRef.get() == null) {
                return;
            }
            WebMessagePort[] channel = this.webViewRef.get().createWebMessageChannel();
            this.messagePort = channel[0];
            WorkerThread workerThread = this.jsThread;
            Handler handler = workerThread != null && workerThread.getHandler() != null ? this.jsThread.getHandler() : new Handler();
            this.messagePort.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
                @Override
                public void onMessage(WebMessagePort port, WebMessage message) {
                    // Message data is parsed as a JSONObject; data that is not valid JSON is
                    // logged and dropped.
                    if (message.getData() != null) {
                        try {
                            JSONObject json = new JSONObject(message.getData());
                            if (JsBridge2.this.tracker != null) {
                                JsBridge2.this.tracker.dispatchHandler(json);
                            }
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                }
            }, handler);
            if (this.webViewRef != null && this.webViewRef.get() != null) {
                WebView webView = this.webViewRef.get();
                webView.postWebMessage(new WebMessage("_WM", new WebMessagePort[]{channel[1]}), targetOriginOf(webView));
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    private static Uri targetOriginOf(WebView webView) {
        String url = webView.getUrl();
        if (url != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String authority = uri.getEncodedAuthority();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(authority)) {
                int at = authority.lastIndexOf('@');
                if (at >= 0) {
                    authority = authority.substring(at + 1);
                }
                if (!TextUtils.isEmpty(authority)) {
                    return Uri.parse(scheme + "://" + authority);
                }
            }
        }
        return Uri.EMPTY;
    }

    /**
     * The static helpers below call or expose the same members of the given instance without any
     * extra checks.
     */
    public static void enableTimersFor(JsBridge2 targetInstance) {
        targetInstance.enableTimers();
    }

    public static void checkBridgeLoadedFor(JsBridge2 targetInstance, ValueCallback<Boolean> callback) {
        targetInstance.checkBridgeLoaded(callback);
    }

    public static void callJsFor(JsBridge2 targetInstance, String functionName, Object value, ValueCallback<String> callback) {
        targetInstance.callJs(functionName, value, callback);
    }

    public static void injectScriptsFor(JsBridge2 targetInstance) {
        targetInstance.injectScripts();
    }

    public static JsBridge getTracker(JsBridge2 targetInstance) {
        return targetInstance.tracker;
    }

    public static boolean isBridgeLoaded(JsBridge2 targetInstance) {
        return targetInstance.bridgeLoaded;
    }

    public static boolean isTimersEnabled(JsBridge2 targetInstance) {
        return targetInstance.timersEnabled;
    }

    public static WorkerThread getJsThread(JsBridge2 targetInstance) {
        return targetInstance.jsThread;
    }

    public static Runnable getPollRunnable(JsBridge2 targetInstance) {
        return targetInstance.pollRunnable;
    }

    public static void startPollingFor(JsBridge2 targetInstance) {
        targetInstance.startPolling();
    }

    public static void releaseJsThreadFor(JsBridge2 targetInstance) {
        targetInstance.releaseJsThread();
    }

    public static void killBridgeFor(JsBridge2 targetInstance) {
        targetInstance.killBridge();
    }

    /**
     * Setting true from outside skips the false-to-true step in the poll loop, so the bus event
     * and channel creation do not happen for that load. Returns the assigned value.
     */
    public static boolean setBridgeLoaded(JsBridge2 targetInstance, boolean value) {
        targetInstance.bridgeLoaded = value;
        return value;
    }

    public static WeakReference<WebView> getWebViewReference(JsBridge2 targetInstance) {
        return targetInstance.webViewRef;
    }

    /**
     * Setting true makes the poll loop skip enableTimers and the logging call until a tick finds
     * the bridge unloaded. Returns the assigned value.
     */
    public static boolean setTimersEnabled(JsBridge2 targetInstance, boolean value) {
        targetInstance.timersEnabled = value;
        return value;
    }

    /**
     * Replacing the reference does not create a tracker, change settings or start polling the way
     * attachWebView does. Returns the assigned value.
     */
    public static WeakReference<WebView> setWebViewReference(JsBridge2 targetInstance, WeakReference<WebView> value) {
        targetInstance.webViewRef = value;
        return value;
    }
}
