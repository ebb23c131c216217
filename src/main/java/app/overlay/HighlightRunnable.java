/*
 * Completes an automated tap once the ripple effect has played. It removes the ripple, sends a
 * synthetic tap at the stored point, and then logs a step click with flag 5 and advances the
 * walkthrough. StepPlaybackTask posts it 600 ms after starting the ripple and lends its manager,
 * flow and step through package fields.
 */
package app.overlay;

import android.view.View;

class HighlightRunnable implements Runnable {
    private final StepPlaybackTask parent;
    private final RippleView highlight;
    private final View view;
    private final float centerX;
    private final float centerY;

    HighlightRunnable(StepPlaybackTask parent, RippleView highlight, View view, float centerX, float centerY) {
        this.parent = parent;
        this.highlight = highlight;
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        ViewUtils.removeViewFromParent(highlight);

        TouchSimulator.dispatchTap(view, centerX, centerY);

        // Checked again because the walkthrough may have stopped during the delay, in which case
        // only the tap happens.
        if (CampaignManager.getWalkthroughPlayer(parent.manager) != null) {
            try {
                PromoEventTracker.logStepClick(parent.flow, parent.step,
                        CampaignManager.getWalkthroughPlayer(parent.manager).getPreviousStep(), 5);
                CampaignManager.getWalkthroughPlayer(parent.manager).advance();
            } catch (Exception e) {
                Logger.error("Walkthrough player step " + e.getMessage());
            }
        }
    }
}
