/*
 * Decides the branch of a split step. It looks up the step's promotion and takes the filter
 * expression for the step's filter id from the flow's steps filter. StepStateTracker resolves that
 * expression, ExpressionEvaluator2 evaluates the result, and the outcome goes to the callback as a
 * StepIndexEvent. A non-flow promotion, an empty filter, an empty result or any exception reports
 * false.
 */
package app.overlay;

import android.text.TextUtils;

import app.model.Promotion;
import app.model.Step;

public class SplitStepHandler implements PagerBinder {

    public StepStateTracker parser;

    @Override
    public int getTotal() {
        // Always 0; this binder does no paging.
        return 0;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void bind(final Step step, final SwtActionStep.StepCallback callback) {
        try {
            // Campaigns resolve through CampaignRepository2 while a flow is running, otherwise through
            // PromoManager.
            Promotion promo = FlowManager.getInstance().isStarted() ?
                    CampaignRepository2.getInstance().findCampaign(step.getPromotionId()) :
                    PromoManager.getInstance().findPromo(step.getPromotionId());

            // A null or non-flow promotion reports false.
            if(!(promo instanceof Flow)) {
                callback.onEvent(new StepIndexEvent(step, false));
                return;
            }

            String stateCondition = ((Flow)promo).getStepsFilter().optString(step.getFilterId(), null);

            // A missing or empty filter expression reports false.
            if(TextUtils.isEmpty(stateCondition)) {
                callback.onEvent(new StepIndexEvent(step, false));
                return;
            }

            final String id = step.getFilterId();

            Logger.debug(Logger.LogCategory.SWT, "start to parse split step: " + stateCondition);

            if(id != null) {
                // The tracker is held in parser, keeping it reachable while evaluation is pending.
                parser = new StepStateTracker(stateCondition, id, new StepStateTracker.ResultCallback() {
                    @Override
                    public void onResult(String result, String reason) {
                        // A null or empty result reports false; otherwise the event carries the
                        // evaluator's value.
                        if(result != null && !TextUtils.isEmpty(result)) {
                            Logger.debug(Logger.LogCategory.SWT, "start to eval split step: " + result);

                            RuleContext.EvaluationResult r = ExpressionEvaluator2.evaluate(result);
                            StepIndexEvent event = new StepIndexEvent(step, r.getValue());
                            callback.onEvent(event);
                        } else {
                            StepIndexEvent event = new StepIndexEvent(step, false);
                            callback.onEvent(event);
                        }
                    }
                });
                parser.evaluate(step.getPromotionId());
            }
        } catch (Exception ex) {
            // Any exception still sends the callback a false event.
            callback.onEvent(new StepIndexEvent(step, false));
        }
    }

}
