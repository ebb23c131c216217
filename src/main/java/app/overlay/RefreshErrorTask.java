/*
 * Resumes preview after a failed refresh, using the currentPromotion already loaded. It chooses
 * between the AutoSteps dialog and showStepPreview by the same rule as RefreshCompleteTask.
 */
package app.overlay;

public class RefreshErrorTask implements Runnable {

    public final RefreshCampaignCallback callback;

    public RefreshErrorTask(RefreshCampaignCallback callback) {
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
