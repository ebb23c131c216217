/*
 * Runs a promotion. For native rate-us promotions, it starts a NativeRateSurvey in the context of
 * the top root view, falling back to the activity. The listener is told the campaign started even
 * when no activity is current or nothing was shown. pauseSlides forwards to the survey's play-core
 * check, and a CTA click dispatches the CTA and then drops the listener.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.model.Promotion;

public class ViewStep extends PromotionController {
    public NativeRateSurvey webView = null;

    public ViewStep(Promotion promotion, PromotionCallback listener, boolean delayed) {
        super(promotion, listener, delayed);
    }

    @Override
    public void startCampaign() {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            View rootView = ViewUtils.getTopRootView(activity, true);
            // The top root view's context is preferred because it may differ from the activity,
            // for example when a themed or overlaid root is on top.
            Context context = rootView != null ? rootView.getContext() : activity;
            if (promotion.isNativeRateUs()) {
                webView = new NativeRateSurvey();
                webView.playRateSurvey(context, activity, promotion, this);
            }
        }
        if (listener != null) {
            listener.onCampaignStarted();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pauseSlides() {
        try {
            if (webView != null) {
                webView.checkPlayCoreActivity();
            }
        } catch (Exception e) {
            // The survey check's failures are only logged, so pausing never throws to the caller.
            Logger.error("" + e.getMessage());
        }
    }

    @Override
    public void onCtaClicked(long ctaId, String cta, String promotionId) {
        dispatchCta(ctaId, cta);
        // Dropping the listener after the dispatch means a later startCampaign skips
        // onCampaignStarted.
        listener = null;
    }
}
