/*
 * Drives a walkthrough through its steps and reports progress to registered listeners.
 * startWalkthrough picks a start step, either by scanning positions for ordinary flows or, for
 * id-based flows, by evaluating per-step start expressions asynchronously.
 * playWalkthroughFromIndex then resets state and plays that step. Each played step is scheduled on
 * an SwtActionStep, which calls back through the StepHandler methods to advance, jump or end the
 * flow. In ordinary mode step keys are positions in the step list, and in promotion mode they are
 * ids looked up by id; currentIndex, startIndex and stepHistory hold whichever kind applies.
 */
package app.overlay;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.model.PromotionSettings;
import app.model.Step;
import app.prefs.AnalyticsManager;
import org.json.JSONObject;

public class WalkthroughPlayer implements SwtActionStep.StepHandler {
    /**
     * The constructor's listener is added with no null or duplicate check, unlike addListener.
     * Every notification loop walks this list in insertion order.
     */
    public ArrayList<WalkthroughPlayer.Listener> listeners = new ArrayList();
    /**
     * Back stack used by returnToPreviousStep; playStep pushes step uuids in promotion mode and
     * list positions otherwise.
     */
    public ArrayList<Integer> stepHistory = new ArrayList();
    public Flow promotion;
    /**
     * Key where the current run began; onStepStarted is fired only while currentIndex still equals
     * it.
     */
    public int startIndex;
    public int currentIndex;
    /**
     * Set only inside the onStepStarted listener loops, so it stays false when there are no
     * listeners. While it is false, advance replays the current step instead of moving on.
     */
    public boolean stepPlayed = false;
    public Step currentStep;
    public Step previousStep;
    public boolean finished = false;
    /**
     * Copied from isSwt when play starts; selects lookup by id rather than by position throughout.
     */
    public boolean promotionMode = false;
    /**
     * Keeps each StepStateTracker that startFromStepId creates for start-condition evaluation.
     */
    public ArrayList<StepStateTracker> stepFetchers = new ArrayList();
    public SwtActionStep stepTracker;
    /**
     * Makes onWalkthroughStarted fire once per run; reset clears it.
     */
    public boolean transitionNotified = false;


    public WalkthroughPlayer(WalkthroughPlayer.Listener listener) {
        this.listeners.add(listener);
        this.previousStep = null;
        this.stepHistory.clear();
        this.currentStep = null;
        // The tracker gets this player as its StepHandler, so its callbacks land in the methods
        // below.
        this.stepTracker = new SwtActionStep(this);
    }

    public Step getCurrentStep() {
        return this.currentStep;
    }

    public String getWalkthroughId() {
        // Returns an empty string when no flow has been loaded yet.
        return this.promotion == null ? "" : this.promotion.getPromotionId();
    }

    public Step getPreviousStep() {
        return this.previousStep;
    }

