/*
 * Resumes preview after a successful refresh. A campaign with visible children gets the AutoSteps
 * dialog when showAutoSteps allows it, and others go straight to showStepPreview. Without a
 * currentPromotion nothing happens.
 */
package app.overlay;

public class RefreshCompleteTask implements Runnable {

    public final RefreshCampaignCallback callback;

    public RefreshCompleteTask(RefreshCampaignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.presenter.currentPromotion != null) {
            if (callback.presenter.currentPromotion.hasVisibleChild() && callback.showAutoSteps) {
                callback.presenter.showAutoStepsDialog(true);
            } else {
                callback.presenter.showStepPreview(callback.presenter.currentPromotion, true);
            }
        }
    }
}
