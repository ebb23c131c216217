/*
 * Runs the preview of a chosen campaign. It starts the campaign or walkthrough through
 * CampaignManager, shows either the SWT step panel held in activePopup or a bubble state, and
 * offers dialogs for editing steps, refreshing, jumping to a step, changing language, simulating
 * and stopping. A refresh runs refreshLanguageOrCampaign, then refreshCampaign, then
 * RefreshCampaignCallback, whose posted tasks call back into showAutoStepsDialog or
 * showStepPreview. Walkthrough callbacks keep the panel on the active step, cover paused automated
 * steps with a spotlight and send unfinished steps to the capture or not-found dialogs. Many
 * dialogs are posted to the main looper, and many handlers catch and log exceptions.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.PromotionType;
import app.model.Step;
import app.prefs.AnalyticsManager;

/**
 * Presenter for previewing a campaign. It keeps the promotion under preview in currentPromotion, an
 * optional PreviewPanel in activePopup and at most one SpotlightView in stepOverlay, and it
 * follows walkthrough progress through WalkthroughPlayer.Listener.
 */
public class DiscardEditsAction extends PowerModeDialogPresenter implements WalkthroughPlayer.Listener, PreviewPanel.PreviewListener {
    /**
     * Loaded in attachToBus. While it is null, canCaptureStep and canPreviewStep return false
     * and the multi-language menu entries are hidden.
     */
    public AppConfig campaign = null;
    /**
     * The step panel, or null. This class only ever creates it as a PreviewPanel. Many callbacks
     * check isShown() on it to choose between the empty bubble state and a step-action state, so a
     * visible panel and a step bubble are not shown together.
     */
    public ActivePanel activePopup = null;
    /**
     * Labels of the menu last built by showAdminActionDialog. Its click handler switches on the
     * label text rather than the index, so the shorter variants can drop entries without
     * renumbering cases.
     */
    public String[] actionLabels;
    /**
     * Campaign under preview. Constructors set it, the promotion-chosen event replaces it with a
     * campaign looked up by id, and RefreshCampaignCallback replaces it with the freshly fetched
     * copy. Several methods cast it to Flow.
     */
    public Promotion currentPromotion = null;
    /**
     * Maps language names, as shown in the dialog, to language ids. LanguagesLoadedTask fills it,
     * and attachToBus clears it when a configuration is present.
     */
    public HashMap languageMap = null;
    /**
     * Id picked in the language dialog. When it is not empty, refreshLanguageOrCampaign fetches
     * that language's translations and does not use campaignId.
     */
    public String languageId;
    /**
     * Name of the active language. The matching entry in the language dialog is drawn in the
     * primary theme color.
     */
    public String currentLanguage;
    /**
     * Set from the session key in attachToBus. It is used to fetch translations only when no
     * languageId has been chosen.
     */
    public String campaignId;
    /**
     * Spotlight drawn over a paused automated step. dismissOverlay removes it from its parent and
     * sets the field back to null. refreshCampaign and release both call dismissOverlay.
     */
    public SpotlightView stepOverlay = null;
    /**
     * Zero-based start step for the next preview, or null for the default start. Go to Step and
     * panel clicks set it. onRefreshCampaign clears it when the running campaign is not the one
     * under preview.
     */
    public Integer startingStepIndex = null;
    /**
     * Applied to every automation-capable step of currentPromotion on the next showStepPreview.
     */
    public boolean autoPauseEnabled = false;

    /**
     * Creates a presenter with no campaign. fetchCampaigns navigates to one of these after opening
     * the campaign list.
     */
    public DiscardEditsAction(SessionManager controller) {
        super(controller);
    }

    /**
     * Previews the promotion right away. It resets the bubble to its default state and refreshes
     * the campaign with the AutoSteps prompt allowed, so a refreshed promotion with visible
     * children first asks for the AutoSteps mode.
     */
    public DiscardEditsAction(SessionManager controller, Flow promotion) {
        super(controller);
        currentPromotion = promotion;
        queuePromotion(BubbleStates.defaultState());
        refreshCampaign(true);
    }

    /**
     * Resumes preview at followIndex without refetching. The panel is built only for an SWT flow
     * while an activity is in front. The promotion is then registered and recorded, and the
     * walkthrough starts at followIndex with no listener added.
     */
    public DiscardEditsAction(SessionManager controller, Flow promotion, int followIndex) {
        this(controller);
        currentPromotion = promotion;
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (promotion.isSwt() && currentPromotion != null && activity != null) {
            activePopup = new PreviewPanel(activity, currentPromotion, this, canPreviewStep());
        }
        notifyStepChanged(promotion);
        registerStep(promotion, followIndex);
    }

    @Override
    public void onWalkthroughStarted(Flow wt) {
    }

    @Override
    public void onWalkthroughDismissed(Flow wt) {
    }

