/*
 * Main-thread step after campaigns arrive: Simulate (state 2) goes on to fetch goals, and every
 * other state opens the activity in state 1.
 */
package app.overlay;

public class CampaignsLoadedTask implements Runnable {
    public final CampaignCallback owner;

    public CampaignsLoadedTask(CampaignCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activityState == 2) {
            owner.presenter.loadSimulateGoals();
        } else {
            owner.presenter.openPowerModeActivity(1);
        }
    }
}
