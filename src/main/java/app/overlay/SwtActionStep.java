/*
 * Runs the wait loop for one step. schedule builds a PagerBinder for the step type and runs a
 * binding task after delayMs, retrying while attempts remain. When attempts run out or the binder
 * reports done, it calls onSuccess. When the binder reports an event, it clears the task and
 * dispatches to the StepHandler by step type. pendingTask also serves as the running flag.
 */
package app.overlay;

import app.model.Step;
import app.prefs.AnalyticsManager;

public class SwtActionStep {
    public Runnable pendingTask;
    public int remaining;
    public int delayMs;
    public String lastScreen = null;


    public StepHandler controller;

    public interface StepCallback {
        Step getStep();
        void onEvent(Bindable event);
        String getScreenName();
        void onAttemptDone(boolean isDone);
    }

    public SwtActionStep(StepHandler controller) {
        this.controller = controller;
    }


    public synchronized void schedule(final Step step) {
        // schedule stays a no-op until a callback calls clearPendingTask.
        if (pendingTask != null) return; // already running

        final PagerBinder pager = ElementFactory.create(step.getStepType());

        // Step type six waits for no attempts: remaining starts at 0, so the first onAttemptDone
        // drops it to -1 and finishes at once.
        remaining = step.isStepTypeSix() ? 0 : pager.getIndex();
        // The same delay is used for the first run and for every retry.
        delayMs = pager.getTotal();

        pendingTask = new Runnable() {
            @Override
            public void run() {
                try {
                    pager.bind(step, new StepCallback() {
                        @Override
                        public Step getStep() {
                            return controller.getStepForHandler();
                        }

                        @Override
                        public String getScreenName() {
                            return lastScreen;
                        }

                        @Override
                        public void onAttemptDone(boolean isDone) {
                            // With remaining 3, attempts one and two leave 2 and 1 and reschedule,
                            // and the third leaves 0 and finishes. isDone forces the finish at any
                            // point.
                            remaining--;
                            if (isDone) remaining = 0;

                            // If an event has already cleared the task, no retry is scheduled and
                            // the else branch still calls onSuccess.
                            if (remaining > 0 && pendingTask != null) {
                                AsyncExecutors.executeParallelDelay(pendingTask, delayMs);
                            } else {
                                clearPendingTask();
                                if (step.getStepType() == 8) {
                                    Logger.debug(Logger.LogCategory.SWT,  "SwtActionStep - time out - stop WT");
                                }
                                controller.onSuccess();
                            }
                        }

                        @Override
                        public void onEvent(Bindable event) {
                            // Records the view the event happened on; getScreenName returns it
                            // afterwards.
                            lastScreen = AnalyticsManager.getInstance().getCurrentView();
                            clearPendingTask();
                            // Step type 6 and any type not listed clear the task but notify no
                            // handler.
                            switch (step.getStepType()) {
                                case 0:
                                case 1:
                                    controller.onEventHandled(event);
                                    break;
                                case 2:
                                    controller.onSkip();
                                    break;
                                case 3:
                                case 4:
                                case 8:
                                    controller.onDone();
                                    break;
                                case 5:
                                    controller.onError(event);
                                    break;
                                case 7:
                                    controller.onStepFinished();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } catch (Exception ex) {
                    // The task is not cleared here, so schedule keeps returning early until some
                    // callback clears it.
                    Logger.error(ex.toString());
                }
            }
        };
        AsyncExecutors.executeParallelDelay(pendingTask, delayMs);
    }

    public void clearPendingTask(){
        pendingTask = null;
    }

    public interface StepHandler {
        Step getStepForHandler();
        void onSuccess();
        void onStepFinished();
        void onDone();
        void onEventHandled(Bindable event);
        void onSkip();
        void onError(Bindable event);
    }

}
