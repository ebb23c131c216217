/*
 * A presenter, once attached to the bus, either opens a simulation screen or verifies a stored
 * session token, and it opens a login screen on a long press detected from global touches.
 * Verification loads the stored session JSON and passes its token to
 * CampaignRepository.checkWhoAmI with this object as callback. Success hands the stored session to
 * handleLinkedPromotions; failure releases the session and clears what was stored. A missing
 * stored session counts as failure without any request.
 */
package app.overlay;

import android.view.MotionEvent;

import org.json.JSONObject;

public class PromoController extends PowerModeDialogPresenter implements LongPressDetector.LongPressListener, CampaignRepository.WhoAmICallback {

    public LongPressDetector touchHandler;


    public PromoController(SessionManager session) {
        super(session);

        touchHandler = new LongPressDetector(this);
    }


    @Override
    public void onLongPress() {
        navigateTo(new PowerModeLogin(controller));
    }


    @Override
    public void onSuccess() {
        if (controller != null) {
            this.handleLinkedPromotions(controller.getUserSession().loadStoredSession());

        }
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        // Exceptions from the lookups or navigation are logged, not propagated.
        try {

            if(controller !=null){
                String simulatePromotions= LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS");
                String simulateGoalIds= LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS");

                // Either simulation value alone is enough to route to PowerModeSimulate instead of
                // checking the token.
                if(simulatePromotions!=null||simulateGoalIds!=null) {
                    navigateTo(new PowerModeSimulate(controller));
                }
                else
                {
                    requestToken(this);
                }
            }
        }
        catch (Exception e)
        {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void release() {
        super.release();
    }


    @Override
    public void onFailure() {
        if (controller != null) {

            controller.releaseSession();
            controller.getUserSession().clearStoredSession();
        }
    }

    @Override
    public void onGlobalTouch(MotionEvent ev) {
        // Every global touch goes to the detector, which calls onLongPress back on this object.
        touchHandler.handleTouch(ev);
    }

    public final void requestToken(CampaignRepository.WhoAmICallback whoAmICallback) {
        if (controller != null) {
            JSONObject userSessionJson = controller.getUserSession().loadStoredSession();
            if (userSessionJson != null) {
                CampaignRepository campaignRepo = new CampaignRepository();
                campaignRepo.checkWhoAmI(whoAmICallback, userSessionJson.optString("token"));
            } else {
                // Without a stored session no request is sent; the callback, if any, gets
                // onFailure directly.
                if (whoAmICallback != null) {
                    whoAmICallback.onFailure();
                }
            }
        }
    }
}
