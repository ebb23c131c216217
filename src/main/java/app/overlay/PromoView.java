/*
 * Full-screen overlay that shows a promotion's web page in a pooled WebView. The constructor sizes
 * the view to the display, builds the WebView from the action's URL or the first "url" widget,
 * loads it, and listens for destruction broadcasts. When a finished page URL matches the action's
 * redirect-dismiss regex, the CTA listener is called once with an ok URI and a dismiss event is
 * broadcast. A PROMOTION_DESTROYED broadcast for this promotion's id hands the WebView back to the
 * pool.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import app.model.Step;

public class PromoView extends RelativeLayout implements EventBus.BroadcastListener {
    public InAppElement action;
    /**
     * Once true, later page loads no longer trigger the CTA callback or the dismiss event.
     */
    public boolean dismissed;
    public Step promotion;
    /**
     * Held weakly, so this view does not keep the listener alive; the callback is skipped after it
     * is collected.
     */
    public WeakReference listenerRef;
    public WebView webView;

    public PromoView(Context context, Step promotion, ViewStyle viewStyle, InAppElement action, CtaHolder.CtaListener listener) {
        super(context);
        try {
            this.promotion = promotion;
            this.dismissed = false;
            this.action = action;
            this.listenerRef = new WeakReference(listener);
            LayoutParams rLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            Point displaySize = ViewUtils.getDisplaySize();
            rLayoutParams.width = displaySize.x;
            rLayoutParams.height = displaySize.y;
            // The size is the display size, not MATCH_PARENT.
            rLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
            setLayoutParams(rLayoutParams);
            WidgetBuilder.applyBackground(this, (LayoutParams) getLayoutParams(), viewStyle);
            setClickable(true);
            // createWebView must run before loadUrl, which does nothing without a WebView. Any
            // failure is only logged, which can leave the view partly built.
            createWebView(context);
            loadUrl();
            EventBus.getInstance().register(this, "walkme.sdk.PROMOTION_DESTROYED");
        } catch (Exception e) {
            Logger.error("Failed to create promotion");
        }
    }

    /**
     * The action's URI wins. Otherwise the first "url" widget found in the canvas is used, and
     * becomes the action whose redirect-dismiss regex ends the page; null if there is none.
     */
    private String getUrl() {
        if (this.action != null) {
            return this.action.getUri();
        }
        for (StyledWidgetList styledElements : (Collection<StyledWidgetList>) this.promotion.getCanvas().values()) {
            if (styledElements.getWidgets() != null) {
                for (InAppElement element : (List<InAppElement>) styledElements.getWidgets()) {
                    if (element.getType().equals("url")) {
                        this.action = element;
                        return element.getUri();
                    }
                }
            }
        }
        return null;
    }

    public final void clearWebView() {
        if (this.webView != null) {
            // Returned through the pool rather than destroyed. A later createWebView could then
            // obtain a new WebView.
            WebViewPool.getInstance().detachFromParent(this.webView);
        }
        this.webView = null;
    }

    @Override
    public void onEvent(String event, Bundle parameters) {
        // Only a broadcast carrying this promotion's id releases the WebView.
        if ("walkme.sdk.PROMOTION_DESTROYED".equals(event) && parameters != null && this.promotion.getPromotionId().equals(parameters.getString("promotion_id"))) {
            clearWebView();
        }
    }

    public final void createWebView(Context context) {
        // getUrl may set action as a side effect, which the page-finished handler later relies on
        // for the regex and CTA id.
        String url = getUrl();
        // At most one WebView per view. With no URL, none is created and loadUrl also does
        // nothing.
        if (this.webView == null && url != null) {
            this.webView = WebViewPool.getInstance().getWebView(url, context);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Bridge.ClickBinder.bindPageFinished(this, view, url);
                    super.onPageFinished(view, url);
                    if (!PromoView.this.dismissed) {
                        Logger.debug("did finish loading url " + url);
                        if (PromoView.this.action != null) {
                            String redirectDismissRegex = PromoView.this.action.getRedirectDismissRegex();
                            if (redirectDismissRegex != null && url.matches(redirectDismissRegex)) {
                                String stepId = PromoView.this.promotion.getPromotionId();
                                if (!(PromoView.this.listenerRef == null || PromoView.this.listenerRef.get() == null)) {
                                    ((CtaHolder.CtaListener) PromoView.this.listenerRef.get()).onCtaClicked(PromoView.this.action.getCtaId(), "abbi://ok", stepId);
                                }
                                // The dismiss event is broadcast even when the listener has been
                                // collected.
                                EventBus.getInstance().dispatchEvent("walkme.sdk.PROMOTION_CALL_DISMISS", null);
                                PromoView.this.dismissed = true;
                            }
                        }
                    }
                }
            };
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.setWebViewClient(webViewClient);
            this.webView.setWebChromeClient(new FullscreenVideoChromeClient());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.webView.setLayoutParams(params);
            addView(this.webView);
        }
    }

    public final void loadUrl() {
        String url = getUrl();
        if (url != null) {
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            // The load is skipped when the pooled WebView's original URL already equals this one.
            if (this.webView != null && !url.equals(this.webView.getOriginalUrl())) {
                Bridge.ClickBinder.prepareWebView(this.webView);
                this.webView.loadUrl(url);
            }
        }
    }
}
