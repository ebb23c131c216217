/*
 * Power-mode presenter that, on construction, sorts and stores the screen campaigns (enabling
 * those currently on screen) and the action campaigns in CampaignRepository2, then launches the
 * promotions activity. Later it listens on the bus for what the activity reports back and
 * navigates to a screen capture, the main power-mode presenter or an element presenter.
 * storePromotions is what opens the activity, so the constructor calls it last.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.prefs.AnalyticsManager;

import java.util.Collections;
import java.util.List;

public class PromotionsHandler extends PowerModeDialogPresenter {

    public PromotionsHandler(SessionManager controller, List campaigns, List allCampaigns) {
        super(controller);

        try {
            // Both steps share one try block, so if building or storing the screen list throws,
            // the action list is never stored and the activity never opens.
            List<EventInfo> screenList = EventInfo.fromScreenList(allCampaigns);
            showPromotions(screenList);

            // Runs second because storePromotions also starts the activity, which then opens after
            // the screen campaigns are already in the repository.
            List<EventInfo> actionList = EventInfo.fromActionList(campaigns);
            storePromotions(actionList);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        // Leaving the touch dispatch (the promotions activity takes the screen) and queuing the
        // ready state happen only while a power-mode manager exists. The bus events the activity
        // sends back are still heard.
        if (getPowerModeManager() != null) {
            TouchEventDispatcher.getInstance().removeListener(this);
            PromotionsHandler.this.queuePromotion(BubbleStates.readyState());
        }
    }


    @Override
    public void release() {
        super.release();
    }


    @Override
    public void onEvent(String event, Bundle data) {
        // The superclass sees every event first; the switch only adds navigation for the three
        // events the promotions activity sends.
        super.onEvent(event, data);
        try {
            switch (event) {
                case "walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN": {
                    String screen = data.getString("screen");
                    navigateTo(new ScreenCaptureSaver(controller, screen, null, 4, null, null));
                    break;
                }
                case "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE": {
                    navigateTo(new PowerModePresenter(controller));
                    break;
                }
                case "walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN": {
                    String selectedUiNode = data.getString("element");
                    navigateTo(new ElementPresenter(controller, selectedUiNode));
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public final void openPromotionsActivity() {
        // The current activity may be null; the intent is then built but never started.
        Context context = AppInspector.getInstance().getCurrentActivity();
        // Only content editors get editing rights passed to the activity.
        boolean allowToEdit = controller.getUserSession().isContentEditor();
        Intent wmsActivity = new Intent(context, WMPromotionsActivity.class);
        wmsActivity.putExtra("activity_state", 5);
        wmsActivity.putExtra("is_allow_to_edit", allowToEdit);
        if (context != null) context.startActivity(wmsActivity);

    }

    /*
     * marks the promotions of the current screen as enabled and stores them in singleton
     * @param promotions list of events
     * */
    public final void showPromotions(List<EventInfo> promotions) {
        if (promotions != null) {
            // Sorted with the descending time comparator before enabling, so the repository
            // receives the list in that order.
            Collections.sort(promotions, ViewUtils.descendingTimeComparator());

            for (int i = 0; i < promotions.size(); i++) {
                // Only campaigns that AnalyticsManager reports as on screen are enabled; the rest
                // keep whatever enabled flag they already had.
                if (AnalyticsManager.getInstance().isOnScreen(promotions.get(i).getName())) {
                    promotions.get(i).setEnabled(true);
                }
            }
            CampaignRepository2.getInstance().setArchivedCampaigns(promotions);
        }
    }


    /*
    * store promotions in singleton
    * @param actionList list of events
    * */
    public final void storePromotions(List<EventInfo> actionList) {

        if (actionList != null) {
            try {
                // Sorting, storing and opening the activity share this try, so a failure in
                // sorting or storing also skips the launch.
                Collections.sort(actionList, ViewUtils.descendingTimeComparator());
                CampaignRepository2.getInstance().setAttributeNodes(actionList);
                openPromotionsActivity();
            } catch (Exception e) {
               Logger.error(e.getMessage());
            }
        }
    }

}
