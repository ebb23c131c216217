/*
 * Main-thread task that shows the campaign fetch failure, naming the goals list too when the
 * request came from Simulate (state 2).
 */
package app.overlay;

public class CampaignsErrorTask implements Runnable {
    public final CampaignCallback owner;

    public CampaignsErrorTask(CampaignCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String msg = "Failed to get campaigns";
        if (owner.activityState == 2) {
            msg += " and goals list";
        }

        owner.presenter.showErrorMessage(msg);
    }
}
