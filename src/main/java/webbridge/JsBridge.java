/*
 * Connects a WebView's JavaScript to native listeners: the @JavascriptInterface methods receive
 * strings from the page, and dispatchHandler routes a JSON message to one of them by name. Three
 * registries receive the events: element-click listeners, screen listeners, and NodeCallback lists
 * keyed by element key. Tracking events build a UiElement from the string and the WebView's window
 * location, look up the callbacks under that element's key and call one NodeCallback method on
 * each. Every JavaScript entry point but onScreenElementClicked catches any exception and only
 * logs it, so a failing listener stops the remaining listeners of that event.
 */
package webbridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.overlay.ActivityTracker;
import app.overlay.AppContext;
import app.overlay.AppConfig;
import app.overlay.GetterInfo;
import app.overlay.Logger;
import app.overlay.AppInspector;
import app.overlay.ElementFinder;
import app.overlay.UiElement;
import app.overlay.ViewUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JsBridge {
    private final String interfaceName = "WMJsBridgeInterface";
    /**
     * Maps an element key to its NodeCallback list; a key is present only while its list is
     * non-empty, since removeTrackListener drops emptied lists.
     */
    private final HashMap trackListeners = new HashMap();
    /**
     * Screen and click listeners hold no null and no duplicate, as their add methods check both.
     */
    private final ArrayList screenListeners = new ArrayList();
    private final ArrayList elementListeners = new ArrayList();
    /**
     * Holds the WebView weakly, so the bridge does not keep it reachable;
     * ViewUtils.getWindowLocationOf receives it for each parsed element.
     */
    private final WeakReference viewRef;

    public JsBridge(WebView view) {
        this.viewRef = new WeakReference(view);
    }

    public interface ElementClickListener {
        void onElementClick(UiElement uiElement);
    }

    public interface ScreenListener {
        void onElementsVisibilityChanged(HashMap hashMap);

        void onPageReady();

        void onScreenChanged(String str);

        void onScreenElementClicked(String str);
    }

    public void dispatchHandler(JSONObject json) {
        try {
            String handler = json.optString("handler");
            String data = json.optString("data");
            if (!TextUtils.isEmpty(handler)) {
                if (!TextUtils.isEmpty(data)) {
                    Method method = getClass().getMethod(handler, String.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        method.invoke(this, data);
                    }
                } else {
                    Method method = getClass().getMethod(handler);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        method.invoke(this);
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }
    }

    @JavascriptInterface
    public void onElementClicked(String str) {
        try {
            // A throw from any listener ends the loop, so later listeners miss this click; only
            // the input string is logged.
            UiElement uiElement = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef));
            Iterator it = this.elementListeners.iterator();
            while (it.hasNext()) {
                ((ElementClickListener) it.next()).onElementClick(uiElement);
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", "onElementClicked: " + str);
        }
    }

    @JavascriptInterface
    public void onScreenChange(String str) {
        try {
            Iterator it = this.screenListeners.iterator();
            while (it.hasNext()) {
                ((ScreenListener) it.next()).onScreenChanged(str);
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", e.toString());
        }
    }

    @JavascriptInterface
    public void onScreenElementClicked(String str) {
        // Unlike the other callbacks there is no try block, so a listener's exception propagates
        // out of this method.
        if (str == null) {
            return;
        }
        Iterator it = this.screenListeners.iterator();
        while (it.hasNext()) {
            ((ScreenListener) it.next()).onScreenElementClicked(str);
        }
    }

    @JavascriptInterface
    public void onScreenElementsChangedVisibility(String str) {
        try {
            // Input must be a JSON object; if parsing fails, the failure is logged and no listener
            // is called.
            JSONObject json = new JSONObject(str);
            HashMap hashMap = new HashMap();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // Missing or non-numeric values read as 0 and so become INVISIBLE. For example,
                // {"a":1,"b":2} yields {a=VISIBLE, b=GONE}.
                int optInt = json.optInt(next);
                // 0 -> INVISIBLE, 1 -> VISIBLE, anything else -> GONE
                hashMap.put(next, optInt != 0 ? optInt != 1 ? View.GONE : View.VISIBLE : View.INVISIBLE);
            }
            // Every screen listener receives the same map instance.
            Iterator it = this.screenListeners.iterator();
            while (it.hasNext()) {
                ((ScreenListener) it.next()).onElementsVisibilityChanged(hashMap);
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", e.toString());
        }
    }

    @JavascriptInterface
    public void onTrackElementChangedFrame(String str) {
        try {
            // Callbacks are found by the parsed element's key, and a key with no registration is
            // ignored; each callback gets onMiss with the new element.
            UiElement uiElement = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef));
            String key = uiElement.getKey();
            ArrayList arrayList = (ArrayList) this.trackListeners.get(key);
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((ElementFinder.NodeCallback) it.next()).onMiss(uiElement);
                }
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", "FAILED onTrackElementChangedFrame: " + str);
        }
    }

    @JavascriptInterface
    public void onTrackElementChangedVisibility(String str) {
        try {
            UiElement uiElement = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef));
            String key = uiElement.getKey();
            ArrayList arrayList = (ArrayList) this.trackListeners.get(key);
            if (arrayList == null || arrayList.size() <= 0) {
                return;
            }
            Iterator it = arrayList.iterator();
            // onResult(true) when the element's visibility is 0, which is View.VISIBLE, and false
            // otherwise.
            while (it.hasNext()) {
                ((ElementFinder.NodeCallback) it.next()).onResult(uiElement.getVisibility() == 0);
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", "onTrackElementChangedVisibility: " + str);
        }
    }

    @JavascriptInterface
    public void onTrackElementClicked(String str) {
        try {
            UiElement uiElement = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef));
            String key = uiElement.getKey();
            ArrayList arrayList = (ArrayList) this.trackListeners.get(key);
            // Each callback under the key gets onNode with the clicked element.
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((ElementFinder.NodeCallback) it.next()).onNode(uiElement);
                }
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", e.toString());
        }
    }

    @JavascriptInterface
    public void onTrackElementEditorAction(String str) {
        try {
            UiElement uiElement = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef));
            String key = uiElement.getKey();
            ArrayList arrayList = (ArrayList) this.trackListeners.get(key);
            if (arrayList == null || arrayList.size() <= 0) {
                return;
            }
            // A tracked editor action reaches each callback as onMatch.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((ElementFinder.NodeCallback) it.next()).onMatch(uiElement);
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", e.toString());
        }
    }

    @JavascriptInterface
    public void onTrackElementFocusOut(String str) {
        try {
            // The element is parsed only for its key; callbacks get onDone with no element.
            String key = new UiElement(str, ViewUtils.getWindowLocationOf(this.viewRef)).getKey();
            ArrayList arrayList = (ArrayList) this.trackListeners.get(key);
            if (arrayList == null || arrayList.size() <= 0) {
                return;
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((ElementFinder.NodeCallback) it.next()).onDone();
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", "onTrackElementFocusOut: " + str);
        }
    }

    public void addElementListener(ElementClickListener elementClickListener) {
        if (elementClickListener == null || this.elementListeners.contains(elementClickListener)) {
            return;
        }
        this.elementListeners.add(elementClickListener);
    }

    /**
     * Unlike the other add methods there is no duplicate check, so the same callback added twice
     * under one key is called twice per event.
     */
    public void addTrackListener(String str, ElementFinder.NodeCallback nodeCallback) {
        if (str == null || nodeCallback == null) {
            return;
        }
        ArrayList arrayList = (ArrayList) this.trackListeners.get(str);
        if (arrayList != null) {
            arrayList.add(nodeCallback);
            return;
        }
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(nodeCallback);
        this.trackListeners.put(str, arrayList2);
    }

    public void addScreenListener(ScreenListener screenListener) {
        if (screenListener == null || this.screenListeners.contains(screenListener)) {
            return;
        }
        this.screenListeners.add(screenListener);
    }

    @JavascriptInterface
    public void onAppDataLoaded(String str) {
        try {
            // Does nothing until AppInspector has a config. Each JSON key is compared
            // case-insensitively with every attribute's getter argument; a match stores the value
            // as text under the JSON's own key, as a public or private user attribute by
            // isAppPublic. For {"Plan":"gold"} and a public getter with argument "plan",
            // setUserAttribute("Plan","gold") runs. Several matching getters set it several times.
            AppConfig configValue = AppInspector.getInstance().getConfigValue();
            if (configValue != null) {
                ArrayList attributes = configValue.getAttributes();
                JSONObject json = new JSONObject(str);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    Iterator it = attributes.iterator();
                    while (it.hasNext()) {
                        GetterInfo getterInfo = (GetterInfo) it.next();
                        if (getterInfo.extractGetterArgument() != null && getterInfo.extractGetterArgument().equalsIgnoreCase(next)) {
                            if (getterInfo.isAppPublic()) {
                                AppContext.setUserAttribute(next, json.optString(next));
                            } else {
                                AppContext.setPrivateUserAttribute(next, json.optString(next));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", "FAILED onAppDataLoaded: " + str);
        }
    }

    public void removeElementListener(ElementClickListener elementClickListener) {
        if (elementClickListener == null) {
            return;
        }
        this.elementListeners.remove(elementClickListener);
    }

    public void removeTrackListener(String str, ElementFinder.NodeCallback nodeCallback) {
        ArrayList arrayList;
        // An unknown key is ignored; ArrayList.remove drops only the first occurrence of a
        // callback added twice.
        if (str == null || (arrayList = (ArrayList) this.trackListeners.get(str)) == null) {
            return;
        }
        arrayList.remove(nodeCallback);
        // Dropping the emptied list keeps the key absent, so lookups and countTrackListeners treat
        // it like one never registered.
        if (arrayList.size() == 0) {
            this.trackListeners.remove(str);
        }
    }

    public void notifyPageReady() {
        try {
            Iterator it = this.screenListeners.iterator();
            while (it.hasNext()) {
                ((ScreenListener) it.next()).onPageReady();
            }
        } catch (Exception e) {
            Logger.i("WMJsBridgeInterface", e.toString());
        }
    }

    /**
     * Returns 0 for a key with no registrations, including a null key, since addTrackListener
     * never stores one.
     */
    public int countTrackListeners(String str) {
        ArrayList arrayList = (ArrayList) this.trackListeners.get(str);
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }
}