    public void addListener(WalkthroughPlayer.Listener listener) {
        if (listener == null) {
            return;
        }
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * For an id-based walkthrough this returns its initial step id. Otherwise it returns the first
     * position whose step is matched (only when isRelevant), has its filter view on screen, or is
     * type two. A type zero or one step also needs its element to be on a popup exactly when one
     * is shown. Returns null when no step qualifies or any call throws.
     */
    public static Integer findStartIndex(Flow walkthrough, boolean isRelevant) {
        try {
            if (walkthrough.isSwt()) {
                return walkthrough.getInitialStepId();
            } else {
                for(int i = 0; i < walkthrough.getStepCount(); ++i) {
                    Step step = walkthrough.getStep(i);
                    boolean isMatchedStep = step != null && step.getPrimaryElement() != null && step.getPrimaryElement().isActive();
                    if (step != null && ((isRelevant && isMatchedStep || step.getFilterView() != null && AnalyticsManager.getInstance().isOnScreen(step.getFilterView())) || step.isStepTypeTwo()) && (!step.isStepTypeZeroOrOne() || step.getPrimaryElement() != null && step.getPrimaryElement().getData() != null && ViewUtils.hasPopup() == step.getPrimaryElement().getData().isOnDialog())) {
                        return i;
                    }
                }

                return null;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Id-based flows are posted to the main looper with a 100 ms delay and handed to
     * startFromStepId. Other flows start at the first qualifying position, and nothing plays if
     * none qualifies.
     */
    public final void startFromRelevantStep(final Flow walkthrough) {
        try {
            if (walkthrough.isSwt()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WalkthroughPlayer.this.startFromStepId(walkthrough);
                    }
                }, 100L);
            } else {
                Integer stepId = findStartIndex(walkthrough, true);
                if (stepId != null) {
                    Logger.info("Walkthrough will start from relevant step index (%s)", new Object[]{stepId + 1});
                    // A step past position 0 is marked RELEVANT, and position 0 is marked DEFAULT.
                    // For example, stepId 2 logs "index (3)" and marks that step RELEVANT.
                    walkthrough.getStep(stepId).getSettings().setStep(stepId > 0 ? PromotionSettings.StepKind.RELEVANT : PromotionSettings.StepKind.DEFAULT);
                    this.playWalkthroughFromIndex(walkthrough, stepId);
                }
            }
        } catch (Exception ex) {
            Logger.error("failed to getStartStep " + ex.getMessage());
        }

    }

    public void startWalkthrough(Flow walkthrough) {
        // Clears the previous run first; playWalkthroughFromIndex resets again before playing.
        this.reset();
        if (walkthrough != null) {
            try {
                this.startFromRelevantStep(walkthrough);
            } catch (Exception ex) {
                Logger.error("failed to start walkthrough " + ex.getMessage());
            }
        } else {
            Logger.error("playWalkThrough() failed with wt promotion object == null!!");
        }

    }

    public void playWalkthroughFromIndex(Flow walkthrough, Integer stepKey) {
        // reset does not clear promotion, promotionMode or finished, so they are overwritten here
        // for the new run.
        this.reset();
        if (walkthrough != null) {
            this.promotionMode = walkthrough.isSwt();
            this.finished = false;
            this.promotion = walkthrough;
            // stepKey is a position or an id depending on promotionMode; setting both fields equal
            // marks this as the run's start step.
            this.startIndex = this.currentIndex = stepKey;
            this.currentStep = this.promotionMode ? walkthrough.getStepById(stepKey) : walkthrough.getStep(stepKey);
            walkthrough.setCurrentStepIndex(stepKey);
            this.playStep(this.currentStep);
        } else {
            Logger.error("playWalkThrough() failed with wt promotion object == null!!");
        }

    }

    public void playStep(Step step) {
        try {
            if (step != null && this.promotion != null) {
                // remember the step being left so it can be returned to later
                if (this.currentStep != null && this.currentStep != step || this.previousStep == null) {
                    this.stepHistory.add(this.promotionMode ? this.currentStep.getStepUuid() : this.promotion.getSteps().indexOf(this.currentStep));
                    this.previousStep = this.currentStep;
                }

                this.currentStep = step;
                // An impression is logged only for step types 3, 4, 5 and 7; other types are just
                // scheduled.
                if (this.currentStep.getStepType() == 3 || this.currentStep.getStepType() == 4 || this.currentStep.getStepType() == 5 || this.currentStep.getStepType() == 7) {
                    PromoEventTracker.logStepImpression(this.promotion, this.currentStep, this.previousStep);
                }

                // The tracker's later callbacks drive the flow onward; listeners learn of the play
                // only after scheduling.
                this.stepTracker.schedule(step);
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WalkthroughPlayer.Listener listener = (WalkthroughPlayer.Listener)iterator.next();
                    listener.onStepPlayed(this.promotion);
                }
            } else {
                Logger.error("PlayStep() called with empty step object or mWtPromotionObject is null");
            }
        } catch (Exception ex) {
            Logger.error("failed to play step " + ex.getMessage());
        }

    }

