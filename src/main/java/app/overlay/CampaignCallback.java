/*
 * Receives the result of the promotions fetch that loadCampaigns starts. It stores the campaigns
 * in the shared CampaignRepository2 and posts the next step, or an error dialog, to the main
 * thread.
 */
package app.overlay;

import app.model.Promotion;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CampaignCallback implements CampaignRepository.PromotionsCallback {

    public final PowerModePresenter presenter;
    public final int activityState;

    public CampaignCallback(PowerModePresenter presenter,
                            int activityState) {
        this.presenter = presenter;
        this.activityState = activityState;
    }

    @Override
    public void onPromotions(ArrayList flows) {
        CampaignRepository2.getInstance().setCampaigns(flows);
        new Handler(Looper.getMainLooper()).post(new CampaignsLoadedTask(this));
    }

    @Override
    public void onError(Error error) {
        try {
            // A message that parses to 403 shows nothing. A non-numeric message makes parseInt
            // throw, which is only logged.
            if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                new Handler(Looper.getMainLooper()).post(new CampaignsErrorTask(this));
            }
        } catch (Exception e) {
            Logger.i("failed to handle with onCampaignsErrorResponse " + e.getMessage());
        }
    }
}
