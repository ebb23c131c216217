/*
 * Decides which in-app campaign is on screen and drives its players. A decide loop runs every
 * second on a worker thread. It picks, in turn, a triggered campaign, launcher and static
 * candidates, a deferred walkthrough, a pending campaign and then static campaigns, and passes the
 * winner through startCampaign to startPromotion. Three slots hold the players: activePlayer for
 * regular and rate-us campaigns, launcherPlayer for launcher campaigns, and walkthroughPlayer for
 * multi-step flows, whose listener callbacks return here to play each step on its bound view. Bus
 * events are queued onto the same worker and tear down or replay players. CTA clicks come back
 * through ClickActionHandler listener methods that log analytics, step the walkthrough or stop
 * players.
 */
package app.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.model.Promotion;
import app.model.PromotionSettings;
import app.model.PromotionSettings.TriggerSource;
import app.model.PromotionType;
import app.model.Step;
import survey.SurveyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class CampaignManager implements EventBus.BroadcastListener, WalkthroughPlayer.Listener, PromotionController.PromotionCallback {
    /**
     * Monitor for the second, locked check in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Volatile, so the unlocked first read in getInstance sees a fully built instance or null.
     */
    private static volatile CampaignManager instance;
    /**
     * Starts true, and decide stops after its trigger check until the data-fetched event sets it
     * false. cancelDecideTask sets it true again, so a restarted loop waits for fresh data.
     */
    private final AtomicBoolean dataPending = new AtomicBoolean(true);
    /**
     * Step the pending walkthrough starts from. Null or a negative value means the walkthrough
     * starts normally. playPendingWalkthrough reads this field on every call, including calls for
     * static and API-started walkthroughs.
     */
    private Integer pendingStepIndex = null;
    /**
     * The self-reposting decide loop. Null means no loop is running, and setting it to null stops
     * the reposting after the current run.
     */
    private Runnable decideTask = null;
    /**
     * Set together with the following pending fields by setPendingCampaign, and consumed by
     * startPendingCampaign inside decide.
     */
    private String pendingCampaignId;
    private TriggerSource pendingSource;
    /**
     * Set by a configuration change while no walkthrough runs. The next decide re-shows or drops
     * the launcher and then clears it. While it is set, startPromotion skips impression and seen
     * bookkeeping.
     */
    private boolean pendingDismiss = false;
    /**
     * True while a static campaign is being started. presentStaticCampaigns will not start another
     * while it is set. Stops, CTAs and screen changes reset it.
     */
    private boolean presenting = false;
    private PromotionController activePlayer;
    private WalkthroughPlayer walkthroughPlayer;
    private PromotionController launcherPlayer;
    /**
     * Id of the last campaign started by syncStaticCampaigns, re-evaluated there to decide whether
     * the launcher may stay.
     */
    private String lastStaticId = "";
    /**
     * Launcher last marked shown. markPromotionShown does not mark that id again, and decide
     * re-shows it after a configuration change while it still evaluates true.
     */
    private String lastLauncherId = null;
    private String pendingLabel = "";
    /**
     * Id that the next decide passes to triggerCampaign before any other choice. It is cleared
     * after one attempt.
     */
    private String pendingTriggerId;
    private String pendingVariant;
    /**
     * Walkthrough deferred by startWalkthrough because activePlayer was busy. decide plays it once
     * activePlayer is null.
     */
    private Flow pendingWalkthrough;
    /**
     * Worker thread that runs both the decide loop and every bus event, so they never overlap each
     * other.
     */
    private final WorkerThread scheduler;
    /**
     * Last started walkthrough or non-launcher campaign. It is restarted when the app returns to
     * the foreground and logged as cancelled on new triggers.
     */
    private Promotion currentPromotion;

    /**
     * Reached only through getInstance.
     */
    private CampaignManager() {
        registerBusListener();
        scheduler = new WorkerThread("PPD");
    }

    /**
     * Double-checked creation: the unlocked read skips the lock once the instance exists, and the
     * second read under the lock keeps two racing threads from each building one.
     */
    static CampaignManager getInstance() {
        CampaignManager local = instance;
        if (local == null) {
            synchronized (lock) {
                local = instance;
                if (local == null) {
                    local = new CampaignManager();
                    instance = local;
                }
            }
        }
        return local;
    }

    private void registerBusListener() {
        // These keys match the cases that onEvent handles on the worker thread.
        EventBus.getInstance().register(this, "walkme.sdk.DATA_FETCHED", "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED",
                "walkme.sdk.SCREEN_CHANGED", "walkme.sdk.PROMOTION_CALL_DISMISS", "walkme.sdk.IS_APP_FOREGROUND");
    }

    /**
     * Used from onStepTransition when the binding has a view but is not ready. The host highlight
     * is set only when both an activity and the view exist. Otherwise the step plays with the step
     * data alone. Any failure is logged and the step is not shown.
     */
    void playStepWithView(Flow walkthrough, WeakViewBinding weakBinding) {
        try {
            View view = weakBinding.getView();
            ContentData stepElement = weakBinding.getBinding().getData();

            final Activity activity = AppInspector
                    .getInstance()
                    .getCurrentActivity();

            if (activity != null && view != null) {
                walkthrough.setHost(new HighlightBounds(activity, view));
            }

            walkthrough.applyData(stepElement);

            startPromotion(walkthrough);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    void runPostActions(final Promotion promotion) {
        // Runs on a parallel executor after a 500 ms delay, off the decide worker.
        AsyncExecutors.executeParallelDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    if (promotion == null) {
                        return;
                    }

                    // Only actions of type post_action whose action is SAFE_START and that carry a
                    // CTA go on to handleConnectAction. For example, two such actions cause two
                    // calls, and each call stops the players first.
                    for (int i = 0; i < promotion.getActions().size(); i++) {
                        PromotionAction postAction = promotion.getActions().get(i);

                        if (postAction.getType() == null || !postAction.getType().equals("post_action")) {
                            continue;
                        }

                        String promotionId = promotion.getPromotionId();
                        String actionType = postAction.getAction();

                        if (actionType == null || !actionType.equals("SAFE_START")) {
                            continue;
                        }

                        String cta = postAction.getCta();
                        Logger.info("Campaign %s has post action CTA %s", promotionId, cta);

                        if (cta != null) {
                            handleConnectAction(cta, promotion);
                        }
                    }

                    // Separate try, so a failure while releasing the player does not hide that the
                    // actions already ran.
                    try {
                        if (walkthroughPlayer == null) {
                            return;
                        }

                        // Releases walkthroughPlayer only when this promotion is the flow that it
                        // plays. decide returns early while walkthroughPlayer is non-null, so
                        // clearing it lets other campaigns be chosen again.
                        if (promotion.isWalkthroughOrSwt()
                                && promotion.getPromotionId().equals(walkthroughPlayer.getWalkthroughId())) {
                            walkthroughPlayer = null;
                        }
                    } catch (Exception ex) {
                        Logger.error("Walkthrough player finish " + ex.getMessage());
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }, 500);
    }

    /**
     * Counts a display here only when the session flag asks for the count on the first UI step.
     * onStepStarted counts in the opposite flag case, so each setting counts at a single point.
     */
    @Override
    public void onWalkthroughStarted(Flow walkthrough) {
        AppConfig session = UserData
                .getInstance()
                .getSession();

        if (session != null && !FlowManager.getInstance().isStarted()) {
            if (session.isUpdateSwtFootprintOnFirstUiStep()) {
                PromoEventTracker.incrementDisplayCount(walkthrough);
            }
        }
    }

    @Override
    public void onStepTransition(final Flow walkthrough, Step prev, Step step, final WeakViewBinding weakBinding) {
        if (weakBinding != null) {
            if (step.isAutomationAvailable()) {
                // Marks the step as automated before StepPlaybackTask taps its element after the
                // automation delay.
                step.getSettings().setStep(PromotionSettings.StepKind.AUTOMATE_STEP);
                scheduleStepPlayback(walkthrough, step, weakBinding);
            } else if (weakBinding.isReady()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playWalkthroughStep(walkthrough, weakBinding);
                    }
                }, 300);
            } else if (weakBinding.getView() != null) {
                playStepWithView(walkthrough, weakBinding);
            } else {
                Logger.warn(Logger.LogCategory.SWT, "onMoveFromStepToStepWithElement(): failed to play step !!!");
            }

            step.getSettings().setCount(step.getSettings().getCount() + 1);
            PromoEventTracker.logStepImpression(walkthrough, step, prev);
        } else if (step.getStepType() == 2) {
            PromoEventTracker.logStepImpression(walkthrough, step, prev);
            startPromotion(walkthrough);
        }
    }

    /**
     * Index lookups use indexOf, so a step missing from the list gives -1. Both indexes stay null
     * for non-walkthroughs or when no walkthrough player exists. For example, a current third step
     * and a previous second step give 2 and 1.
     */
    void reportStepProgress(Promotion promotion, int displayTime, int darkWidth, int darkHeight) {
        Integer stepIndex = null, prevStepIndex = null;

        if (promotion.isWalkthroughOrSwt()) {
            Flow walkthrough = (Flow) promotion;

            if (walkthroughPlayer != null) {
                Step step = walkthroughPlayer.getCurrentStep();

                stepIndex = walkthrough.getSteps().indexOf(step);
                prevStepIndex = walkthrough.getSteps().indexOf(walkthroughPlayer.getPreviousStep());
            }
        }

        PromoEventTracker.logSlideImpression(promotion, stepIndex, prevStepIndex, displayTime, darkWidth, darkHeight);
    }

    /**
     * Runs on a parallel executor. It does nothing without a listener or when the promo has no
     * stored text. The attribute maps are copied into new HashMaps, so the listener gets a
     * snapshot rather than the tracker's live maps.
     */
    private void notifyDismissListener(final String promoId) {
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    final AppContext.AdViewListener listener = SessionConfig.getAnalyticsListener();

                    if (listener != null) {
                        final JSONObject user = UserData
                                .getInstance()
                                .toJson();

                        if (PromoManager.getInstance().getPromoText(promoId) == null) {
                            return;
                        }

                        final Promotion promo = PromoManager.getInstance().findPromo(promoId);

                        final SurveyRequest request = new SurveyRequest(user,
                                PromoManager.getInstance().getPromoText(promoId),
                                String.valueOf(PromoManager.getInstance().getPromoLong(promoId)),
                                promoId,
                                promo != null && promo.getType() != null ? promo.getType().getDisplayName() : null,
                                new HashMap<>(UserData.getInstance().getEventTracker().getAttributes()),
                                new HashMap<>(UserData.getInstance().getEventTracker().getTransientAttributes()),
                                PromotionEvaluator.getInstance().getExpression(promoId));

                        listener.onCampaignDismissed(request);
                    }

                } catch (Exception e) {
                    Logger.error("failed to call to CampaignListener " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onStepPlayed(Flow walkthrough) {
        Logger.log(Logger.LogCategory.SWT, "Trying to play promotion: " +
                walkthrough.getPromotionId() + ", step: " + walkthrough.getCurrentStepIndex());
    }

    /**
     * A CTA that links to a promotion stops the players and opens the target only when the source
     * type is known, although the players are stopped either way. A safe-start CTA is handed over
     * as a pending SWT. Other CTAs are ignored.
     */
    void handleConnectAction(String cta, Promotion promotion) {
        if (ClickActionHandler.isPromotion(cta)) {
            stopAllPlayers();
            PromotionType promotionType = promotion.getType();
            if (promotionType != null) {
                ClickActionHandler.handleLinkedPromotion(cta, TriggerSource.CONNECT_TO_CAMPAIGN, promotion.getPromotionId(), promotionType.getDisplayName());
            }
        } else if (ClickActionHandler.isSafeStart(cta)) {
            stopAllPlayers();
            ClickActionHandler.handlePendingPromotion(cta, TriggerSource.CONNECT_TO_CAMPAIGN, promotion.getPromotionId(), PromotionType.SWT.getDisplayName());
        }
    }

    /**
     * One tick of the loop. Each step returns as soon as it claims the screen, so later steps run
     * only when the earlier ones yielded nothing.
     */
    private void decide() {
        // Triggers run before the data check, so API triggers can start before the data-fetched
        // event arrives.
        if (!TextUtils.isEmpty(pendingTriggerId)) {
            boolean running = triggerCampaign(pendingTriggerId);
            // Cleared whether or not the start succeeded, so a trigger is tried once.
            pendingTriggerId = null;

            if (running) {
                return;
            }
        }

        if (dataPending.get()) {
            Logger.debug("decide() stopped. data wasn't fetched yet.");
            return;
        }

        syncStaticCampaigns();

        // This returns even when nothing was played, so a deferred walkthrough keeps the later
        // steps from running on this tick.
        if (pendingWalkthrough != null && activePlayer == null) {
            if (playPendingWalkthrough(pendingWalkthrough)) {
                pendingWalkthrough = null;
            }

            return;
        }

        // A running walkthrough blocks every later choice until it is released.
        if (walkthroughPlayer != null) {
            try {
                Logger.debug("decide() stopped. WalkThrough: " + walkthroughPlayer.getWalkthroughId() + " is running.");
            } catch (Exception e) {
                Logger.error("" + e.getMessage());
            }

            return;
        }

        if (pendingDismiss) {
            // After a configuration change, the last launcher is shown again if it still evaluates
            // true. Otherwise its id is forgotten and its player destroyed.
            if (!TextUtils.isEmpty(lastLauncherId) && PromotionEvaluator.getInstance().evaluatePromotion(lastLauncherId)) {
                PromoManager.getInstance().showCurrentPromo();
            } else {
                lastLauncherId = null;
                stopLauncherPlayer();
            }

            PromoManager.getInstance().displayPendingPromo();
            pendingDismiss = false;

            return;
        }

        // Pending fields are cleared only after a successful start. A failed start is retried on
        // the next tick.
        if (activePlayer == null && hasPendingCampaign() && startPendingCampaign()) {
            pendingCampaignId = null;
            pendingStepIndex = null;
            return;
        }

        if (activePlayer == null) {
            presentStaticCampaigns();
        }
    }

    /**
     * Walkthroughs and launchers get the completed mark at most once, and the last launcher id is
     * skipped outright. Those cases return without logging an impression, while all other types
     * always log one. Exceptions are swallowed, so a failure here never blocks the start.
     */
    private void markPromotionShown(Promotion promotion) {
        try {
            if (promotion.isWalkthroughOrSwt() || promotion.isLauncher()) {
                if (promotion.getPromotionId().equals(lastLauncherId)) {
                    return;
                }

                if (promotion.isCompleted()) {
                    return;
                }

                promotion.markCompleted();

                if (promotion.isLauncher()) {
                    lastLauncherId = promotion.getPromotionId();
                }
            }

            PromoEventTracker.logPromoImpression(promotion);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Accepts a tag or an id through findPromo and reports whether startCampaign started it. An
     * empty id, an unknown campaign or an exception gives false.
     */
    private boolean triggerCampaign(String tagOrId) {
        try {
            if (!TextUtils.isEmpty(tagOrId)) {
                Promotion campaign = PromoManager.getInstance().findPromo(tagOrId);
                if (campaign != null) {
                    Logger.info("Campaign " + tagOrId + " was triggered");
                    return startCampaign(campaign, TriggerSource.TRIGGER_API);
                } else {
                    Logger.error("ABBI_SDK | Error | Can't show campaign with id " + tagOrId + " because campaign does not exist");
                }
            }
        } catch (Exception e) {
            pendingTriggerId = null;
            Logger.error("Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Tears down all three slots and the pooled web views, and forgets the launcher id.
     */
    void destroyAllCampaigns() {
        try {
            stopAllPlayers();
            WebViewPool.getInstance().destroyAll();
            lastLauncherId = null;
            stopLauncherPlayer();
        } catch (Exception e) {
            Logger.error("failed to destroyAllCampaigns " + e.getMessage());
        }
    }

    /**
     * The accessibility flag is true only when the app config enables it and refreshAccessibility
     * returns "enabled". Launchers replace launcherPlayer, and native rate-us campaigns use a
     * ViewStep in activePlayer. All others use a PromotionController in activePlayer. The started
     * event carries the promotion id.
     */
    private void startPromotion(Promotion promotion) {
        try {
            AppConfig sessionConfig = AppInspector
                    .getInstance()
                    .getConfigValue();

            boolean fromAccessibility = sessionConfig != null &&
                    sessionConfig.isAccessibilityEnabled() &&
                    UserData
                            .getInstance()
                            .refreshAccessibility()
                            .equals("enabled");

            if (promotion.isLauncher()) {
                stopLauncherPlayer();
                launcherPlayer = new PromotionController(promotion, this, fromAccessibility);
                launcherPlayer.startCampaign();
            } else if (promotion.isNativeRateUs()) {
                clearActivePlayer();
                activePlayer = new ViewStep(promotion, this, fromAccessibility);
                activePlayer.startCampaign();
            } else {
                clearActivePlayer();
                activePlayer = new PromotionController(promotion, this, fromAccessibility);
                activePlayer.startCampaign();
            }

            Bundle data = new Bundle();
            data.putString("walkme.sdk.PROMOTION_ID", promotion.getPromotionId());
            EventBus.getInstance().dispatchEvent("walkme.sdk.KEY_SHOUTOUT_STARTED", data);

            // Walkthrough impressions and display counts come from the step callbacks instead.
            // Skipping these during pendingDismiss keeps a re-show after a configuration change
            // from counting twice.
            if (!promotion.isWalkthroughOrSwt() && !pendingDismiss) {
                markPromotionShown(promotion);
                PromoEventTracker.incrementDisplayCount(promotion);
            }

            if (!pendingDismiss) {
                PromoHelper.markPromoSeen(promotion);
            }
        } catch (Exception e) {
            Logger.error("failed to show promotion " + e.getMessage());
        }
    }

    /**
     * The launcher slot is left running. Only destroyAllCampaigns, handleCloseAction and the
     * launcher checks in decide or syncStaticCampaigns stop it.
     */
    void stopAllPlayers() {
        clearActivePlayer();
        currentPromotion = null;
        presenting = false;

        if (walkthroughPlayer != null) {
            walkthroughPlayer.stop();
            walkthroughPlayer = null;
        }
    }

    /**
     * Loads the flow's stored translations before playing. When pendingStepIndex is set, the
     * chosen step is marked as selected. SWT flows look the step up by id, and other flows look it
     * up by position. Callers get true once startWalkthrough has been asked to start, and its own
     * result is not passed on.
     */
    private boolean playPendingWalkthrough(Flow flow) {
        String translations = LanguageMapStore.getInstance().getDbEntry(flow.getPromotionId());
        if (translations != null) {
            LanguageMap.getInstance().loadTranslations(translations);
        }

        if (pendingStepIndex != null && pendingStepIndex >= 0) {
            final Step step;
            if (flow.isSwt()) {
                step = flow.getStepById(pendingStepIndex);
            } else {
                step = flow.getStep(pendingStepIndex);
            }
            if (step != null) {
                step.getSettings().setStep(PromotionSettings.StepKind.SELECTED_STEP);
            }
        }

        startWalkthrough(flow, pendingStepIndex);

        return true;
    }

    private void stopLauncherPlayer() {
        if (launcherPlayer != null) {
            launcherPlayer.destroy();
            launcherPlayer = null;
        }
    }

    Promotion getCurrentPromotion() {
        return currentPromotion;
    }

    /**
     * Static accessor that StepPlaybackTask and HighlightRunnable use to reach the live player. It
     * returns null once the walkthrough has stopped.
     */
    static WalkthroughPlayer getWalkthroughPlayer(CampaignManager manager) {
        return manager.walkthroughPlayer;
    }

    void clearActivePlayer() {
        if (activePlayer != null) {
            activePlayer.destroy();
            activePlayer = null;
        }
    }

    @Override
    public void onCampaignStarted() {
        // starting with no specific work
    }

    /**
     * After the overlay is destroyed, a running walkthrough replays its current step, but only if
     * an activity is in front to host it.
     */
    @Override
    public void onCampaignCancelled() {
        clearActivePlayer();

        boolean canShowWalkthrough = walkthroughPlayer != null &&
                AppInspector
                        .getInstance()
                        .getCurrentActivity() != null;
        if (canShowWalkthrough) {
            walkthroughPlayer.replayCurrentStep();
        }
    }

    /**
     * Draggable campaigns keep currentPromotion and presenting, so they survive this click. Every
     * other type releases both at once.
     */
    @Override
    public void onCtaTriggered(Promotion promotion, String cta, long time) {
        if (!(promotion instanceof DraggableCampaign)) {
            presenting = false;
            currentPromotion = null;
        }

        // The click time is captured for the listener's log calls.
        final String finalCta = cta;
        final long finalTime = time;

        ClickActionHandler.ClickActionListener actionListener = new ClickActionHandler.ClickActionListener() {
            @Override
            public void onPromotion(String cta) {
                // CTA that links to another promotion. It logs the click, closes the overlay and
                // tells the analytics listener of the dismissal.
                logCampaignClick(cta);
            }

            private void logCampaignClick(String cta) {
                try {
                    // Walkthrough clicks also log a step click with flag 0 against the current and
                    // previous steps.
                    if (promotion.isWalkthroughOrSwt()) {
                        if (walkthroughPlayer != null) {
                            PromoEventTracker.logStepClick((Flow) promotion,
                                    walkthroughPlayer.getCurrentStep(),
                                    walkthroughPlayer.getPreviousStep(),
                                    0);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("Failed to send Step Clk " + e.getMessage());
                }

                PromoEventTracker.logPromoClickWithCta(promotion, finalTime, cta);
                clearActivePlayer();

                if (SessionConfig.getAnalyticsListener() != null) {
                    notifyDismissListener(promotion.getPromotionId());
                }
            }

            @Override
            public void onPrevStep(long elapsedTime, String cta) {
                if (promotion.isWalkthroughOrSwt()) {
                    try {
                        if (walkthroughPlayer != null) {
                            PromoEventTracker.logStepClickWithCta((Flow) promotion,
                                    walkthroughPlayer.getCurrentStep(),
                                    walkthroughPlayer.getPreviousStep(),
                                    0,
                                    elapsedTime,
                                    cta);
                        }
                    } catch (Exception e) {
                    }

                    clearActivePlayer();

                    if (walkthroughPlayer != null) {
                        walkthroughPlayer.returnToPreviousStep();
                    }
                }
            }

            @Override
            public void onStep(long elapsedTime, String cta) {
                if (promotion.isWalkthroughOrSwt()) {
                    try {
                        if (walkthroughPlayer != null) {
                            Flow walkthrough = (Flow) promotion;
                            Step step = walkthroughPlayer.getCurrentStep();

                            if (step != null) {
                                int stepFlags = step.getSettings().isFlag() ? 1 : 0;

                                PromoEventTracker.logStepClickWithCta(walkthrough,
                                        step,
                                        walkthroughPlayer.getPreviousStep(),
                                        stepFlags,
                                        elapsedTime,
                                        cta);
                            }
                        }
                    } catch (Exception e) {
                    }

                    clearActivePlayer();

                    if (walkthroughPlayer != null) {
                        walkthroughPlayer.advance();
                    }
                }
            }

            @Override
            public void onHandled(String cta) {
                try {
                    if (promotion.isWalkthroughOrSwt()) {
                        if (walkthroughPlayer != null) {
                            PromoEventTracker.logStepClick((Flow) promotion,
                                    walkthroughPlayer.getCurrentStep(),
                                    walkthroughPlayer.getPreviousStep(),
                                    0);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("Failed to send Step Clk " + e.getMessage());
                }

                if (launcherPlayer != null && promotion.isLauncher()) {
                    handleCloseAction(cta, promotion);
                } else {
                    stopAllPlayers();
                }

                PromoEventTracker.logPromoClickWithCta(promotion, finalTime, cta);

                // The never and maybe answers delete the promo so it is not offered again, except
                // for preset-trigger campaigns.
                if (!promotion.getSettings().isPresetTrigger()) {
                    if (cta.equals("abbi://never") || cta.equals("abbi://maybe")) {
                        PromoManager.getInstance().deletePromo(promotion.getPromotionId());
                    }
                }

                if (SessionConfig.getAnalyticsListener() != null) {
                    notifyDismissListener(promotion.getPromotionId());
                }
            }
        };

        ClickActionHandler.handleClick(finalTime, finalCta, promotion, actionListener);
    }

    boolean hasActivePlayer() {
        return activePlayer != null;
    }

    boolean hasLauncherPlayer() {
        return launcherPlayer != null;
    }

    /**
     * Does nothing when no walkthrough is running.
     */
    void addWalkthroughListener(WalkthroughPlayer.Listener listener) {
        if (walkthroughPlayer != null) {
            walkthroughPlayer.addListener(listener);
        }
    }

    void resumeWalkthrough() {
        if (walkthroughPlayer != null) {
            walkthroughPlayer.advance();
        }
    }

    /**
     * Used for ready bindings. The step data is applied when present, and the highlight host uses
     * the element frame only when the element, activity and view all exist. Without data, the flow
     * starts as it is.
     */
    private void playWalkthroughStep(Flow flow, WeakViewBinding weakBinding) {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();

            ContentData stepElement = weakBinding.getBinding().getData();
            if (stepElement != null) {
                flow.applyData(stepElement);

                UiElement element = stepElement.getWebElemDesc();
                if (element != null && activity != null && weakBinding.getView() != null) {
                    flow.setHost(new HighlightBounds(activity, weakBinding.getView(), element.getFrame()));
                }
            }

            startPromotion(flow);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * A paused automation schedules nothing, so the step waits for a manual tap. Otherwise the tap
     * task runs on the main looper after the step's own delay.
     */
    private void scheduleStepPlayback(Flow flow, Step step, WeakViewBinding weakBinding) {
        if (!step.isAutomationPaused()) {
            int delay = step.getAutomationDelay();
            new Handler(Looper.getMainLooper())
                    .postDelayed(new StepPlaybackTask(this, weakBinding, step, flow), delay);
        }
    }

    private boolean hasPendingCampaign() {
        return !TextUtils.isEmpty(pendingCampaignId);
    }

    /**
     * Synchronized, so concurrent calls create at most one loop, and later calls are ignored while
     * it exists. The first decide runs at once on the worker. Each run reposts itself 1000 ms
     * later.
     */
    synchronized void scheduleDecideTask() {
        if (decideTask == null) {
            decideTask = new Runnable() {
                @Override
                public void run() {
                    decide();

                    // Checked after decide, so a cancel during the run stops the repost.
                    if (decideTask != null) {
                        scheduler
                                .postDelayedOnWorker(decideTask, 1000);
                    }
                }
            };

            scheduler
                    .runOnWorker(decideTask);
        }
    }

    /**
     * Clearing the field ends the loop after its current run. The worker thread is quit as well.
     * The next loop waits for the data-fetched event again, as the data is fetched anew.
     */
    void cancelDecideTask() {
        decideTask = null;
        dataPending.set(true);
        scheduler.quitThread();
    }

    void clearPendingWalkthrough() {
        pendingWalkthrough = null;
    }

    /**
     * Runs every tick once data is fetched. It returns at once when there are no promos and the
     * flow manager has not started. Without a launcher, it either starts the current promo with
     * its stored trigger source or starts the first id that evaluates true and is found. With a
     * launcher, it stops the launcher when the current promo cannot show and lastStaticId no
     * longer evaluates. Exceptions are swallowed.
     */
    private void syncStaticCampaigns() {
        try {
            final List<String> ids = PromoManager.getInstance().getAllPromos();

            if (ids.isEmpty() && !FlowManager.getInstance().isStarted()) return;

            if (launcherPlayer == null && PromoHelper.canShowPromo()) {
                final Promotion promo = PromoManager.getInstance().getCurrentPromo();
                if (promo != null) {
                    startCampaign(promo, promo.getSettings().getTriggerSource());
                }

                return;
            }

            if (launcherPlayer == null) {
                for (String campaignId : ids) {
                    if (PromotionEvaluator.getInstance().evaluatePromotion(campaignId)) {
                        PromoManager.getInstance().clearPromo(campaignId);
                        final Promotion promo = PromoManager.getInstance().findPromo(campaignId);

                        if (promo != null) {
                            lastStaticId = promo.getPromotionId();
                            startCampaign(promo, TriggerSource.STATIC);
                            // Only one campaign starts per tick. Ids that evaluate true but are
                            // not found are cleared, and the loop moves on.
                            break;
                        }
                    }
                }
            } else if (!PromoHelper.canShowPromo() && !PromotionEvaluator.getInstance().evaluatePromotion(lastStaticId)) {
                lastLauncherId = null;
                stopLauncherPlayer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The work is queued on the worker, so events are handled in order with decide runs and never
     * during one.
     */
    @Override
    public void onEvent(final String key, final Bundle data) {
        scheduler.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Logger.trace("onBroadcastEvent() run() = called with key: %s", key);

                switch (key) {
                    case "walkme.sdk.SCREEN_CHANGED":
                        Logger.trace("onBroadcastEvent() called with event: Events.BUS_KEY_SCREEN_CHANGED");

                        Activity activity = AppInspector.getInstance().getCurrentActivity();

                        // An activity that is only changing configuration keeps its overlay here,
                        // because the configuration case handles it. The launcher is stopped on
                        // every screen change.
                        if (activePlayer != null && (activity == null || !activity.isChangingConfigurations())) {
                            activePlayer.pauseSlides();
                            clearActivePlayer();
                            presenting = false;
                        }

                        stopLauncherPlayer();

                        break;
                    case "walkme.sdk.PROMOTION_CALL_DISMISS":
                        CampaignManager.this.stopAllPlayers();

                        break;
                    case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                        Logger.trace("onBroadcastEvent() called with event: Events.BUS_KEY_CONFIGURATION_CHANGE");

                        // A running walkthrough redraws its current step. Otherwise pendingDismiss
                        // hands the launcher decision to the next decide.
                        if (walkthroughPlayer != null) {
                            try {
                                clearActivePlayer();
                                walkthroughPlayer.replayCurrentStep();
                            } catch (Exception e) {
                                Logger.error("Walkthrough player config " + e.getMessage());
                            }

                            break;
                        }

                        pendingDismiss = true;
                        clearActivePlayer();

                        break;
                    case "walkme.sdk.IS_APP_FOREGROUND":
                        // A missing extra counts as foreground. On foreground, a walkthrough
                        // replays its current step, or else a non-walkthrough current promotion is
                        // started again. Background does nothing.
                        boolean foreground = data.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);

                        if (foreground) {
                            if (walkthroughPlayer != null) {
                                clearActivePlayer();

                                try {
                                    walkthroughPlayer.replayCurrentStep();
                                } catch (Exception e) {
                                    Logger.error("Walkthrough player foreground " + e.getMessage());
                                }

                                break;
                            }

                            if (currentPromotion != null) {
                                if (!currentPromotion.isWalkthroughOrSwt()) {
                                    startPromotion(currentPromotion);
                                }
                            }
                        }

                        break;
                    case "walkme.sdk.DATA_FETCHED":
                        // Lets decide go past its early stop.
                        dataPending.set(false);
                        break;
                    default:
                        Logger.trace("onBroadcastEvent() called with event: Events.DEFAULT");
                        break;
                }
            }
        });
    }

    /**
     * Looks the id up in PromoManager, but while the flow manager has started the lookup in
     * CampaignRepository2 replaces it. Both a campaign and a source are needed, and the stored
     * label and variant are stamped on it before the start. An exception clears the pending state
     * so the id is not retried.
     */
    private boolean startPendingCampaign() {
        try {
            if (!TextUtils.isEmpty(pendingCampaignId)) {
                Promotion campaign = PromoManager.getInstance().findPromo(pendingCampaignId);

                if (FlowManager.getInstance().isStarted()) {
                    campaign = CampaignRepository2
                            .getInstance()
                            .findCampaign(pendingCampaignId);
                }

                if (campaign != null && pendingSource != null) {
                    campaign.getSettings().setTag(pendingLabel);
                    campaign.getSettings().setExtra(pendingVariant);
                    return startCampaign(campaign, pendingSource);
                }
            }
        } catch (Exception e) {
            Logger.error("Error: " + e.getMessage());
            pendingCampaignId = null;
            presenting = false;
            pendingStepIndex = null;
        }

        return false;
    }

    /**
     * Ignored while the flow manager has started. Otherwise it stops everything except the
     * launcher.
     */
    @Override
    public void onWalkthroughDismissed(Flow walkthrough) {
        if (!FlowManager.getInstance().isStarted()) {
            stopAllPlayers();
        }
    }

    /**
     * Walks the ids from getShownPromos, skipping those outside their capping. The first id that
     * evaluates true ends the pass: it is cleared, then deleted and started unless a player,
     * simulation or ongoing presentation blocks it. A walkthrough starts only if it has steps and
     * a start index. Any other type sets presenting first.
     */
    private void presentStaticCampaigns() {
        try {
            List<String> showOnceShown = PromoManager.getInstance()
                    .getShownPromos();

            if (showOnceShown.isEmpty()) {
                return;
            }

            for (final String item : showOnceShown) {
                if (!PromoHelper.isWithinCapping(item, PromotionTracker.getInstance().getImpressionState())) {
                    Logger.trace("tried to present campaign " + item + " but capping is not valid");

                    continue;
                }

                if (PromotionEvaluator.getInstance().evaluatePromotion(item)) {
                    PromoManager.getInstance().clearPromo(item);

                    final boolean inSimulation = AppInspector
                            .getInstance()
                            .isInSimulation();

                    if (activePlayer != null || inSimulation || presenting) {
                        Logger.trace("decide() stopped. %s is set to true.",
                                "ABPromotionFragment.isRunning() || mIsKeyboardVisible = " + inSimulation +
                                        " || mIsInProcessOfDrawingPromotion = " + presenting);

                        return;
                    }

                    final Promotion promo = PromoManager.getInstance().findPromo(item);
                    PromoManager.getInstance().deletePromo(item);

                    if (promo != null) {
                        if (promo.isWalkthroughOrSwt()) {
                            Flow walkthrough = (Flow) promo;

                            if (walkthrough.getStepCount() > 0 && WalkthroughPlayer.findStartIndex(walkthrough, false) != null) {
                                playPendingWalkthrough(walkthrough);
                            }
                        } else {
                            presenting = true;
                            startCampaign(promo, TriggerSource.STATIC);
                        }
                    }

                    return;
                } else {
                    Logger.verbose(Logger.LogCategory.SEGMENTATION, "tried to present campaign " + item + " but the evaluation is false");
                }
            }
        } catch (Exception e) {
            Logger.error("tryPresentingStaticCampaigns() error: " + e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread. Unlike the dismiss report, it sends no promo text or number.
     */
    private void notifyCampaignPresented(Promotion promotion) {
        AppContext.AdViewListener listener = SessionConfig.getAnalyticsListener();
        if (listener != null) {
            final JSONObject user = UserData.getInstance().toJson();

            final SurveyRequest request = new SurveyRequest(user,
                    null,
                    null,
                    promotion.getPromotionId(),
                    promotion.getType() != null ? promotion.getType().getDisplayName() : null,
                    new HashMap<>(UserData.getInstance().getEventTracker().getAttributes()),
                    new HashMap<>(UserData.getInstance().getEventTracker().getTransientAttributes()),
                    PromotionEvaluator.getInstance().getExpression(promotion.getPromotionId()));

            listener.onCampaignPresented(request);
        }
    }

    /**
     * Marks the walkthrough shown, which completes it once. Outside the flow manager it reports
     * the presentation and counts a display when the first-UI-step flag is off, the opposite of
     * onWalkthroughStarted.
     */
    @Override
    public void onStepStarted(Flow walkthrough) {
        markPromotionShown(walkthrough);
        if (!FlowManager.getInstance().isStarted()) {
            notifyCampaignPresented(walkthrough);
            AppConfig session = UserData.getInstance().getSession();
            if (session != null && !session.isUpdateSwtFootprintOnFirstUiStep())
                PromoEventTracker.incrementDisplayCount(walkthrough);
        }
    }

    @Override
    public void onStepExited(Flow flow, Step step) {
    }

    /**
     * Same index lookup as reportStepProgress, logged as a slide click with the given ids and
     * time.
     */
    void reportStepEvent(Promotion promotion, int id, int eventId, int time) {
        Integer stepIndex = null, prevStepIndex = null;

        if (promotion.isWalkthroughOrSwt()) {
            Flow walkthrough = (Flow) promotion;

            if (walkthroughPlayer != null) {
                Step step = walkthroughPlayer.getCurrentStep();

                stepIndex = walkthrough.getSteps().indexOf(step);
                prevStepIndex = walkthrough.getSteps().indexOf(walkthroughPlayer.getPreviousStep());
            }
        }

        PromoEventTracker.logSlideClick(promotion, stepIndex, prevStepIndex, id, eventId, time);
    }

    /**
     * Queues the id for the next decide to trigger. A promotion already on screen is logged as
     * cancelled with time -1 and its players stop, which frees the screen for it.
     */
    void cancelTriggerRequest(String id) {
        pendingTriggerId = id;

        final Promotion promo = currentPromotion;
        if (promo != null) {
            PromoEventTracker.logPromoClickWithCta(promo, -1, "abbi://cancel");
            stopAllPlayers();
        }
    }

    /**
     * Outside the flow manager, the listener hears of the dismissal. A finishing CTA is handled as
     * a connect action, and without one the post actions run. The OK click is logged in every
     * case, even if that handling threw.
     */
    @Override
    public void onWalkthroughFinished(Flow walkthrough, String cta) {
        try {
            if (!FlowManager.getInstance().isStarted()) {
                notifyDismissListener(walkthrough.getPromotionId());

                if (!TextUtils.isEmpty(cta)) {
                    handleConnectAction(cta, walkthrough);
                } else {
                    runPostActions(walkthrough);
                }
            }
        } catch (Exception e) {
            Logger.warn(Logger.LogCategory.SWT, "Failed to handle post actions: " + e.getLocalizedMessage());
        }

        PromoEventTracker.logPromoClick(walkthrough, "abbi://ok");
    }

    /**
     * Only the close CTA with a live launcher acts: the promo is dropped, the current promo
     * cleared, the launcher id forgotten and the player destroyed.
     */
    private void handleCloseAction(String cta, Promotion promotion) {
        try {
            if (launcherPlayer != null && cta.equals("abbi://close")) {
                PromoManager.getInstance().dropPromo(promotion.getPromotionId());
                PromoManager.getInstance().clearCurrent();
                lastLauncherId = null;

                stopLauncherPlayer();
            }
        } catch (Exception e) {
            Logger.error("Can't check If Need To Dismiss Launcher, error is: " + e.getMessage());
        }
    }

    /**
     * Stores the campaign for decide to start. API triggers log the current non-walkthrough as
     * cancelled. Stopping the players leaves activePlayer null, which lets the next decide start
     * it.
     */
    void setPendingCampaign(String campaignId, TriggerSource source, String label, String variant, Integer index) {
        pendingCampaignId = campaignId;
        pendingSource = source;
        pendingLabel = label;
        pendingVariant = variant;
        pendingStepIndex = index;

        if (source == TriggerSource.TRIGGER_API) {
            final Promotion promo = currentPromotion;
            if (promo != null && !promo.isWalkthroughOrSwt()) {
                PromoEventTracker.logPromoClickWithCta(promo, -1, "abbi://cancel");
            }
        }

        stopAllPlayers();
    }

    /**
     * A busy activePlayer stops all players and parks the flow in pendingWalkthrough, returning
     * false so that decide starts it later. An existing walkthrough player also returns false and
     * leaves the flow unstarted. An index of 2, for example, calls playWalkthroughFromIndex with
     * 2, while null or a negative index starts normally.
     */
    boolean startWalkthrough(Flow walkthrough, Integer index) {
        try {
            if (activePlayer != null) {
                stopAllPlayers();
                pendingWalkthrough = walkthrough;
                return false;
            }

            if (walkthroughPlayer == null) {
                walkthroughPlayer = new WalkthroughPlayer(this);
                if (index != null && index >= 0) {
                    walkthroughPlayer.playWalkthroughFromIndex(walkthrough, index);
                } else {
                    walkthroughPlayer.startWalkthrough(walkthrough);
                }

                currentPromotion = walkthrough;
                return true;
            }
        } catch (Exception e) {
            Logger.error(" failed to start at step : " + index + " with error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Translations load and the trigger source is stamped before any start. Walkthroughs go
     * through playPendingWalkthrough and return its result. Launchers become the current promo,
     * and others become the pending promo and currentPromotion. The presentation is reported
     * unless the flow manager has started, the player starts, and the call returns true.
     */
    boolean startCampaign(Promotion promotion, TriggerSource source) {
        String translations = LanguageMapStore
                .getInstance()
                .getDbEntry(promotion.getPromotionId());

        if (translations != null) {
            LanguageMap
                    .getInstance()
                    .loadTranslations(translations);
        }

        promotion.getSettings().setTriggerSource(source);

        if (promotion.isWalkthroughOrSwt()) {
            Flow walkthrough = (Flow) promotion;

            boolean started = playPendingWalkthrough(walkthrough);
            if (!started && promotion.getSettings().isPresetTrigger()) {
                started = startWalkthrough(walkthrough, 0);
            }

            return started;
        } else if (promotion.isLauncher()) {
            PromoManager
                    .getInstance()
                    .setCurrentPromo(promotion);
        } else {
            PromoManager
                    .getInstance()
                    .setPendingPromo(promotion);

            currentPromotion = promotion;
        }

        if (!FlowManager.getInstance().isStarted()) {
            notifyCampaignPresented(promotion);
        }

        startPromotion(promotion);
        return true;
    }
}
