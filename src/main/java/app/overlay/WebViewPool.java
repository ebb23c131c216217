/*
 * Caches WebViews by string key, so later requests for a key reuse the same view, and tears them
 * down on request. getWebView creates a view on first use and, on later calls, detaches the cached
 * view from its old parent. destroyWebView and destroyAll remove views from the map and unload
 * them. Parent removal and destroyAll are posted to the main looper, so they finish after the
 * calling method returns.
 */
package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.overlay.ClickBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WebViewPool {

    private static WebViewPool instance;

    private HashMap webViews;

    public WebViewPool() {
        webViews = new HashMap();
    }

    public static WebViewPool getInstance() {
        if (instance == null) {
            instance = new WebViewPool();
        }

        return instance;
    }

    /**
     * The context is used only when the key has no view yet; a cached view keeps the context it
     * was created with.
     */
    public WebView getWebView(String key, Context context) {

        WebView webView = (WebView) webViews.get(key);

        if (webView == null) {
            webView = new WebView(context);
            webViews.put(key, webView);
        } else {
            detachFromParent(webView);
        }

        return webView;
    }

    /**
     * The removal is posted, so the view can still have its old parent when this returns. The
     * parent is checked again inside the runnable because it may have changed before the runnable
     * runs.
     */
    public void detachFromParent(WebView window) {

        if (window.getParent() != null) {

            Runnable runnable =
                    () -> {
                        if (window.getParent() != null) {
                            ((ViewGroup) window.getParent()).removeView(window);
                        }
                    };

            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    public void destroyAll() {

        Runnable runnable =
                () -> {
                    // destroyWebView catches Exceptions itself; only a Throwable that escapes it
                    // ends this loop, leaving the remaining views in the map.
                    try {

                        // iterate over a copy, destroyWebView removes entries from the map
                        for (String key : new ArrayList<String>((Set<String>) webViews.keySet())) {
                            destroyWebView(key);
                        }
                    } catch (Throwable t) {
                        Logger.warn("failed to destroy webView " + t.getMessage());
                    }
                };

        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public void destroyWebView(String key) {
        // The view is removed from the map first, so a failure in the steps below still drops it
        // from the pool.
        WebView webView = (WebView) webViews.remove(key);

        if (webView != null) {

            try {
                detachFromParent(webView);

                ClickBinder.detachFromParent(webView);
                // The view loads about:blank before it is paused and its child views are removed.
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
            } catch (Exception e) {
                Logger.warn(e.getMessage());
            }
        }
    }
}
