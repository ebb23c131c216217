/*
 * Drives the power-mode admin UI for the current activity. When the app has a popup open it shows
 * the actions as a dialog, and otherwise as an overlay bar; each action leads to a network fetch
 * or a screen. Preview and Simulate both go through loadCampaigns. Its CampaignCallback stores the
 * promotions, after which Preview opens the promotions activity in state 1, while Simulate first
 * fetches goals and then opens it in state 2. Fetch errors appear as an OK dialog unless the
 * message is 403. Shared state lives in singletons such as CampaignRepository2 and in
 * campaignView, which is rebuilt on a configuration change.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PowerModePresenter extends PowerModeDialogPresenter implements PowerModeView.PowerModeListener {

    /**
     * Overlay bar view. It stays null if no activity existed at construction, is created lazily in
     * onTrackerStart, and is replaced on a configuration change.
     */
    public ActivePanel campaignView;

    public PowerModePresenter(SessionManager controller) {
        super(controller);
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        // Without a current activity the constructor returns before creating the view or
        // registering the listener; attachToBus registers the listener again once a power mode
        // manager exists.
        if (activity == null)
            return;

        final boolean isAdminRole = controller.getUserSession().isContentEditor();
        campaignView = new PowerModeView(activity, this, isAdminRole);

        // Makes the session call back into this presenter for bar actions such as preview,
        // simulate and capture.
        controller.getOrCreateSession().setActionListener(this);
    }

    /** The bar cannot show over a dialog or popup of the app, so the actions come as a dialog then. */
    public boolean shouldShowOverlayBar() {
        return !ViewUtils.hasPopup();
    }

    /**
     * Shows the admin action dialog, or the overlay bar view
     */
    @Override
    public void onTrackerStart() {
        super.onTrackerStart();

        final Activity activity = AppInspector.getInstance().getCurrentActivity();

        // Nothing is shown when there is no activity or when the promotions activity itself is in
        // front.
        if (activity == null || activity instanceof WMPromotionsActivity)
            return;

        if (!shouldShowOverlayBar()) {
            showAdminActionDialog(activity);
        } else {
            // The bubble is reset to its empty state before the bar is shown.
            queuePromotion(BubbleStates.emptyState());
            // This covers a constructor that ran with no activity.
            if (campaignView == null) {
                final boolean isAdminRole = controller.getUserSession().isContentEditor();
                campaignView = new PowerModeView(activity, this, isAdminRole);
            }
            campaignView.show();
        }

    }

    /**
     * Launches the promotions activity with the given state (1 preview, 2 simulate) and the edit
     * permission, then navigates to DiscardEditsAction. With no current activity, neither step
     * happens.
     */
    public final void openPowerModeActivity(int activityState) {
        final Context context = AppInspector.getInstance().getCurrentActivity();
        if (context != null) {
            boolean isAllowEdit = controller.getUserSession().isContentEditor();
            Intent intent = new Intent(context, WMPromotionsActivity.class);
            intent.putExtra("activity_state", activityState);
            intent.putExtra("is_allow_to_edit", isAllowEdit);
            context.startActivity(intent);
            navigateTo(new DiscardEditsAction(controller));
        }
    }

    @Override
    public void attachToBus() {
        super.attachToBus();

        // Runs only while a power mode manager exists; this presenter takes the bubble's taps. Any
        // exception is logged and swallowed, so entering never throws from here.
        try {
            if (getPowerModeManager() != null) {
                controller.getOrCreateSession().setActionListener(this);

                // The bubble enters its ready state, the same state onPanelDismissed restores.
                queuePromotion(BubbleStates.readyState());

                // Clears any stored campaigns so that the next Preview or Simulate stores a fresh
                // list, and stops element polling.
                CampaignRepository2.getInstance().setCampaigns(null);
                ElementStateManager.getInstance().stopPolling();
                // Requests the four icon images from the shared ImageCache ahead of use, passing
                // null where a target would go.
                ImageCache.getInstance().loadImage(CampaignKeys.airplaneBluePath, null);
                ImageCache.getInstance().loadImage(CampaignKeys.airplaneWhitePath, null);
                ImageCache.getInstance().loadImage(CampaignKeys.searchIconPath, null);
                ImageCache.getInstance().loadImage(CampaignKeys.arrowBackPath, null);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onCapturedItems() {
        loadElementsAndScreens();
    }

    @Override
    public void onAppInfo() {
        // Same launch as openPowerModeActivity(3), but with no navigation to DiscardEditsAction
        // afterwards.
        final Context context = AppInspector.getInstance().getCurrentActivity();
        if (context != null) {
            boolean isAllowEdit = controller.getUserSession().isContentEditor();
            Intent intent = new Intent(context, WMPromotionsActivity.class);
            intent.putExtra("activity_state", 3);
            intent.putExtra("is_allow_to_edit", isAllowEdit);
            context.startActivity(intent);
        }
    }

    /**
     * Handles the events posted on the bus
     *
     * @param broadcastKey the local broadcast name
     * @param bundle       the data that was posted
     */
    @Override
    public void onEvent(String broadcastKey, Bundle bundle) {
        // The base class handles every event first; this switch only adds the three keys below,
        // and other keys do nothing here.
        super.onEvent(broadcastKey, bundle);
        switch (broadcastKey) {

            case "walkme.sdk.KEY_SYNC_APP":
                try {
                    // Waits 1000 ms on the main looper, then navigates to the integration dialog
                    // for the current app id.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateTo(new IntegrationDialog(controller,
                                    controller.getUserSession().getAppId(), null));
                        }
                    }, 1000);
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                break;

            case "walkme.sdk.KEY_SEND_LOGS":
                try {
                    String apiUrl = controller.getUserSession().getAppUrl();
                    if (apiUrl == null) {
                        Logger.i("No appUrl!");
                        // The return ends onEvent early; nothing follows the switch, so this acts
                        // like break.
                        return;
                    }

                    // The app URL is a template: for example, base/${ROUTE} becomes base/logs, and
                    // then ?auth= plus the raw token is appended.
                    apiUrl = apiUrl.replace("${ROUTE}", "logs");

                    String authToken = controller.getUserSession().getToken();
                    String requestString = String.format("%s?auth=%s", apiUrl, authToken);
                    StringBuilder requestStringBuilder = new StringBuilder(requestString);
                    JSONObject userData = UserData.getInstance().toJson();
                    // Appends each user-data field as &key=value. Only the value is URL-encoded as
                    // UTF-8; for example, a field name holding "a b" adds &name=a+b.
                    Iterator<String> keysIter = userData.keys();
                    String key;
                    while (keysIter.hasNext()) {
                        key = keysIter.next();
                        requestStringBuilder.append(String.format(
                                "&%s=%s", key, URLEncoder.encode(userData.get(key).toString(), "utf-8")));
                    }

                    // Uploads the log file to the built URL, passing the app id and token again.
                    // Any JSON, encoding or upload exception is caught and logged.
                    CampaignRepository campaignRepository = new CampaignRepository();
                    campaignRepository.uploadFile(requestStringBuilder.toString(),
                            Logger.getLogFile(),
                            controller.getUserSession().getAppId(),
                            controller.getUserSession().getToken());
                } catch (Exception e) {
                    Logger.i("Error on sending logs " + e.getMessage());
                }
                break;

            case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                // The bar is rebuilt for the current activity only if one already existed; the new
                // view is not shown here.
                if (campaignView != null) {
                    try {
                        Activity activity = AppInspector.getInstance().getCurrentActivity();
                        if (activity != null) {
                            final boolean isAdminRole = controller.getUserSession().isContentEditor();
                            campaignView = new PowerModeView(activity, this, isAdminRole);
                        }
                    } catch (Exception e) {
                        Logger.i(e.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    public void onNewCapture() {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            showCaptureDialog(activity);
        }
    }

    @Override
    public boolean isPromotionShowing() {
        // A visible bar is hidden and true is returned. Otherwise the base class decides.
        if (campaignView != null && campaignView.isShown()) {
            campaignView.hide(true);
            return true;
        } else {
            return super.isPromotionShowing();
        }
    }

    /**
     * Fetches the app's segmentations and opens the elements screen with them; a null controller
     * means no request is made.
     */
    public final void loadElementsAndScreens() {
        if (controller == null)
            return;

        CampaignRepository campaignRepository = new CampaignRepository();

        campaignRepository.fetchSegmentations(controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new CampaignRepository.SegmentationCallback() {
            @Override
            public void onSegmentations(List elements, List groups) {
                openElementsScreen(elements, groups);
            }

            @Override
            public void onError(Error error) {
                try {
                    // Same rule as CampaignCallback: a null error or a null message still shows
                    // the dialog, a 403 shows nothing, and a non-numeric message is only logged.
                    if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorMessage("Failed to get elements and screens list");
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.i("failed to handle with onElementsAndScreensErrorResponse " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onExitPowerMode() {
        this.restartLinkedSession();
    }

    /**
     * Simulate path: fetches goals, and with a null app id it makes no request and shows no
     * dialog.
     */
    public final void loadSimulateGoals() {
        if (controller == null) {
            return;
        }

        CampaignRepository campaignRepository = new CampaignRepository();
        if (controller.getUserSession().getAppId() != null) {
            campaignRepository.fetchGoals(controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new CampaignRepository.GoalsCallback() {
                @Override
                public void onGoals(List goals) {
                    // Goals are turned into EventInfo entries, sorted with ViewUtils'
                    // descending-time comparator and stored as pending campaigns before the
                    // activity is opened in state 2.
                    List<EventInfo> pendingEvents = EventInfo.fromEventList(goals);
                    Collections.sort(pendingEvents, ViewUtils.descendingTimeComparator());
                    CampaignRepository2.getInstance().setPendingCampaigns(pendingEvents);
                    openPowerModeActivity(2);
                }

                @Override
                public void onError(Error error) {
                    try {
                        // Same 403 and non-numeric handling as the other fetch errors.
                        if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorMessage("Failed to start Simulate");
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.i("failed to handle with onPowerModeApiGoalsErrorResponse " + e.getMessage());
                    }
                }
            });
        }
    }

    public final void showCaptureDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
        alertDialog.setTitle("Capture");

        final List<CharSequence> items = new ArrayList<>();
        items.add("Capture Screen");
        items.add("Capture Element");
        items.add("Capture Smart Walk-Thru");

        alertDialog.setItems(items.toArray(new CharSequence[0]),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();

                            // With a null controller, a tap only dismisses the dialog.
                            if (controller != null) {
                                // The tapped label is matched by its text, so the strings added to
                                // items and these case labels must stay identical; a changed label
                                // silently does nothing.
                                switch ((String) items.get(which)) {

                                    case "Capture Screen":
                                        navigateTo(new ScreenCaptureSaver(controller,
                                                null,
                                                null,
                                                2,
                                                null,
                                                null));
                                        break;

                                    case "Capture Element":
                                        navigateTo(new CaptureOverlay(controller));
                                        break;

                                    case "Capture Smart Walk-Thru":
                                        navigateTo(new WalkThruCaptureScreen(controller));
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(alertDialog);
    }

    @Override
    public void onPreview() {
        // Preview is state 1.
        loadCampaigns(1);
    }

    /**
     * Titles an OK dialog with the message over the current activity. Any exception while building
     * or showing it is caught and logged, so no dialog appears.
     */
    public final void showErrorMessage(String msg) {
        try {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
            alertDialog.setTitle(msg);

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            showDialog(alertDialog);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public final void openElementsScreen(List elements, List groups) {
        this.navigateTo(new PromotionsHandler(controller, elements, groups));
    }

    @Override
    public void onSimulate() {
        // Simulate is state 2, which makes CampaignCallback fetch goals before opening the
        // activity.
        loadCampaigns(2);
    }

    /**
     * Starts two separate requests: promotions, whose CampaignCallback carries activityState to
     * choose the next step, and labels, whose result is stored as extra nodes. A null controller
     * starts neither.
     */
    public final void loadCampaigns(final int activityState) {
        if (controller == null) {
            return;
        }

        CampaignRepository campaignRepository = new CampaignRepository();
        campaignRepository.fetchPromotions(null, controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new CampaignCallback(this, activityState));

        campaignRepository.fetchLabels(controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new CampaignRepository.LabelsCallback() {
            @Override
            public void onLabels(ArrayList extraNodes) {
                CampaignRepository2.getInstance().setExtraNodes(extraNodes);
            }

            // A labels failure is ignored; only the promotions result drives what happens next.
            @Override
            public void onError() {

            }
        });
    }

    /**
     * Dialog form of the bar's actions, used when shouldShowOverlayBar is false. The indexes 0 to
     * 5 follow the actions array, so reordering the array means reordering the cases.
     */
    public final void showAdminActionDialog(Context context) {

        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
            alertDialog.setTitle("What would you like to do?");
            String[] actions = {"Capture", "Preview", "Simulate", "Captured Items", "App Info", "Exit Power Mode"};
            alertDialog.setItems(actions, (dialog, which) -> {
                switch (which) {
                    case 0:
                        Logger.e("showSelectAdminActionDialog - Capture");
                        showCaptureDialog(context);
                        break;
                    case 1:
                        Logger.e("showSelectAdminActionDialog - preview");
                        loadCampaigns(1);
                        break;
                    case 2:
                        Logger.e("showSelectAdminActionDialog - Simulate");
                        loadCampaigns(2);
                        break;
                    case 3:
                        Logger.e("showSelectAdminActionDialog - Captured Items");
                        loadElementsAndScreens();
                        break;
                    case 4:
                        // Launches the activity in state 3, like onAppInfo, with its own catch so
                        // that a failure is only logged.
                        try {
                            Logger.e("showSelectAdminActionDialog - App Info");
                            boolean isAllowEdit = controller.getUserSession().isContentEditor();
                            Intent intent = new Intent(context, WMPromotionsActivity.class);
                            intent.putExtra("activity_state", 3);
                            intent.putExtra("is_allow_to_edit", isAllowEdit);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                        break;
                    case 5:
                        Logger.e("showSelectAdminActionDialog - Exit Power Mode");
                        // Same as onExitPowerMode.
                        restartLinkedSession();
                        break;

                }
            });
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
            });
            showDialog(alertDialog);
        } catch (Exception e) {
            Logger.i(e.toString());
        }
    }

    @Override
    public void onPanelDismissed() {
        // The bubble returns to its ready state whenever the panel closes.
        queuePromotion(BubbleStates.readyState());
    }
}
