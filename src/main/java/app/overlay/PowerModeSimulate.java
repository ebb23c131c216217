/*
 * Drives Power Mode while a simulation is running. If a power mode manager exists, attaching
 * registers this object as the session's action listener and queues the alert bubble. Tracker
 * start opens the Simulate menu, and a long press anywhere switches to the login flow. Bus events
 * show a segmentation error dialog or a goal-reached toast. Both menu choices first clear
 * simulation data and dismiss campaigns, then go to a PromoController or restart the linked
 * session.
 */
package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class PowerModeSimulate extends PowerModeDialogPresenter implements LongPressDetector.LongPressListener {

    /**
     * Every global touch is passed to it, and it calls onLongPress back on this object.
     */
    public LongPressDetector touchHandler;
    /**
     * Loaded once in the constructor; if loading throws it stays null, and showGoalReachedToast
     * then returns early for every event.
     */
    public HashMap trackedEvents;

    public PowerModeSimulate(SessionManager sessionManager) {
        super(sessionManager);

        this.touchHandler = new LongPressDetector(this);

        try {
            this.trackedEvents = LanguageMapStore.getInstance().getSimulateGoalNames();
        } catch (Exception e){
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onTrackerStart() {
        super.onTrackerStart();

        showSimulateMenu();
    }

    @Override
    public void onLongPress() {
        // Replaces this presenter with the login flow, which opens its credentials dialog on
        // attach.
        navigateTo( new PowerModeLogin(controller));
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        // Without a power mode manager, no action listener is set and no bubble is queued.
        if(getPowerModeManager() != null){
            controller.getOrCreateSession().setActionListener(this);
            queuePromotion(BubbleStates.alertState());
        }
    }

    @Override
    public void release(){
        super.release();
    }

    @Override
    public void onEvent(String eventKey, Bundle data) {
        super.onEvent(eventKey, data);

        // Only these two bus keys are handled here; data must carry "message" or "goalName".
        if("walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE".equals(eventKey)) {
            String message = data.getString("message");
            showSimulatedError(message);
        }else if("walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE".equals(eventKey)){
            String eventName = data.getString("goalName");
            showGoalReachedToast(eventName);
        }
    }


    @Override
    public void onGlobalTouch(MotionEvent e) {
        touchHandler.handleTouch(e);
    }

    public final void showSimulateMenu() {
        AppInspector appInspector = AppInspector.getInstance();
        final Activity activity = appInspector.getCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

        alertDialogBuilder.setTitle("Simulate");

        // The order matters: the switch below reads index 0 as stop and 1 as exit.
        String[] listItems = {"Stop simulate", "Exit Power Mode"};

        alertDialogBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int i) {
                try{
                    // Simulation data is cleared before either choice acts.
                    clearSimulation();
                    dismissAllActiveCampaigns();
                    switch(i) {
                        case 0:
                            Logger.e("showSelectAdminActionDialog - Stop Simulate");
                            navigateTo(new PromoController(controller));
                            break;
                        case 1:
                            Logger.e("showSelectAdminActionDialog - Exit Power Mode");
                            restartLinkedSession();
                            break;
                    }

                    dialog.dismiss();
                }catch (Exception e){
                    Logger.i(e.toString());
                }

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(alertDialogBuilder);
    }

    /**
     * Clears promotion data, then refreshes the language store only if a simulate device id was
     * stored. After that it removes the three simulate keys and the simulate goals. The device id
     * check must come before its removal, because the key is gone afterwards.
     */
    public final void clearSimulation(){
        PromoManager.getInstance().clearData();

        if(LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_SIMULATE_DEVICE_ID") != null){
            LanguageMapStore.getInstance().refresh();
        }

        LanguageMapStore promoManager = LanguageMapStore.getInstance();
        promoManager.removeWalkMeValue("POWER_MODE_SIMULATE_DEVICE_ID");
        promoManager.removeWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS");
        promoManager.removeWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS");
        promoManager.clearSimulateGoals();
    }

    public final void showGoalReachedToast(final String eventName) {
        // Shows a toast only for a non-empty name that appears among the values of trackedEvents;
        // every other name is ignored.
        if( TextUtils.isEmpty(eventName)
                || trackedEvents == null
                || !trackedEvents.containsValue(eventName)){
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    AppInspector appInspector = AppInspector.getInstance();
                    Activity activity = appInspector.getCurrentActivity();
                    if(activity != null) {
                        Toast toast = Toast.makeText(activity, "Reached Tracked Event " + eventName, Toast.LENGTH_SHORT);
                        // Raises the toast above center by one sixth of the display height; a 1920
                        // px tall display gives an offset of -320.
                        toast.setGravity(Gravity.CENTER, 0, -ViewUtils.getDisplaySize().y / 6);
                        toast.show();
                    }
                }catch (Exception e){
                    Logger.i(e.getMessage());
                }
            }
        });
    }

    /**
     * Shows nothing when there is no current activity; OK only closes the dialog and leaves
     * simulation running.
     */
    public void showSimulatedError(final String message) {
        AppInspector appInspector = AppInspector.getInstance();
        final Activity activity = appInspector.getCurrentActivity();
        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

        builder.setTitle("Campaign Segmentation Failed");
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Logger.e("### simulate dialog show");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }
}
