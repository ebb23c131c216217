/*
 * A power-mode presenter that plays a flow step by step while it is being edited. The full
 * constructor stores the flow and the edit map, builds an EditPanel for SWT flows, registers the
 * promotion, and starts the walkthrough at the given step with itself as the listener. Walkthrough
 * and tracker callbacks keep the bubble in step through queuePromotion. They also show dialogs
 * when a step is missed or still pending capture, and place a SpotlightView over a paused
 * automated step. Edit actions from the panel or the edit menu lead, through navigateTo, to
 * StepCapturePresenter, ScreenCaptureSaver or DiscardEditsAction, usually after dismissing active
 * campaigns and removing the spotlight.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.model.Promotion;
import app.model.PromotionType;
import app.model.Step;

import java.util.Arrays;
import java.util.HashMap;

public class StepOverlayPresenter extends PowerModeDialogPresenter implements WalkthroughPlayer.Listener,
        EditPanel.EditPanelListener {

    /**
     * Flow under edit. It stays null after the single-argument constructor, and then most actions
     * below are skipped by their null checks.
     */
    public Flow currentFlow = null;
    /**
     * Spotlight over a paused automated step; removeOverlay detaches it and resets the field.
     */
    public SpotlightView overlayView = null;
    /**
     * EditPanel for SWT flows, otherwise null. While it is shown, bubble updates use the empty
     * state instead of a step state.
     */
    public ActivePanel tooltipView;
    /**
     * Passed unchanged to each StepCapturePresenter and ScreenCaptureSaver created here; the full
     * constructor replaces this default empty map with the caller's.
     */
    public HashMap editsMap = new HashMap<>();

    // ========= EditPanelListener overrides =========

    @Override
    public void onSaveEdits() {
        persistEdits();
        dismissAllActiveCampaigns();
        removeOverlay();
    }

    @Override
    public void onDiscardEdits() {
        dismissAllActiveCampaigns();
        // Discard does not drop edits directly: the dialog still lets the user save or discard.
        showUnsavedEditsDialog();
        removeOverlay();
    }

    @Override
    public void onItemClicked(Integer position) {
        dismissAllActiveCampaigns();
        removeOverlay();
        // Restarts the walkthrough at the clicked position and subscribes again; with no flow,
        // only the panel scroll happens.
        if (currentFlow != null) {
            registerStepAt(currentFlow, position);
        }

        // Scroll to correct item
        if (tooltipView != null && tooltipView instanceof EditPanel) {
            ((EditPanel) tooltipView).scrollToItem(position);
        }
    }

    @Override
    public void onItemFocused(Integer position) {
        dismissAllActiveCampaigns();
        removeOverlay();
        if (currentFlow != null) {
            // Same arguments as the edit menu's "Recapture step" entry: mode 1, with the focused
            // position as both source and target index.
            navigateTo(new StepCapturePresenter(controller, currentFlow, position, position, 1 , editsMap ));
        }
    }

    @Override
    public void onWalkthroughStarted(Flow promotion) {
        // Do nothing
    }

    @Override
    public void onWalkthroughFinished(Flow promotion, String connectUrl) {
        try {
            // Only a flow with no edited steps goes on: its connect action runs when a URL is
            // given, otherwise currentFlow's post actions run.
            if (promotion.countEditedSteps() == 0) {
                if (!TextUtils.isEmpty(connectUrl)) {
                    CampaignManager.getInstance().handleConnectAction(connectUrl, promotion);
                } else {
                    // Run actions
                    CampaignManager.getInstance().runPostActions(currentFlow);
                }
            }

        } catch (Exception exc) {
            // Exceptions are logged, not propagated, so the walkthrough listener call returns
            // normally.
            Logger.i("Failed to handle post actions: " + exc.getLocalizedMessage());
        }
    }

    @Override
    public void onPanelDismissed() {
        // With the panel gone, the bubble returns to a step state without a snapshot.
        queuePromotion(BubbleStates.stepState(null));
    }

    @Override
    public void onTrackerStart() {
        super.onTrackerStart();
        // With a panel and power mode active, the bubble is emptied and the panel shown; otherwise
        // the edit menu is offered for the current activity, if there is one.
        if (this.tooltipView != null && isPowerModeActive()) {
            queuePromotion(BubbleStates.emptyState());
            tooltipView.show();
        } else {
            showEditMenuIfActive();
        }
    }

    @Override
    public void onTrackerStop() {
        super.onTrackerStop();
        Promotion stepPromotion = CampaignManager.getInstance().getCurrentPromotion();
        // Only walkthrough or SWT promotions change the bubble. This snapshot uses the flags
        // (true, false, false), not the (false, true, false) used in attachToBus and onStepPlayed.
        if (stepPromotion != null && stepPromotion.isWalkthroughOrSwt()) {
            Flow flow = (Flow) stepPromotion;
            PromotionSnapshot snapshot = new PromotionSnapshot(flow, true, false, false);
            queuePromotion(tooltipView != null && tooltipView.isShown() ?
                    BubbleStates.emptyState() :
                    BubbleStates.stepState(snapshot));
        }
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        // Nothing is registered or updated until a power mode session exists.
        if (getPowerModeManager() != null) {
            // Registers this presenter as the session's action listener each time it attaches.
            controller.getOrCreateSession().setActionListener(this);
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            // Skipped when no flow is loaded or the current activity is a WMPromotionsActivity.
            if (currentFlow != null && !(currentActivity instanceof WMPromotionsActivity)) {
                Promotion stepPromotion = CampaignManager.getInstance().getCurrentPromotion();
                PromotionSnapshot snapshot = null;
                PromotionSnapshot flowSnapshot = stepPromotion != null && stepPromotion.isWalkthroughOrSwt() ?
                        new PromotionSnapshot((Flow) stepPromotion, false, true, false) : null;
                // When the panel can scroll to the current step it takes over and the bubble gets
                // a null snapshot; otherwise the current promotion's snapshot, which may itself be
                // null, is used.
                if (tooltipView != null && tooltipView instanceof EditPanel && currentFlow != null
                        && currentFlow.getCurrentStep() != null) {
                    ((EditPanel) tooltipView).scrollToItem(currentFlow.getCurrentStep().getStepUuid());
                } else {
                    snapshot = flowSnapshot;
                }
                queuePromotion(tooltipView != null && tooltipView.isShown() ?
                        BubbleStates.emptyState() : BubbleStates.stepState(snapshot));
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Release also detaches the spotlight, so it does not stay over the app after this
        // presenter is released.
        removeOverlay();
    }

    @Override
    public void onStepStarted(Flow promotion) {
        // NO-OP
    }

    @Override
    public void onStepTransition(Flow promotion, Step previous, Step next,
                                 WeakViewBinding viewBinding) {
        // The bubble switches to record state on every transition unless the panel is visible;
        // this runs before the automation check and before any early return.
        if (tooltipView == null || !tooltipView.isShown()) {
            queuePromotion(BubbleStates.recordState(false));
        }

        try {
            // A spotlight is placed only for a step whose automation is available but paused;
            // touching its target resumes the walkthrough.
            if (next.isAutomationAvailable() && next.isAutomationPaused()) {
                AppInspector instance = AppInspector.getInstance();
                Activity currentActivity = instance.getCurrentActivity();
                if (currentActivity == null) {
                    return;
                }

                ViewGroup overlay = null;
                final Rect bounds = new Rect();
                // A ready binding gives its bounds from the web element frame, rounded. Otherwise the
                // view's global visible rect is used. If neither is available, bounds stay empty
                // and no touch falls inside them.
                if (viewBinding != null) {
                    if (viewBinding.isReady()) {
                        if (viewBinding.getBinding() != null && viewBinding.getBinding().getData() != null && viewBinding.getBinding().getData().getWebElemDesc() != null && viewBinding.getBinding().getData().getWebElemDesc().getFrame() != null) {
                            viewBinding.getBinding().getData().getWebElemDesc().getFrame().round(bounds);
                        }
                    } else {
                        if (viewBinding.getView() != null) {
                            viewBinding.getView().getGlobalVisibleRect(bounds);
                        }
                    }
                }
                final boolean popup = ViewUtils.hasPopup();

                // In a popup the spotlight goes into the front popup, sized to the target's
                // topmost child, and the bounds shift into that child's window coordinates: a
                // global left of 300 with the child at window x 100 becomes 200. With no bound
                // view, no overlay is made.
                if (popup) {
                    if (viewBinding != null && viewBinding.getView() != null) {
                        overlay = (ViewGroup) ViewUtils.getFrontPopupView();
                        final View topmost = ViewUtils.getTopmostChildView(viewBinding.getView());
                        int[] location = new int[2];
                        topmost.getLocationInWindow(location);
                        bounds.left -= location[0];
                        bounds.right -= location[0];
                        bounds.top -= location[1];
                        bounds.bottom -= location[1];

                        overlayView = new SpotlightView(currentActivity, bounds, topmost.getWidth(), topmost.getHeight(), null, true);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topmost.getWidth(), topmost.getHeight());
                        overlayView.setLayoutParams(params);
                    }
                } else {
                    // Without a popup the spotlight covers the activity root at the root's current
                    // size and keeps the bounds in global coordinates.
                    overlay = (ViewGroup) ViewUtils.getRootView2(currentActivity);
                    if (overlay != null) {
                        overlayView = new SpotlightView(currentActivity, bounds, overlay.getWidth(), overlay.getHeight(), null, true);
                    }
                }
                // The spotlight is attached only when both a container and a spotlight were
                // created.
                if (overlay != null && overlayView != null) {
                    overlay.addView(overlayView);
                }

                if (overlayView != null) {
                    overlayView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Raw screen coordinates match global bounds. In a popup the bounds
                            // were shifted, so view-local coordinates are tested as well.
                            if (bounds.contains((int) event.getRawX(), (int) event.getRawY()) || (popup && bounds.contains((int) event.getX(), (int) event.getY())) ) {
                                // if the click happens on the view being manually advanced, then attempt to restore
                                removeOverlay();
                                CampaignManager.getInstance().resumeWalkthrough();
                                return false; // don't consume the touch event
                            }

                            // touches outside the bounds are consumed
                            return true;
                        }
                    });
                }
            }
        } catch (Exception exc) {
            // Any failure while building the spotlight is only logged; anything already added
            // stays on screen.
            Logger.i(exc.getMessage());
        }
    }

    @Override
    public void onWalkthroughDismissed(Flow promotion) {
        // NO-OP
    }

    @Override
    public void onStepExited(Flow promotion, Step step) {

        // Flag steps and type-four steps get no dialog. Step type 6 shows the pending-capture
        // dialog 500 ms later on the main thread; any other type shows the missing-step dialog at
        // once.
        if (!step.getSettings().isFlag() && !step.isStepTypeFour()) {
            if (step.getStepType() == 6) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPendingCaptureDialog();
                    }
                }, 500);
            } else {
                showStepInfoDialog();
            }
        }
    }

    @Override
    public void onStepPlayed(Flow promotion) {
        // If the panel scrolls to the current step, the snapshot is dropped and the bubble gets a
        // step state without one.
        PromotionSnapshot snapshot = new PromotionSnapshot(promotion, false, true, false);

        if (tooltipView != null && tooltipView instanceof EditPanel && promotion.getCurrentStep() != null) {
            ((EditPanel) tooltipView).scrollToItem(promotion.getCurrentStep().getStepUuid());
            snapshot = null;
        }

        queuePromotion(tooltipView != null && tooltipView.isShown() ?
                BubbleStates.emptyState() : BubbleStates.stepState(snapshot));
    }

    @Override
	public boolean isPromotionShowing() {
        // Side effect: a visible panel is hidden here and counts as a showing promotion, without
        // asking the parent.
        if (tooltipView != null && tooltipView.isShown()) {
			tooltipView.hide(true);
            return true;
        }

		return super.isPromotionShowing();
	}

    /**
     * Resetting the field makes a second call a no-op.
     */
    public final void removeOverlay() {
        if (overlayView != null) {
            ViewUtils.removeViewFromParent(overlayView);
            overlayView = null;
        }
    }

    public final void persistEdits() {
        try {
            // Needs a flow with a name. The saver receives the name, promotion id, flow and edit
            // map, and any exception is only logged.
            if (currentFlow != null && currentFlow.getName() != null) {
                navigateTo(new ScreenCaptureSaver(controller, currentFlow.getName(), currentFlow.getPromotionId(), currentFlow, editsMap));
            }
        } catch (Exception exc) {
            Logger.i("Failed to save edits: %s", exc.getMessage());
        }
    }

    public final void registerStepAt(final Flow flow, int index) {
        // Starts the flow at index, then adds this presenter to the walkthrough listeners so the
        // callbacks above reach it.
        CampaignManager.getInstance().startWalkthrough(flow, index);
        CampaignManager.getInstance().addWalkthroughListener(this);
    }

    /**
     * For a flow named Tour at index 2 of 5 this gives "Tour" (3/5) with a trailing space. Any
     * other promotion, or an exception before the name, leaves just the opening quote.
     */
    public final String buildStepDescription(Promotion campaign) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        try {
            if (campaign.isWalkthroughOrSwt()) {
                Flow flow = (Flow) campaign;
                sb.append(campaign.getName());
                sb.append("\"");

                sb.append(" (");
                sb.append(flow.getCurrentStepIndex() + 1);
                sb.append("/");
                sb.append(flow.getStepCount());
                sb.append(") ");

            }
        } catch (Exception exc) {
            Logger.i(exc.getLocalizedMessage());
        }
        return sb.toString();
    }

    public final void buildEditMenu(Context context ) {

        try {
            final AlertDialog.Builder b = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
            // Step index is captured once when the menu is built, so every entry acts on that step
            // even if the flow moves on; with no flow it is 0.
            int stepIndex = currentFlow != null ? currentFlow.getCurrentStepIndex() : 0;
            final int stepInd = stepIndex;
            String[] items = new String[]{"Recapture step", "Add step before", "Add step after", "Save all edits", "Discard all edits"};
            boolean isLaunchable = currentFlow == null || currentFlow.isLaunchable();
            if (!isLaunchable) {
                // A non-launchable flow loses its first entry, "Recapture step", so the remaining
                // four move up one position.
                items = Arrays.copyOfRange(items, 1, items.length);
            }
            b.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {

                    // Maps the tapped position back to the full list: on a non-launchable flow,
                    // tapping 0 ("Add step before") becomes case 1.
                    int result = index;
                    if (currentFlow == null || !currentFlow.isLaunchable()) {
                        result += 1;
                    }

                    switch (result) {
                        case 0:
                            Logger.e("Recapture step");
                            if (currentFlow != null) {
                                navigateTo(new StepCapturePresenter(controller, currentFlow, stepInd, stepInd, 1 , editsMap));
                            }
                            break;
                        case 1:
                            Logger.e("Add step before");
                            if (currentFlow != null) {
                                navigateTo(new StepCapturePresenter(controller, currentFlow, stepInd, stepInd , 2 , editsMap));
                            }
                            break;
                        case 2:
                            Logger.e("Add step after");
                            // Add-after keeps the current step as source and targets the next
                            // index, for example source 2 and target 3.
                            int stepIx = stepInd + 1;
                            if (currentFlow != null) {
                                navigateTo(new StepCapturePresenter(controller, currentFlow, stepInd, stepIx , 3 , editsMap));
                            }
                            break;
                        case 3:
                            Logger.e("Save all edits");
                            persistEdits();
                            dismissAllActiveCampaigns();
                            break;
                        case 4:
                            Logger.e("Discard all edits");
                            dismissAllActiveCampaigns();
                            showUnsavedEditsDialog();
                            break;
                    }
                    // Every entry ends by closing the dialog, dismissing campaigns again and
                    // removing the spotlight.
                    dialog.dismiss();
                    dismissAllActiveCampaigns();
                    removeOverlay();
                }
            }
            );
            b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            // Shown through the main looper, and only if a flow is still set when the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currentFlow != null) {
                        showDialogWithTitle(b, "Edit", buildStepDescription(currentFlow));
                    }
                }
            });


        } catch (Exception exc) {
            Logger.i(exc.getMessage());
        }
    }

    public final void showEditMenuIfActive() {
        // No menu appears when there is no current activity.
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();

        if (currentActivity != null) {
            buildEditMenu(currentActivity);
        }
    }

    public final void showStepInfoDialog() {
        AppInspector instance = AppInspector.getInstance();
        final Activity currentActivity = instance.getCurrentActivity();

        if (currentActivity == null) {
            return;
        }
        final AlertDialog.Builder b = new AlertDialog.Builder(currentActivity, Theme.DIALOG_THEME);

        if (currentFlow != null) {

            // Title shows the 1-based step number: index 0 shows "Can't Find Step - 1".
            b.setTitle("Can't Find Step" + " - " +
                    (currentFlow.getCurrentStepIndex() + 1));
            Step step = currentFlow.getCurrentStep();
            // The message is set only when the step has a primary element, whose label it quotes.
            if (step != null && step.getPrimaryElement() != null) {
                b.setMessage("Screen: " + step.getFilterView() + "\n" + "Text: " +
                        step.getPrimaryElement().getLabel());
            }

            // Only content editors get the button that opens the edit menu.
            if (controller.getUserSession().isContentEditor()) {
                b.setPositiveButton("Edit Walk-thru", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        buildEditMenu(currentActivity);
                    }
                });
            }

            b.setNegativeButton("ok, got it", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            showDialog(b);
        }
    }

    /**
     * Content editors can jump from this dialog to recapturing the current step; others can only
     * cancel.
     */
    public final void showPendingCaptureDialog() {
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // show dialog
        final AlertDialog.Builder b = new AlertDialog.Builder(currentActivity, Theme.DIALOG_THEME);
        b.setTitle("This Step is Pending Capture");
        Step step = null;
        if (currentFlow != null) {
            step = currentFlow.getCurrentStep();
        }
        if (step != null) {
            b.setMessage("Capture an element for the step with text <<" + step.getStepText() + ">>");
        }

        // Falls back to 0 without a flow, but Capture then skips navigation because it checks the
        // flow again.
        final int stepIndex = currentFlow != null ? currentFlow.getCurrentStepIndex() : 0;
        if (controller.getUserSession().isContentEditor()) {
            b.setPositiveButton("Capture", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (currentFlow != null) {
                        navigateTo(new StepCapturePresenter(controller, currentFlow, stepIndex, stepIndex, 1 , editsMap));
                    }
                    dismissAllActiveCampaigns();
                }
            });
        }
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        showDialog(b);
    }

    /**
     * Save persists through persistEdits. Discard hands the flow to DiscardEditsAction. The dialog
     * is posted to the main looper.
     */
    public final void showUnsavedEditsDialog() {
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();

        final AlertDialog.Builder b = new AlertDialog.Builder(currentActivity, Theme.DIALOG_THEME);

        b.setTitle("You Have Unsaved Edits");
        b.setMessage("Save your changes before you go. Unsaved changes will be lost");
        b.setPositiveButton("save edits", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                persistEdits();
                dialogInterface.dismiss();
            }
        });

        b.setNegativeButton("discard edits", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Discarding needs a flow; the dialog closes either way.
                if (currentFlow != null) {
                    navigateTo(new DiscardEditsAction(controller, currentFlow) );
                }

                dialogInterface.dismiss();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(b);
            }
        });
    }

    /**
     * Leaves currentFlow and tooltipView null and editsMap empty.
     */
    public StepOverlayPresenter(SessionManager controller) {
        super(controller);


    }

    @Override
    public void onEvent(String type, Bundle bundle) {
        super.onEvent(type, bundle);

        switch (type) {
            case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED": {
                try {
                    AppInspector instance = AppInspector.getInstance();
                    Activity currentActivity = instance.getCurrentActivity();

                    if (currentActivity != null) {

                        // After a configuration change, an SWT flow with a current step gets a new
                        // EditPanel for the current activity, scrolled to that step, replacing the
                        // old reference.
                        if (currentFlow != null && currentFlow.getType() == PromotionType.SWT && currentFlow.getCurrentStep() != null) {
                            boolean isTaoSession = controller.getUserSession().isContentEditor();
                            tooltipView = new EditPanel(currentActivity, currentFlow, this, isTaoSession);
                            ((EditPanel) tooltipView).scrollToItem(currentFlow.getCurrentStep().getStepUuid());

                        }
                    }
                } catch (Exception exc) {
                    Logger.i(exc.getMessage());
                }
            }
            break;

            case "walkme.sdk.IS_APP_FOREGROUND": {
                // A missing value counts as foreground, so nothing is dismissed.
                boolean in_foreground = bundle.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                // sync update on main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Moving to the background dismisses a visible panel.
                        if (!in_foreground && tooltipView != null && tooltipView.isShown()) {
                            // hide the bar view
                            tooltipView.dismiss();
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Order: store the flow and map, build the panel for SWT flows, then register the promotion
     * and start the walkthrough. With is_edit set, the panel's item at stepIndex is updated
     * through updateItem(stepIndex, 0).
     */
    public StepOverlayPresenter(SessionManager controller, final Flow campaign, int stepIndex, boolean is_edit, HashMap editsMap) {
        this(controller);

        currentFlow = campaign;
        this.editsMap = editsMap;
        // Bring up Tooltip
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            if (campaign.isSwt() && currentFlow != null) {
                boolean isTaoSession = controller.getUserSession().isContentEditor();
                tooltipView = new EditPanel(currentActivity, currentFlow, this, isTaoSession);

                if (is_edit) {
                    ((EditPanel) tooltipView).updateItem(stepIndex, 0);
                }
            }
        }

        // Init the walkthrough
        registerStep(campaign);
        // Registration with PromoManager comes before the walkthrough starts at stepIndex.
        registerStepAt(campaign, stepIndex);
    }

    public final void registerStep(Promotion step) {
        // Registers, then records, the same promotion.
        PromoManager.getInstance().registerPromo(step);
        PromoManager.getInstance().recordPromo(step);
    }

}