    /**
     * In promotion mode, index is a step id rather than a list position.
     */
    public final void playStepAtIndex(int index) {
        if (this.promotion == null) {
            Logger.error("playStepAtIndex() called with empty step object at index: " + index);
        } else {
            Step step = null;
            if (this.promotionMode) {
                step = this.promotion.getStepById(index);
            } else {
                step = this.promotion.getStep(index);
            }

            // Nothing plays and currentIndex stays unchanged unless both the target step and the
            // flow's current step exist.
            if (step != null && this.promotion != null && this.promotion.getCurrentStep() != null) {
                // Runs before setCurrentStepIndex, so it marks the step being left: SKIPPABLE when
                // its settings flag is set, DEFAULT otherwise.
                this.promotion.getCurrentStep().getSettings().setStep(this.promotion.getCurrentStep().getSettings().isFlag() ? PromotionSettings.StepKind.SKIPPABLE : PromotionSettings.StepKind.DEFAULT);
                this.currentIndex = index;
                this.promotion.setCurrentStepIndex(index);
                this.playStep(step);
            }

        }
    }

    public void advance() {
        if (this.promotion != null) {
            if (!this.finished) {
                // If the start step was never reported as started, the current step is replayed
                // instead of moving forward.
                if (!this.stepPlayed && this.currentStep != null) {
                    this.playStep(this.currentStep);
                } else {
                    boolean hasNextStep = false;
                    // Ordinary mode has a next step while currentIndex is below the last position.
                    // With 5 steps, index 3 moves on to 4, and at index 4 the flow finishes.
                    if (!this.promotionMode && this.currentIndex < this.promotion.getStepCount() - 1) {
                        hasNextStep = true;
                    } else if (this.promotionMode && this.promotion.getCurrentStep() != null && (this.promotion.getCurrentStep().getNextStepMap() != null || this.promotion.getCurrentStep().getNextStepId() != null && this.promotion.getCurrentStep().getNextStepId() > 0)) {
                        hasNextStep = true;
                    }

                    if (hasNextStep) {
                        this.currentIndex = this.getAdjacentIndex(true);
                        this.playStepAtIndex(this.currentIndex);
                    } else {
                        Iterator iterator = this.listeners.iterator();

                        while(iterator.hasNext()) {
                            WalkthroughPlayer.Listener listener = (WalkthroughPlayer.Listener)iterator.next();
                            listener.onWalkthroughFinished(this.promotion, null);
                        }

                        // reset does not clear finished, so later advance calls do nothing until
                        // playWalkthroughFromIndex starts a new run.
                        this.finished = true;
                        this.reset();
                    }
                }

            }
        }
    }

    /**
     * History holds step uuids in id mode and positions otherwise, and the popped value is looked
     * up the same way. Nothing happens on empty history.
     */
    public void returnToPreviousStep() {
        if (!this.stepHistory.isEmpty()) {
            this.previousStep = this.currentStep;
            this.currentIndex = this.stepHistory.remove(this.stepHistory.size() - 1).intValue();
            if (this.promotion != null) {
                // currentStep is replaced before playStep runs, so playStep sees the same step
                // with previousStep set and pushes nothing. Repeated calls therefore keep walking
                // back through the history.
                this.currentStep = this.promotionMode ? this.promotion.getStepById(this.currentIndex) : this.promotion.getStep(this.currentIndex);
                this.promotion.setCurrentStepIndex(this.currentIndex);
                this.playStep(this.currentStep);
            }
        }

    }

    public void replayCurrentStep() {
        if (this.currentStep != null) {
            this.playStep(this.currentStep);
        }

    }

    /**
     * Clears the pending tracker task and per-run navigation state. It keeps promotion,
     * promotionMode, finished and listeners.
     */
    public final void reset() {
        this.stepTracker.clearPendingTask();
        this.currentStep = null;
        this.previousStep = null;
        this.stepHistory.clear();
        this.startIndex = 0;
        this.currentIndex = 0;
        this.stepPlayed = false;
        this.transitionNotified = false;
    }

    public void stop() {
        this.reset();
    }