    /**
     * When the next step is automated and paused, covers the screen with a SpotlightView whose
     * hole is the current element's rect. A touch inside the hole removes the overlay and resumes
     * the walkthrough. Touches elsewhere are consumed, so the app beneath cannot be used until the
     * hole is tapped.
     */
    @Override
    public void onStepTransition(Flow currentWalkthrough, Step currentStep, Step nextStep, WeakViewBinding currentPair) {
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        // Nothing happens without a binding or a front activity. Any exception in the block, for
        // example from a null nextStep, is logged and no overlay is shown.
        if (currentPair != null && activity != null) {
            try {
                if (nextStep.isAutomationAvailable() && nextStep.isAutomationPaused()) {
                    final android.graphics.Rect rect = new Rect();
                    // A ready binding takes the frame from its data's web element description.
                    // Otherwise the bound view's global visible rect is used. If neither source
                    // exists, rect stays empty at 0,0,0,0.
                    if (currentPair.isReady()) {
                        FlowItem flowItem = currentPair.getBinding();
                        if (flowItem != null) {
                            ContentData data = flowItem.getData();
                            if (data != null) {
                                UiElement webElemDesc = data.getWebElemDesc();
                                if (webElemDesc != null) {
                                    webElemDesc.getFrame().round(rect);
                                }
                            }
                        }
                    } else if (currentPair.getView() != null) {
                        currentPair.getView().getGlobalVisibleRect(rect);
                    }

                    final boolean popupOpen = ViewUtils.hasPopup();
                    final ViewGroup vgForAdd;
                    // With a popup in front, the overlay goes into the front popup view. rect is
                    // shifted by the window position of the view from getTopmostChildView, and the
                    // overlay is sized to that view. Example: a rect left of 300 with the parent
                    // at x 100 becomes 200.
                    if (popupOpen && currentPair.getView() != null) {
                        vgForAdd = (ViewGroup) ViewUtils.getFrontPopupView();
                        View parent = ViewUtils.getTopmostChildView(currentPair.getView());
                        int[] coordinates = new int[2];
                        parent.getLocationInWindow(coordinates);
                        rect.left = rect.left - coordinates[0];
                        rect.right = rect.right - coordinates[0];
                        rect.top = rect.top - coordinates[1];
                        rect.bottom = rect.bottom - coordinates[1];
                        stepOverlay = new SpotlightView(activity, rect, parent.getWidth(), parent.getHeight(), null, true);
                        stepOverlay.setLayoutParams(new RelativeLayout.LayoutParams(parent.getWidth(), parent.getHeight()));
                    } else {
                        // Without a popup the overlay is sized to the activity's root view. If
                        // that root is null, no overlay is created and nothing is added.
                        vgForAdd = (ViewGroup) ViewUtils.getRootView2(activity);
                        if (vgForAdd != null) {
                            stepOverlay = new SpotlightView(activity, rect, vgForAdd.getWidth(), vgForAdd.getHeight(), null, true);
                        }
                    }

                    // Adding the view is posted to the main looper. A failure to add is logged,
                    // and the overlay then stays off screen.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (vgForAdd != null) {
                                    vgForAdd.addView(stepOverlay);
                                }
                            } catch (Exception err) {
                                Logger.i("failed to add view " + err.getMessage());
                            }
                        }
                    });
                    // The touch listener is attached at once to the new overlay, even though the
                    // overlay only joins the view tree when the posted task runs.
                    if (stepOverlay != null) {
                        stepOverlay.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Raw coordinates are screen-based and match the global rect. In
                                // the popup case rect was made parent-relative, so the view-local
                                // coordinates are tested as well. Returning false leaves the touch
                                // unconsumed after the overlay is removed, while returning true
                                // swallows it.
                                if (rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()) ||
                                        (popupOpen && rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                                    dismissOverlay();
                                    CampaignManager.getInstance().resumeWalkthrough();
                                    return false;
                                }
                                return true;
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
    }

    @Override
    public void onStepStarted(Flow promotion) {

    }

    /**
     * Keeps the panel scrolled to the step that just played and updates the bubble. With no panel
     * shown, it first queues the record state, then posts a step-action state built from this
     * flow's snapshot, or the empty state if a panel is showing by the time the post runs.
     */
    @Override
    public void onStepPlayed(final Flow promotion) {
        final PromotionSnapshot progressData = new PromotionSnapshot(promotion, false, isNotSwt(promotion), false);
        if (activePopup != null && activePopup instanceof PreviewPanel) {
            Step activeStep = promotion.getCurrentStep();
            if (activeStep != null) {
                ((PreviewPanel) activePopup).scrollToItem(activeStep.getStepUuid());
            }
        }
        // The record state is queued right away and the step-action state only later from the main
        // looper, so the bubble switches states in that order.
        if (activePopup == null || !activePopup.isShown()) {
            queuePromotion(BubbleStates.recordState(false));
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScreenListener screenState;
                if (activePopup == null || !activePopup.isShown()) {
                    screenState = BubbleStates.stepActionState(progressData);
                } else {
                    screenState = BubbleStates.emptyState();
                }
                queuePromotion(screenState);
            }
        });
    }

    /**
     * A step that ended without completing, and for which isStepTypeFour is false, is reported to
     * the user. Step type 6 gets the capture dialog after 500 ms. Every other type gets the
     * not-found dialog at once.
     */
    @Override
    public void onStepExited(Flow wt, Step stepThatFinished) {
        if (!stepThatFinished.isCompleted() && !stepThatFinished.isStepTypeFour()) {
            if (stepThatFinished.getStepType() == (6)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCaptureDialog();
                    }
                }, 500L);
            } else {
                showStepNotFoundDialog();
            }
        }
    }

    /**
     * Post actions run only when no steps were edited. A non-empty connected promotion id goes to
     * handleConnectAction, and otherwise runPostActions runs. Exceptions are logged, not rethrown.
     */
    @Override
    public void onWalkthroughFinished(Flow walkthrough, String connectedPromotion) {
        try {
            if (walkthrough.countEditedSteps() == 0) {
                if (!TextUtils.isEmpty(connectedPromotion)) {
                    CampaignManager.getInstance().handleConnectAction(connectedPromotion, walkthrough);
                } else {
                    CampaignManager.getInstance().runPostActions(walkthrough);
                }
            }
        } catch (Exception e) {
            Logger.i("Failed to handle post actions: " + e.getLocalizedMessage());
        }
    }

    /**
     * Needs a front activity and a Flow in currentPromotion. The message is skipped when there is no
     * current step. Capture appears only if both canCaptureStep and the edit permission allow it.
     */
    public final void showCaptureDialog() {
        // Returns quietly when no activity is in front or the campaign is not a Flow, so callers
        // need not check either.
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null || !(currentPromotion instanceof Flow)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
        builder.setTitle("This Step is Pending Capture");
        Step step = ((Flow) currentPromotion).getCurrentStep();
        if (step != null) {
            builder.setMessage("Capture an element for the step with text <<" + step.getStepText() + ">>");
        }
        if (canCaptureStep()) {
            // The index is read now, so Capture opens the step shown when the dialog was built
            // even if the flow moves on before the tap.
            final int stepIndex = ((Flow) currentPromotion).getCurrentStepIndex();
            if (controller.getUserSession().isContentEditor()) {
                builder.setPositiveButton("Capture", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (currentPromotion != null) {
                            // Uses the same start and follow index with edit state 1, the value
                            // showEditStepDialog uses for Recapture step. Running campaigns are
                            // dismissed after navigating.
                            navigateTo(new StepCapturePresenter(controller, (Flow) currentPromotion, stepIndex, stepIndex, 1, null));
                            dismissAllActiveCampaigns();
                        }
                    }
                });
            }
        }
        // Cancel has an empty handler because AlertDialog buttons close the dialog by themselves.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        showDialog(builder);
    }

    /**
     * Once the panel closes, the bubble shows a step-action state with no snapshot. If a panel is
     * still shown, the bubble is emptied.
     */
    @Override
    public void onPanelDismissed() {
        ScreenListener screenState;
        if (activePopup == null || !activePopup.isShown()) {
            screenState = BubbleStates.stepActionState(null);
        } else {
            screenState = BubbleStates.emptyState();
        }
        queuePromotion(screenState);
    }

    /**
     * Outside the campaign list activity, tapping the tracker on an SWT preview opens the step
     * panel when isNotPopupOrSmallRoot allows it. The panel is created on first use with the
     * content-editor permission. Every other case opens the preview menu. Nothing happens without
     * a front activity.
     */
    @Override
    public void onTrackerStart() {
        super.onTrackerStart();
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (!(activity instanceof WMPromotionsActivity) && activity != null) {
            // The bubble is emptied first, so it and the panel are not shown together.
            if (currentPromotion != null && currentPromotion.getType() == PromotionType.SWT && isNotPopupOrSmallRoot()) {
                queuePromotion(BubbleStates.emptyState());
                if (activePopup == null) {
                    boolean isAllowedToEdit = controller.getUserSession().isContentEditor();
                    activePopup = new PreviewPanel(activity, currentPromotion, this, isAllowedToEdit);
                }
                activePopup.show();
            } else {
                showAdminActionDialog();
            }
        }
    }

    /**
     * When the running campaign is a walkthrough or SWT, the bubble shows its progress with the
     * second snapshot flag set to true. Other campaigns leave the bubble unchanged.
     */
    @Override
    public void onTrackerStop() {
        super.onTrackerStop();
        Promotion inflightPromotion = CampaignManager.getInstance().getCurrentPromotion();
        if (inflightPromotion != null && inflightPromotion.isWalkthroughOrSwt()) {
            Flow flow = (Flow) inflightPromotion;
            queuePromotion(BubbleStates.stepActionState(new PromotionSnapshot(flow, true, isNotSwt(flow), false)));
        }
    }

    /**
     * Registers this presenter as the session's action listener, and shows the step-action bubble
     * when a campaign is set and the campaign list activity is not in front. It then reloads the
     * configuration, which the capture, preview and menu checks read.
     */
    @Override
    public void attachToBus() {
        super.attachToBus();
        if (getPowerModeManager() != null) {
            controller.getOrCreateSession().setActionListener(this);

            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (currentPromotion != null && !(activity instanceof WMPromotionsActivity)) {
                queuePromotion(BubbleStates.stepActionState(null));
            }
        }
        campaign = AppInspector.getInstance().getConfigValue();
        if (campaign != null) {
            currentLanguage = UserData.getInstance().getLanguage();
            // Drops any language list from a previous attach. LanguageClickListener ignores taps
            // until LanguagesLoadedTask stores a new list.
            languageMap = null;
            campaignId = UserData.getInstance().getSdkSessionKey();
        }
    }

    /**
     * After the base release, removes the spotlight and drops loaded translations, so a later
     * preview starts from the default texts.
     */
    @Override
    public void release() {
        super.release();
        dismissOverlay();
        LanguageMap.getInstance().clearContextTranslations();
    }

    /**
     * Resets the bubble as for a closed panel, then starts the language fetch that leads to the
     * Change Language dialog.
     */
    @Override
    public void onChangeLanguage() {
        onPanelDismissed();
        showLanguageDialog();
    }

    /**
     * Shows the message as the title of a dialog with a single OK button that closes it.
     */
    public final void showMessageDialog(final String message) {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
        builder.setTitle(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showDialog(builder);
    }

    /**
     * Needs a front activity and a Flow in currentPromotion. The title shows the 1-based step, so index
     * 2 reads "Step - 3". The screen and text lines appear only when the step has a primary
     * element.
     */
    public final void showStepNotFoundDialog() {
        final Context context = AppInspector.getInstance().getCurrentActivity();
        if (context == null || !(currentPromotion instanceof Flow)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
        builder.setTitle("Can't Find Step - " + (((Flow) currentPromotion).getCurrentStepIndex() + 1));
        Step step = ((Flow) currentPromotion).getCurrentStep();
        if (step != null) {
            if (step.getPrimaryElement() != null) {
                String filterView = step.getFilterView();
                String stepText = step.getPrimaryElement().getLabel();
                builder.setMessage("Screen: " + filterView + "\n" + "Text: " + stepText);
            }
        }
        // Edit Walk-thru branches as showStepActions does. An enabled walkthrough or SWT gets the
        // published warning first. Others get the caution dialog until it is acknowledged, then
        // the edit choices.
        if (canCaptureStep()) {
            builder.setPositiveButton("Edit Walk-thru", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isSwtStep()) {
                        showPublishedDialog(context);
                    } else {
                        if (!controller.getUserSession().isEditCautionAcknowledged()) {
                            showEditCautionDialog(context);
                        } else {
                            showEditStepDialog(context);
                        }
                    }
                }
            });
        }
        builder.setNegativeButton("ok, got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Display is posted to the main looper, so the dialog appears after the current callback
        // returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    @Override
    public void onStopPreview() {
        stopPreview();
    }

    /**
     * Ends every running campaign and hands control to a new PowerModePresenter. onStopPreview,
     * the Stop Preview menu entry and the panel all end up here.
     */
    public final void stopPreview() {
        Logger.e("Stop preview");
        dismissAllActiveCampaigns();
        navigateTo(new PowerModePresenter(controller));
    }

    /**
     * A panel row click stores its index as the start step, then reloads translations and the
     * campaign, so the preview restarts at that row.
     */
    @Override
    public void onItemClicked(Integer index) {
        startingStepIndex = index;
        refreshLanguageOrCampaign();
    }

    @Override
    public void onPreviewAnother() {
        showCampaignList();
    }

    /**
     * Focusing a panel row opens the same edit path as the menu's Edit Walk-Thru entry.
     */
    @Override
    public void onItemFocused(Integer index) {
        showStepActions();
    }

    /**
     * Keeps the chosen start step only while the running campaign is the one under preview. When
     * the ids differ, the next preview starts from the default step. A null running or current
     * campaign keeps the stored step.
     */
    @Override
    public void onRefreshCampaign() {
        Promotion inflightPromotion = CampaignManager.getInstance().getCurrentPromotion();
        if (currentPromotion != null && inflightPromotion != null && !currentPromotion.getPromotionId().equals(inflightPromotion.getPromotionId())) {
            startingStepIndex = null;
        }
        refreshLanguageOrCampaign();
    }

    /**
     * Handles bus events after the base class. Panel, bubble and dialog work is posted to the main
     * looper, and any exception, including a missing bundle, is logged.
     */
    @Override
    public void onEvent(String eventName, Bundle bundle) {
        super.onEvent(eventName, bundle);
        try {
            // Unknown event names match no case and are ignored. A null eventName makes the String
            // switch throw, which the catch below logs.
            switch (eventName) {
                case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                    // Layout updates are posted to the main looper and apply only to an SWT
                    // preview that has a panel.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (activePopup != null && currentPromotion != null && currentPromotion.getType() == PromotionType.SWT) {
                                    activePopup.updateLayout();
                                }
                            } catch (Exception e) {
                                Logger.i(e.getMessage());
                            }
                        }
                    });
                    break;
                case "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE":
                    // When the campaign list activity goes away, preview ends and a new
                    // PowerModePresenter takes over without dismissing running campaigns.
                    navigateTo(new PowerModePresenter(controller));
                    break;
                case "walkme.sdk.BUS_KEY_PROMOTION_CHOSEN":
                    // The bundle carries campaign ids, goal ids and a state. State 1 previews a
                    // single chosen campaign, state 2 stores the selection and opens the simulate
                    // menu, and other states do nothing.
                    final String[] promotionIds = bundle.getStringArray("promotions");
                    final long[] goalIds = bundle.getLongArray("goals");
                    int simulateState = bundle.getInt("state");
                    switch (simulateState) {
                        case 1:
                            // Needs exactly one id and a loaded campaign list. The bubble resets
                            // first, and the lookup runs 500 ms later on the main looper.
                            if (promotionIds != null && promotionIds.length == 1 && CampaignRepository2.getInstance().getCampaigns() != null) {
                                queuePromotion(BubbleStates.defaultState());
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentPromotion = CampaignRepository2.getInstance().findCampaign(promotionIds[0]);
                                        if (currentPromotion != null) {
                                            // Campaigns with visible children ask for the
                                            // AutoSteps mode first, and that dialog then calls
                                            // showStepPreview. An id not found in the list leaves
                                            // currentPromotion null and shows nothing.
                                            if (currentPromotion.hasVisibleChild()) {
                                                showAutoStepsDialog(false);
                                            } else {
                                                showStepPreview(currentPromotion, false);
                                            }
                                        }
                                    }
                                }, 500L);
                            }
                            break;
                        case 2:
                            // Runs 500 ms later through AsyncExecutors rather than on the main
                            // looper.
                            AsyncExecutors.executeParallelDelay(new Runnable() {
                                @Override
                                public void run() {
                                    // Ids are joined with a trailing comma, so ["a","b"] is stored
                                    // as "a,b,". A null array stores an empty string. Goal ids are
                                    // joined the same way.
                                    StringBuilder promotions = new StringBuilder();
                                    if (promotionIds != null) {
                                        for (String promotionId : promotionIds) {
                                            promotions.append(promotionId).append(",");
                                        }
                                    }
                                    savePromotionsId(promotions.toString());

                                    StringBuilder goals = new StringBuilder();
                                    if (goalIds != null) {
                                        for (long id : goalIds) {
                                            goals.append(id).append(",");
                                        }
                                    }
                                    saveGoalIds(goals.toString());
                                    // showSimulateDialog posts its own display to the main looper,
                                    // so calling it from this executor task does not touch views
                                    // off the main thread.
                                    showSimulateDialog();
                                }
                            }, 500);
                            break;
                    }
                    break;
                case "walkme.sdk.KEY_SHOUTOUT_STARTED":
                    // A campaign start reported by the shout-out event syncs the panel and bubble
                    // with that campaign, looked up by id in the loaded list. An empty id does
                    // nothing.
                    final String promotionId = bundle.getString("walkme.sdk.PROMOTION_ID");
                    if (!TextUtils.isEmpty(promotionId)) {
                        final Promotion wmPromotion = CampaignRepository2.getInstance().findCampaign(promotionId);
                        ScreenListener screenState;
                        // Only walkthrough and SWT campaigns scroll the panel, subscribe this
                        // presenter and get a progress snapshot.
                        if (wmPromotion != null && wmPromotion.isWalkthroughOrSwt()) {
                            if (activePopup != null && activePopup instanceof PreviewPanel) {
                                if (wmPromotion instanceof Flow) {
                                    Step activeStep = ((Flow) wmPromotion).getCurrentStep();
                                    if (activeStep != null) {
                                        ((PreviewPanel) activePopup).scrollToItem(activeStep.getStepUuid());
                                    }
                                }
                            }
                            // Walkthrough and SWT starts sync the panel selection and subscribe
                            // this presenter. The last PromotionSnapshot flag is true here.
                            CampaignManager.getInstance().addWalkthroughListener(this);
                            final PromotionSnapshot progressData = new PromotionSnapshot((Flow) wmPromotion, false, isNotSwt((Flow) wmPromotion), true);
                            if (activePopup == null || !activePopup.isShown()) {
                                screenState = BubbleStates.stepActionState(progressData);
                            } else {
                                screenState = BubbleStates.emptyState();
                            }
                        } else {
                            // Other campaign types, and ids not in the list, reset the bubble with
                            // no snapshot.
                            if (activePopup == null || !activePopup.isShown()) {
                                screenState = BubbleStates.stepActionState(null);
                            } else {
                                screenState = BubbleStates.emptyState();
                            }
                        }
                        queuePromotion(screenState);
                        // Connected campaigns are passed to the panel through
                        // setConnectedPromotion on the main looper. Any exception there is logged.
                        if (wmPromotion != null && wmPromotion.getSettings().isConnected()) {
                            if (activePopup != null && activePopup instanceof PreviewPanel) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((PreviewPanel) activePopup).setConnectedPromotion(wmPromotion);
                                        } catch (Exception e) {
                                            Logger.i("failed to setConnectedPromotion " + e.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                case "walkme.sdk.IS_APP_FOREGROUND":
                    // A missing flag counts as foreground, so only an explicit false closes a
                    // shown panel.
                    final boolean isForeground = bundle.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isForeground && activePopup != null && activePopup.isShown()) {
                                activePopup.dismiss();
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Creates a high-importance notification channel for the simulate notification in restartApp.
     * Channels exist only from Android O, so older versions do nothing here.
     */
    public final void createSimulateChannel(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ChannelFactory.createChannel("WalkMeSDK", "WMSimulate", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("walkMe start simulate mode");
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Offers a 1-based step picker for Flow campaigns in front of an activity. Any other campaign
     * type shows nothing.
     */
    public final void showStartingStepDialog() {
        try {
            if (currentPromotion instanceof Flow) {
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                if (activity == null) {
                    return;
                }
                final NumberPicker picker = new NumberPicker(activity);
                // The range is 1 to the step count, and wrapping is off so the wheel stops at both
                // ends.
                picker.setMaxValue(((Flow) currentPromotion).getStepCount());
                picker.setMinValue(1);
                picker.setWrapSelectorWheel(false);
                // Blocking descendant focus keeps the picker's text field from taking focus and
                // opening the keyboard.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                tintPickerDivider(picker);
                FrameLayout layout = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.parseDimension("width", "200px", 1), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                layout.addView(picker, params);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
                builder.setView(layout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Converts the 1-based pick to a zero-based index, so picking 3 stores
                            // 2. refreshCampaign(false) then goes straight to showStepPreview
                            // without the AutoSteps prompt.
                            startingStepIndex = picker.getValue() - 1;
                            refreshCampaign(false);
                            dialog.dismiss();
                        } catch (Exception err) {
                            Logger.i(err.getMessage());
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                showDialogWithTitle(builder, "Go to Step", null);
            }
        } catch (Exception err) {
            Logger.i("failed to createStartingStepDialog " + err.getMessage());
        }
    }

    /**
     * Recolors the picker's selection divider to the primary theme color. If the field cannot be
     * read or set, the error is logged and the default divider stays.
     */
    public final void tintPickerDivider(NumberPicker picker) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // The divider drawable is private, so it is replaced through reflection
                java.lang.reflect.Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                dividerField.set(picker, colorDrawable);
                picker.invalidate();
            } catch (Exception e) {
                Logger.i("Error while trying to access mSelectionDivider via Reflection. error: %s", e.getMessage());
            }
        }
    }

    /**
     * Starts the language fetch for the app and user token. The dialog appears only when the list
     * arrives.
     */
    public final void showLanguageDialog() {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
            CampaignRepository repository = new CampaignRepository();
            // The builder is created now and filled later by LanguagesLoadedTask on the main
            // looper.
            repository.fetchLanguages(controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new ChangeLanguageCallback(this, builder));
        } catch (Exception e) {
            Logger.i("");
        }
    }

    /**
     * Asks whether automated steps play through or pause at each step, stores the choice in
     * autoPauseEnabled, then previews currentPromotion. Cancel is offered only when
     * dismissOnCancel is true, and the same flag is passed on to showStepPreview.
     */
    public final void showAutoStepsDialog(final boolean dismissOnCancel) {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
            String[] choiceList = new String[]{
                    "AutoSteps mode: Play automatically",
                    "AutoSteps mode: Auto pause"
            };
            // Item 0 clears autoPauseEnabled and item 1 sets it. The flag is applied to the steps
            // in showStepPreview.
            builder.setItems(choiceList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case (0):
                            autoPauseEnabled = false;
                            break;
                        case (1):
                            autoPauseEnabled = true;
                            break;
                    }
                    dialog.dismiss();
                    if (currentPromotion != null) {
                        showStepPreview(currentPromotion, dismissOnCancel);
                    }
                }
            });
            if (dismissOnCancel) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            showDialogWithTitle(builder, "Choose AutoSteps preview mode", "");
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Warning shown before the first edit. Got it stores the acknowledgement in the user session
     * and opens the edit choices, so later edits skip this dialog. The dialog has no Cancel
     * button; closing it another way leaves the flag unset.
     */
    public final void showEditCautionDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
        builder.setTitle("Edit with Caution!");
        builder.setMessage("To avoid conflicts, review this Walk-Thru in the console as you edit.");
        builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The flag is set before the edit dialog opens, so an exception in
                    // showEditStepDialog still leaves it acknowledged.
                    controller.getUserSession().setEditCautionAcknowledged(true);
                    dialog.dismiss();
                    showEditStepDialog(context);
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    /**
     * Shows the published warning. OK continues to the edit choices and Cancel only closes the
     * dialog. Display is posted to the main looper.
     */
    public final void showPublishedDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
        builder.setTitle("This Walk-Thru is published.");
        builder.setMessage("Any edits you make to it will be available to end users as soon as you save them here.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    showEditStepDialog(context);
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    /**
     * Builds the preview menu. Edit Walk-Thru and Go to Step appear only when canCaptureStep is
     * true, and Change Language only with multi-language configuration. The Refresh label carries
     * the chosen start step: a stored index of 2 reads "Refresh Campaign (step 3)".
     */
    public final void showAdminActionDialog() {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

            // The full menu, with the language entry, for a multi-language configuration.
            if (campaign != null && campaign.isMultiLanguageEnabled()) {
                actionLabels = new String[]{
                        "Edit Walk-Thru",
                        "Refresh Campaign" + (startingStepIndex != null ? " (step " + (startingStepIndex + 1) + ")" : ""),
                        "Go to Step",
                        "Change Language",
                        "Preview Another Campaign",
                        "Stop Preview",
                };
            } else {
                actionLabels = new String[]{
                        "Edit Walk-Thru",
                        "Refresh Campaign" + (startingStepIndex != null ? " (step " + (startingStepIndex + 1) + ")" : ""),
                        "Go to Step",
                        "Preview Another Campaign",
                        "Stop Preview",
                };
            }
            // Without capture rights the editing entries are removed, leaving Refresh, the
            // optional Change Language, Preview Another Campaign and Stop Preview.
            if (!canCaptureStep()) {
                if (campaign != null && campaign.isMultiLanguageEnabled()) {
                    actionLabels = new String[]{
                            "Refresh Campaign" + (startingStepIndex != null ? " (step " + (startingStepIndex + 1) + ")" : ""),
                            "Change Language",
                            "Preview Another Campaign",
                            "Stop Preview",
                    };
                } else {
                    actionLabels = new String[]{
                            "Refresh Campaign" + (startingStepIndex != null ? " (step " + (startingStepIndex + 1) + ")" : ""),
                            "Preview Another Campaign",
                            "Stop Preview",
                    };
                }
            }
            // Entries are matched by label, so the Refresh entry is found by its prefix in the
            // default branch whatever step suffix it carries.
            builder.setItems(actionLabels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        if (actionLabels != null) {
                            switch (actionLabels[item]) {
                                case "Preview Another Campaign":
                                    Logger.e("showSelectAdminActionDialog - Back to Campaigns");
                                    showCampaignList();
                                    break;
                                case "Edit Walk-Thru":
                                    showStepActions();
                                    break;
                                case "Go to Step":
                                    showStartingStepDialog();
                                    break;
                                case "Change Language":
                                    Logger.e("Change Language");
                                    showLanguageDialog();
                                    break;
                                case "Stop Preview":
                                    stopPreview();
                                    break;
                                default:
                                    if (actionLabels[item].startsWith("Refresh Campaign")) {
                                        Logger.e("showSelectAdminActionDialog - Refresh campaign");

                                        refreshLanguageOrCampaign();
                                    }
                                    break;
                            }
                        }
                        // Dismissed after the chosen action starts. If the action throws, the
                        // dismiss is skipped and the exception is logged.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.i(e.getMessage());
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The subtitle names the campaign and, for flows, its step position from describeStep.
            showDialogWithTitle(builder, "Preview", currentPromotion != null ? describeStep(currentPromotion) : "");
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Offers the two simulate modes, and both end in restartApp. New user first stores a fresh
     * simulate device id and restarts 150 ms later. Cancel removes the stored simulate campaigns,
     * goals and goal ids, then returns to a new PowerModePresenter.
     */
    public final void showSimulateDialog() {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
            String[] choiceList = new String[]{
                    "Simulate as new user",
                    "Simulate my past activity"
            };
            builder.setItems(choiceList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case (0):
                            Logger.e("Simulate as new user");
                            // Each new-user run stores a new random id with the simulate_ prefix.
                            String simulatedDeviceId = "simulate_" + UUID.randomUUID().toString();
                            LanguageMapStore.getInstance().putWalkMeValue("POWER_MODE_SIMULATE_DEVICE_ID", simulatedDeviceId);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restartApp(AppInspector.getInstance().getCurrentActivity());
                                }
                            }, 150L);
                            break;
                        case (1):
                            Logger.e("Simulate my past activity");
                            restartApp(AppInspector.getInstance().getCurrentActivity());
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    LanguageMapStore store = LanguageMapStore.getInstance();
                    store.removeWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS");
                    store.removeWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS");
                    store.clearSimulateGoals();
                    dialog.dismiss();
                    navigateTo(new PowerModePresenter(controller));
                }
            });
            // Display is posted to the main looper because this method is also reached from the
            // executor task in onEvent.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialogWithTitle(builder, "Simulate", "Notice: The mode will be on until you select \"Stop Simulate\" from the menu.");
                }
            });

        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Shows the edit choices for the current step of currentPromotion, which must be a Flow.
     * Returns at once when there is no campaign.
     */
    public final void showEditStepDialog(final Context context) {
        if (currentPromotion == null) {
            return;
        }

        final int stepIndex = ((Flow) currentPromotion).getCurrentStepIndex();
        // SWT campaigns skip the menu and go straight to recapture of the current step through
        // restartSimulateAt.
        if (currentPromotion.isSwt()) {
            restartSimulateAt(stepIndex);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, Theme.DIALOG_THEME);
        String[] items = new String[]{
                "Recapture step",
                "Add step before",
                "Add step after",
        };
        // Non-launchable campaigns drop Recapture step, so the tapped index is raised by one below
        // to reach the same cases.
        String[] choiceList = currentPromotion.isLaunchable() ? items : Arrays.copyOfRange(items, 1, items.length);
        builder.setItems(choiceList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    int followingIndex = stepIndex;
                    int editStateId = 0;
                    if (currentPromotion != null) {
                        if (!currentPromotion.isLaunchable()) {
                            item++;
                        }
                        // Edit states are 1 for recapture, 2 for add before and 3 for add after.
                        // Add after also moves the follow index past the current step, so step 4
                        // gives follow index 5.
                        switch (item) {
                            case (0):
                                Logger.e("Recapture step");
                                editStateId = 1;
                                break;
                            case (1):
                                Logger.e("Add step before");
                                editStateId = 2;
                                break;
                            case (2):
                                Logger.e("Add step after");
                                editStateId = 3;
                                followingIndex++;
                                break;
                        }
                    }
                    dialog.dismiss();
                    if (currentPromotion != null) {
                        StepCapturePresenter presenter;
                        if (currentPromotion.isSwt()) {
                            presenter = new StepCapturePresenter(controller, (Flow) currentPromotion, stepIndex, stepIndex, 1, null);
                        } else {
                            presenter = new StepCapturePresenter(controller, (Flow) currentPromotion, stepIndex, followingIndex, editStateId, null);
                        }
                        navigateTo(presenter);
                        dismissAllActiveCampaigns();
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Display is posted to the main looper, with the same campaign subtitle as the preview
        // menu.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialogWithTitle(builder, "Edit", currentPromotion != null ? describeStep(currentPromotion) : "");
            }
        });
    }

    /**
     * With multi-language configuration and either a language id or a session key, fetches
     * translations first, then refreshes with the AutoSteps prompt allowed, whether or not the
     * fetch succeeded. Otherwise it refreshes at once. An exception also falls back to
     * refreshCampaign(true).
     */
    public final void refreshLanguageOrCampaign() {
        try {
            if (campaign != null && campaign.isMultiLanguageEnabled() && (!TextUtils.isEmpty(languageId) || !TextUtils.isEmpty(campaignId))) {
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonResponse, Map headers) {
                        Logger.e("Fetching multi language map - httpCallCompletedWithOk");
                        if (jsonResponse != null) {
                            // A null body keeps the translations already loaded, and the refresh
                            // still runs.
                            LanguageMap.getInstance().loadContextTranslations(jsonResponse);
                        }
                        refreshCampaign(true);
                    }

                    @Override
                    public void onFailure(JSONObject jsonResponse, Error error) {
                        Logger.i("Fetching multi language map - httpCallCompletedWithError");
                        refreshCampaign(true);
                    }
                };
                // A chosen languageId is used in preference to the session key when both are set.
                if (!TextUtils.isEmpty(languageId)) {
                    AnalyticsManager.getInstance().fetchAppLanguages(null, languageId, true, callback);
                } else if (!TextUtils.isEmpty(campaignId)) {
                    AnalyticsManager.getInstance().fetchTranslations(campaignId, callback);
                }
            } else {
                refreshCampaign(true);
            }
        } catch (Exception e) {
            Logger.i("failed to get language anf refresh campaign");
            refreshCampaign(true);
        }
    }

    /**
     * Registers and records the promotion with PromoManager. Both showStepPreview and the resuming
     * constructor call it before the walkthrough starts.
     */
    public final void notifyStepChanged(Promotion promotion) {
        PromoManager.getInstance().registerPromo(promotion);
        PromoManager.getInstance().recordPromo(promotion);
    }

    /**
     * Loads every campaign (null id), stores them in CampaignRepository2, then opens the campaign
     * list activity and swaps this presenter for one with no campaign. A null controller does
     * nothing.
     */
    public final void fetchCampaigns() {
        if (controller == null)
            return;

        CampaignRepository repository = new CampaignRepository();
        repository.fetchPromotions(
                null,
                controller.getUserSession().getAppId(),
                controller.getUserSession().getToken(),
                new CampaignRepository.PromotionsCallback() {
                    @Override
                    public void onPromotions(final ArrayList campaigns) {
                        CampaignRepository2.getInstance().setCampaigns(campaigns);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = AppInspector.getInstance().getCurrentActivity();
                                boolean isAllowToEdit = controller.getUserSession().isContentEditor();
                                // The activity gets state 1 and the edit permission as extras.
                                // With no front activity nothing opens, but the presenter is still
                                // replaced.
                                Intent intent = new Intent(context, WMPromotionsActivity.class);
                                intent.putExtra("activity_state", 1);
                                intent.putExtra("is_allow_to_edit", isAllowToEdit);
                                if (context != null) {
                                    context.startActivity(intent);
                                }
                                // The new presenter has no campaign; the promotion-chosen event
                                // can later set one.
                                navigateTo(new DiscardEditsAction(controller));
                            }
                        });
                    }

                    @Override
                    public void onError(Error error) {
                        try {
                            // As in the other callbacks, an error whose message parses to 403
                            // stays silent, and a non-numeric message is only logged.
                            if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageDialog("Failed to get campaigns");
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Logger.i("failed to handle with onCampaignsErrorResponse " + ex.getMessage());
                        }

                    }
                });
        // Labels are requested alongside the campaigns and stored as extra nodes. A failed label
        // fetch does nothing.
        repository.fetchLabels(controller.getUserSession().getAppId(), controller.getUserSession().getToken(), new CampaignRepository.LabelsCallback() {
            @Override
            public void onLabels(ArrayList nodes) {
                CampaignRepository2.getInstance().setExtraNodes(nodes);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Stops running campaigns, shows the ready bubble and reloads the campaign list.
     */
    public final void showCampaignList() {
        dismissAllActiveCampaigns();
        queuePromotion(BubbleStates.readyState());
        fetchCampaigns();
    }

    /**
     * Despite the name, this is true for any enabled walkthrough or SWT currentPromotion. Any
     * exception returns false.
     */
    public final boolean isSwtStep() {
        boolean swt = false;
        try {
            Promotion step = currentPromotion;
            if (step != null && step.isWalkthroughOrSwt() && step.isEnabled()) {
                swt = true;
            }
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        return swt;
    }

    /**
     * Computes the same condition as isSwtStep.
     */
    public final boolean canAutoPlay() {
        boolean autoplay = false;
        try {
            Promotion step = currentPromotion;
            if (step != null && step.isWalkthroughOrSwt() && currentPromotion.isEnabled()) {
                autoplay = true;
            }
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        return autoplay;
    }

    /**
     * True only for a content editor previewing a walkthrough or SWT that is not connected, once a
     * configuration is loaded. Even then, it is false when approval is required or the user cannot
     * publish while isSwtStep holds.
     */
    public final boolean canCaptureStep() {
        boolean capture = false;
        try {
            Promotion step = currentPromotion;
            if (controller.getUserSession().isContentEditor() && step != null && step.isWalkthroughOrSwt() && !((Flow) step).getSettings().isConnected()) {
                if (campaign != null) {
                    // Example: an editor who cannot publish still gets capture on a disabled
                    // campaign, because isSwtStep is false for it.
                    if ((campaign.isAccountApprovalEnabled() || !controller.getUserSession().canPublish()) && isSwtStep()) {

                    } else {
                        capture = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        return capture;
    }

    /**
     * Applies the same rule as canCaptureStep but tests canAutoPlay, which holds the same
     * condition. The result is passed to PreviewPanel as its last argument.
     */
    public final boolean canPreviewStep() {
        boolean preview = false;
        try {
            if (!controller.getUserSession().isContentEditor() || currentPromotion == null || !currentPromotion.isWalkthroughOrSwt() || currentPromotion.getSettings().isConnected()) {
                /*no acces*/
            } else if (campaign != null) {
                if ((campaign.isAccountApprovalEnabled() || !controller.getUserSession().canPublish()) && canAutoPlay()) {

                } else {
                    preview = true;
                }
            }
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        return preview;
    }

    /**
     * Edit entry point from the menu and from panel focus, and it needs a front activity. An
     * enabled walkthrough or SWT gets the published warning. Others get the caution dialog until
     * it is acknowledged, then the edit choices.
     */
    public final void showStepActions() {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (isSwtStep()) {
            showPublishedDialog(activity);
        } else {
            if (!controller.getUserSession().isEditCautionAcknowledged()) {
                showEditCautionDialog(activity);
            } else {
                showEditStepDialog(activity);
            }
        }
    }

    /**
     * The panel is built only when currentPromotion is SWT and an activity exists. It scrolls to the
     * saved starting index.
     */
    public final void showStepPreview(Promotion promotion, boolean dismissOnCancel) {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null && currentPromotion != null && currentPromotion.getType() == PromotionType.SWT) {
            try {
                activePopup = new PreviewPanel(activity, promotion, this, canPreviewStep());
                if (startingStepIndex != null) {
                    ((PreviewPanel) activePopup).scrollToItem(startingStepIndex);
                }
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }

        notifyStepChanged(promotion);

        if (promotion instanceof Flow) {
            // The pause setting is applied to currentPromotion's steps, not to the promotion argument.
            Flow flow = (Flow) currentPromotion;
            if (flow != null) {
                List<Step> steps = flow.getSteps();
                for (Step step : steps) {
                    if (step.isAutomationAvailable()) {
                        step.setAutomationPaused(autoPauseEnabled);
                    }
                }
            }
        }

        PromotionSnapshot progress = null;
        if (promotion instanceof Flow) {
            final Flow flow = (Flow) promotion;
            // Start point is the saved index if there is one. Otherwise it is 0 for walkthroughs,
            // or the flow's initial step id for SWT. For SWT the value is also looked up with
            // getStepById.
            final int startingStepIndex = this.startingStepIndex != null ? this.startingStepIndex : (!flow.isSwt() ? 0 : flow.getInitialStepId());
            Step step = flow.isSwt() ? flow.getStepById(startingStepIndex) : null;
            // When isStepTypeFive holds for that step, the start is delayed one second on the
            // calling thread's looper. Otherwise it starts at once. In both cases this presenter
            // is added as a listener right after the start.
            if (step != null && step.isStepTypeFive()) {
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CampaignManager.getInstance().startWalkthrough(flow, startingStepIndex);
                        CampaignManager.getInstance().addWalkthroughListener(DiscardEditsAction.this);
                    }
                }, 1000L);
            } else {
                CampaignManager.getInstance().startWalkthrough(flow, startingStepIndex);
                CampaignManager.getInstance().addWalkthroughListener(this);
            }

            progress = new PromotionSnapshot(flow, false, isNotSwt(flow), dismissOnCancel);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutors.executeParallel(new Runnable() {
                @Override
                public void run() {
                    CampaignManager.getInstance().startCampaign(promotion, promotion.getSettings().getTriggerSource());
                }
            });
        } else {
            CampaignManager.getInstance().startCampaign(promotion, promotion.getSettings().getTriggerSource());
        }

        // A shown panel empties the bubble. Otherwise the bubble shows the flow snapshot, which is
        // null for non-flow campaigns.
        ScreenListener screenState;
        if (activePopup == null || !activePopup.isShown()) {
            screenState = BubbleStates.stepActionState(progress);
        } else {
            screenState = BubbleStates.emptyState();
        }
        queuePromotion(screenState);
    }

    /**
     * False when promotion is null, or when either it or currentPromotion is SWT.
     */
    public final boolean isNotSwt(Flow promotion) {
        return !(promotion == null || promotion.getType() == PromotionType.SWT || (currentPromotion != null && currentPromotion.getType() == PromotionType.SWT));
    }

    /**
     * Stops running campaigns, removes the spotlight, shows a loader, and refetches
     * currentPromotion by id, or every campaign when it is null. dismissOnFailure reaches
     * RefreshCampaignCallback as showAutoSteps, which decides whether the AutoSteps dialog may
     * follow on success or on error.
     */
    public final void refreshCampaign(final boolean dismissOnFailure) {
        dismissAllActiveCampaigns();
        dismissOverlay();
        CampaignRepository repository = new CampaignRepository();
        // RefreshCampaignCallback removes this loader on both success and error.
        addLoaderFragment();
        repository.fetchPromotions(currentPromotion != null ? currentPromotion.getPromotionId() : null,
                controller.getUserSession().getAppId(),
                controller.getUserSession().getToken(),
                new RefreshCampaignCallback(this, dismissOnFailure));
    }

    /**
     * Starts wt at followingIndex directly through CampaignManager.
     */
    public final void registerStep(Flow wt, int followingIndex) {
        CampaignManager.getInstance().startWalkthrough(wt, followingIndex);
    }

    /**
     * Opens recapture (edit state 1) of stepIndex for currentPromotion after stopping running
     * campaigns. Does nothing without a campaign.
     */
    public final void restartSimulateAt(int stepIndex) {
        if (currentPromotion != null) {
            dismissAllActiveCampaigns();
            navigateTo(new StepCapturePresenter(controller, (Flow) currentPromotion, stepIndex, stepIndex, 1, null));
        }
    }

    /**
     * Stored under the key that the simulate Cancel button removes.
     */
    public final void saveGoalIds(String goalIds) {
        LanguageMapStore.getInstance().putWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS", goalIds);
    }

    /**
     * Stored under the key that the simulate Cancel button removes.
     */
    public final void savePromotionsId(String promotionsId) {
        LanguageMapStore.getInstance().putWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS", promotionsId);
    }

    /**
     * Once the field is null, further calls do nothing.
     */
    public final void dismissOverlay() {
        if (stepOverlay != null) {
            ViewUtils.removeViewFromParent(stepOverlay);
            stepOverlay = null;
        }
    }

    //restart the application
    public final void restartApp(Activity activity) {
        try {
            if (activity != null) {
                PackageManager pm = activity.getPackageManager();
                if (pm != null) {
                    Intent intent = pm.getLaunchIntentForPackage(
                            activity.getPackageName());
                    if (intent != null) {
                        // CLEAR_TOP clears any activities above the launch activity in its task
                        // when it starts again.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        int requestID = 223344;
                        // PendingIntents need an explicit mutability flag from Android S, so
                        // FLAG_IMMUTABLE is added only there. CANCEL_CURRENT replaces any earlier
                        // intent with the same request code.
                        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT : (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestID, intent, flags);
                        // Above Android P the relaunch is a high-priority notification that the
                        // user taps. On P and below, an alarm fires the launch intent 100 ms
                        // later.
                        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ){
                            String channelId = "WalkMeSDK";
                            createSimulateChannel(activity);
                            Context ctx = AppContext.getApplicationInstance();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId)
                                    .setSmallIcon(ctx != null ? ctx.getApplicationInfo().icon:0)
                                    .setContentTitle("Start Simulate")
                                    .setContentText("Tap to open the app in Simulate mode")
                                    .setContentIntent(pendingIntent)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                            Notification notification = builder.build();
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            // A random id from 0 to 999, so a new notification usually does not
                            // replace an earlier one.
                            int notificationID = (int)(Math.random()*1000);
                            notificationManager.notify(notificationID, notification);
                        }else{
                            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            if (mgr != null) {
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                            }
                        }
                        // The process exits right after scheduling, so the notification or alarm
                        // is what brings the app back. Without a launch intent nothing is
                        // scheduled and the process keeps running.
                        Runtime.getRuntime().exit(0);
                    }
                }
            }
        }catch (Exception e){
            Logger.i("Error reset app for simulate: " + e.getMessage());
        }

    }

    /**
     * Returns the quoted name, plus a 1-based position for flows. A flow named Intro at index 1 of
     * 5 gives "Intro" (2/5) with a trailing space. If building fails partway, the text built so
     * far is returned.
     */
    public final String describeStep(Promotion promo) {
        StringBuilder summary = new StringBuilder();
        summary.append("\"");
        try {
            summary.append(promo.getName());
            summary.append("\"");
            if (promo.isWalkthroughOrSwt()) {
                Flow wt = (Flow) promo;
                summary.append(" (");
                summary.append(wt.getCurrentStepIndex() + 1);
                summary.append("/");
                summary.append(wt.getStepCount());
                summary.append(") ");
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return summary.toString();
    }

    /**
     * A shown panel is hidden and counts as showing, so one call only closes the panel. Otherwise
     * the base class decides.
     */
    @Override
    public boolean isPromotionShowing() {
        if (activePopup != null && activePopup.isShown()) {
            activePopup.hide(true);
            return true;
        }
        return super.isPromotionShowing();
    }
}
