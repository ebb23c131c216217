/*
 * Receives the result of refreshCampaign. On success it puts the fetched copy with the matching id
 * into both the repository and the presenter's currentPromotion, then posts RefreshCompleteTask.
 * On error it shows a toast and posts RefreshErrorTask unless the error message parses to 403.
 * Both paths remove the loader first.
 */
package app.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

import app.model.Promotion;

public class RefreshCampaignCallback implements CampaignRepository.PromotionsCallback {

    public final DiscardEditsAction presenter;
    /**
     * When true, the follow-up task may show the AutoSteps dialog. Its value comes from
     * refreshCampaign's argument.
     */
    public final boolean showAutoSteps;

    public RefreshCampaignCallback(DiscardEditsAction presenter, final boolean showAutoSteps) {
        this.presenter = presenter;
        this.showAutoSteps = showAutoSteps;
    }

    @Override
    public void onPromotions(ArrayList campaigns) {
        presenter.removeLoaderFragment();

        //update current step
        for (Promotion wmPromo : (ArrayList<Promotion>) campaigns) {
            // Only the first matching id is used. With no match, currentPromotion keeps its old
            // object and the repository is left unchanged.
            if (presenter.currentPromotion != null && wmPromo.getPromotionId().equals(presenter.currentPromotion.getPromotionId())) {
                CampaignRepository2.getInstance().updateCampaign(wmPromo);
                presenter.currentPromotion = wmPromo;
                break;
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RefreshCompleteTask(this));
    }

    @Override
    public void onError(Error error) {
        presenter.removeLoaderFragment();

        try {
            // A non-numeric message throws here, so only the log runs, with no toast and no
            // follow-up task.
            if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                Activity context = AppInspector.getInstance().getCurrentActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getApplicationInstance(), "Failed to refresh campaign", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new RefreshErrorTask(this));
            }
        } catch (Exception ex) {
            Logger.i("failed to handle with onCampaignsErrorResponse " + ex.getMessage());
        }
    }
}