    public final void finishCurrentStep() {
        if (this.promotion != null) {
            // onStepStarted fires only while still on the start step, and it sets stepPlayed so
            // the following advance moves on.
            if (this.currentIndex == this.startIndex) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                    walkthroughListener.onStepStarted(this.promotion);
                    this.stepPlayed = true;
                }
            }

            // The click is logged with the step pair as it stands before advance changes them.
            PromoEventTracker.logStepClick(this.promotion, this.currentStep, this.previousStep, 0);
            this.advance();
        }
    }

    /**
     * Gives the tracker the step after the flow's current one: the next position in ordinary mode,
     * or the next id in promotion mode if that id is positive. For example, with 3 steps and
     * current index 2, the next index 3 is out of range and null is returned.
     */
    @Override
    public Step getStepForHandler() {
        if (this.promotion == null) {
            return null;
        } else if (!this.promotionMode) {
            int nextStepIndex = this.promotion.getCurrentStepIndex() + 1;
            return nextStepIndex >= this.promotion.getStepCount() ? null : this.promotion.getStep(nextStepIndex);
        } else {
            Step currentStep = this.promotion.getCurrentStep();
            if (currentStep != null) {
                int nextStepId = currentStep.getNextStepId() != null ? currentStep.getNextStepId() : -1;
                return nextStepId > 0 ? this.promotion.getStepById(nextStepId) : null;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onSuccess() {
        // Each listener gets onStepExited, if a current step exists, and then
        // onWalkthroughDismissed, before the run's state is reset.
        if (this.promotion != null) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                if (this.currentStep != null) {
                    walkthroughListener.onStepExited(this.promotion, this.currentStep);
                }

                walkthroughListener.onWalkthroughDismissed(this.promotion);
            }

            this.reset();
        }
    }

    public final int getAdjacentIndex(boolean next) {
        if (!this.promotionMode) {
            // No bounds check here; advance checks the range before asking for the next index.
            return next ? this.currentIndex + 1 : this.currentIndex - 1;
        } else {
            int index = -1;
            if (next && this.promotion != null && this.promotion.getCurrentStep() != null) {
                index = this.promotion.getCurrentStep().getNextStepId() != null ? this.promotion.getCurrentStep().getNextStepId() : -1;
            } else {
                // Used when asking for the previous key or when the flow has no current step. It
                // returns the current step's own uuid, or -1 if there is none.
                index = this.currentStep != null ? this.currentStep.getStepUuid() : -1;
            }

            return index;
        }
    }

    @Override
    public void onDone() {
        this.finishCurrentStep();
    }

    @Override
    public void onSkip() {
        // A skip goes through onEventHandled with a null target, so listeners receive the
        // transition with a null binding and the player does not advance.
        this.onEventHandled(null);
    }

    @Override
    public void onEventHandled(Bindable target) {
        if (this.promotion != null) {
            Iterator iterator;
            if (this.currentIndex == this.startIndex) {
                iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                    walkthroughListener.onStepStarted(this.promotion);
                    this.stepPlayed = true;
                }
            }

            // Fires onWalkthroughStarted once per run, on the first handled event.
            if (!this.transitionNotified) {
                iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                    walkthroughListener.onWalkthroughStarted(this.promotion);
                    this.transitionNotified = true;
                }
            }

            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                // A transition is reported only when both steps exist. The target must be a
                // WeakViewBinding or null for the cast to succeed.
                if (this.previousStep != null && this.currentStep != null) {
                    walkthroughListener.onStepTransition(this.promotion, this.previousStep, this.currentStep, (WeakViewBinding)target);
                }
            }

        }
    }

    @Override
    public void onError(Bindable target) {
        if (this.promotion != null) {
            if (this.currentIndex == this.startIndex) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WalkthroughPlayer.Listener walkthroughListener = (WalkthroughPlayer.Listener)iterator.next();
                    walkthroughListener.onStepStarted(this.promotion);
                    this.stepPlayed = true;
                }
            }

            PromoEventTracker.logStepClick(this.promotion, this.currentStep, this.previousStep, 0);
            // The target is cast to StepIndexEvent and the flow jumps to its step index, which is
            // an id in promotion mode. With a null target, only the click is logged.
            if (target != null) {
                this.playStepAtIndex(((StepIndexEvent)target).getStepIndex());
            }

        }
    }

    @Override
    public void onStepFinished() {
        if (this.promotion != null) {
            String exitAction = null;
            if (this.currentStep != null) {
                // The current step's connected campaign is passed to listeners as the exit action.
                // Unlike advance, this neither sets finished nor resets.
                exitAction = this.currentStep.getConnectedCampaign();
            }

            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                WalkthroughPlayer.Listener listener = (WalkthroughPlayer.Listener)iterator.next();
                listener.onWalkthroughFinished(this.promotion, exitAction);
            }

        }
    }

    // Evaluates each step's start condition and starts from the last step whose condition holds.
    public final void startFromStepId(final Flow walkthrough) {
        try {
            final HashMap<String, Boolean> results = new HashMap();
            JSONObject startPoint = walkthrough.getStartPoint();
            if (startPoint != null) {
                // The tree provides the ordered list of step ids whose start expressions are
                // evaluated.
                CampaignPageModel tree = new CampaignPageModel(walkthrough.getStepsById(), walkthrough.getInitialStepId(), 0, walkthrough.getSettings().isPresetTrigger());
                final List<Integer> ids = tree.getStepIds();
                Iterator idIterator = ids.iterator();

                while(idIterator.hasNext()) {
                    int id = (Integer)idIterator.next();
                    // An id with no entry in the start point gives a null expression to its
                    // tracker.
                    String exp = startPoint.optString(String.valueOf(id), null);
                    StepStateTracker stepFetcher = new StepStateTracker(exp, String.valueOf(id), new StepStateTracker.ResultCallback() {
                        @Override
                        public void onResult(String expression, String uuid) {
                            RuleContext.EvaluationResult evaluation = ExpressionEvaluator2.evaluate(expression);
                            results.put(uuid, evaluation.getValue());
                            // A decision is made only once every id has reported, so an empty id
                            // list never starts anything.
                            if (results.size() == ids.size()) {
                                // The scan runs from the end of the list. For ids [1, 4, 9] where
                                // only 1 and 4 evaluate true, step 4 plays. Missing or null
                                // results count as false, and if none are true the initial step id
                                // plays.
                                for(int i = ids.size() - 1; i >= 0; --i) {
                                    boolean result = results.get(String.valueOf(ids.get(i))) == null ? false : results.get(String.valueOf(ids.get(i)));
                                    if (result) {
                                        WalkthroughPlayer.this.playWalkthroughFromIndex(walkthrough, ids.get(i));
                                        return;
                                    }
                                }

                                WalkthroughPlayer.this.playWalkthroughFromIndex(walkthrough, walkthrough.getInitialStepId());
                            }

                        }
                    });
                    this.stepFetchers.add(stepFetcher);
                    stepFetcher.evaluate(walkthrough.getPromotionId());
                }
            } else {
                this.playWalkthroughFromIndex(walkthrough, walkthrough.getInitialStepId());
            }
        } catch (Exception ex) {
            Logger.error("failed to getStartFromStepId " + ex.getMessage());
            // Any exception while setting up evaluation falls back to playing from the initial
            // step id.
            this.playWalkthroughFromIndex(walkthrough, walkthrough.getInitialStepId());
        }

    }

    /**
     * Every callback is delivered to each registered listener in registration order, and only
     * while a flow is loaded.
     */
    public interface Listener {
        void onWalkthroughStarted(Flow walkthrough);

        void onStepTransition(Flow walkthrough, Step previousStep, Step currentStep, WeakViewBinding target);

        void onStepStarted(Flow walkthrough);

        void onStepPlayed(Flow walkthrough);

        void onWalkthroughDismissed(Flow walkthrough);

        void onWalkthroughFinished(Flow walkthrough, String exitAction);

        void onStepExited(Flow walkthrough, Step step);
    }
}
