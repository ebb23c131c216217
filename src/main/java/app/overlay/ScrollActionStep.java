/*
 * Handles a step whose action data is type "scroll" with sub_type "callback". The first bind sends
 * a SurveyRequest and the comma-split values to the analytics listener and reports an unsuccessful
 * attempt. The listener's callback stores its value in result and sets waiting. Each later bind
 * reports another failed attempt until that value arrives, then passes it to handleResult. Any
 * other action data, a missing listener or an exception advances the step at once with
 * onEvent(null).
 */
package app.overlay;

import android.text.TextUtils;

import app.model.Step;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import survey.SurveyRequest;

public class ScrollActionStep implements PagerBinder {
    /**
     * Set once the analytics listener has been called and never reset here, so every later bind
     * takes the waiting path.
     */
    public boolean callbackPending = false;
    /**
     * The callback may run on another thread. Writing result before the atomic set means a bind
     * that reads true also sees the value.
     */
    public AtomicBoolean waiting = new AtomicBoolean(false);
    public Object result = null;
    /**
     * Kept from the first bind because handleResult runs on a later bind and checks it again.
     */
    public String type;

    @Override
    public int getIndex() {
        return 30;
    }

    @Override
    public int getTotal() {
        return 1000;
    }

    @Override
    public void bind(Step mStep, SwtActionStep.StepCallback mStepCallback) {
        try {
            Logger.log(Logger.LogCategory.SWT, "SwtActionStep - doAction is waiting for result : " + callbackPending);
            if (callbackPending) {
                if (!waiting.get()) {
                    mStepCallback.onAttemptDone(false);
                } else {
                    handleResult(mStepCallback, result);
                }

                return;
            }

            JSONObject actionData = mStep.getActionData();
            if (actionData != null) {
                type = actionData.optString("type");
                String subType = actionData.optString("sub_type");
                String valuesString = actionData.optString("value");
                if (!TextUtils.isEmpty(valuesString)) {
                    // The value string is split on commas only, so "a,b" gives ["a", "b"] and
                    // surrounding spaces are kept.
                    String[] values = valuesString.split(",");
                    if ("scroll".equals(type)) {
                        if ("callback".equals(subType)) {
                            Logger.log(Logger.LogCategory.SWT, "SwtActionStep type is : scroll step with callback");
                            AppContext.AdViewListener analyticsListener = SessionConfig.getAnalyticsListener();
                            if (analyticsListener != null) {
                                JSONObject deviceInfo = UserData.getInstance().toJson();
                                SurveyRequest surveyRequest = new SurveyRequest(deviceInfo,
                                        PromoManager.getInstance().getPromoText(mStep.getPromotionId()),
                                        String.valueOf(PromoManager.getInstance().getPromoLong(mStep.getPromotionId())),
                                        mStep.getPromotionId(),
                                        mStep.getValidation(),
                                        new HashMap<>(UserData.getInstance().getEventTracker().getAttributes()),
                                        new HashMap<>(UserData.getInstance().getEventTracker().getTransientAttributes()), null);
                                analyticsListener.onCampaignAction(surveyRequest, type, values, new AppContext.CampaignActionCallback() {
                                    @Override
                                    public void onActionResult(Object value) {
                                        // Read by the next bind, which hands it to handleResult.
                                        result = value;
                                        waiting.set(true);
                                    }
                                });
                                // The attempt is reported as not done so the step is bound again,
                                // and that later bind checks whether the listener has answered.
                                callbackPending = true;
                                Logger.log(Logger.LogCategory.SWT, "SwtActionStep - user callback was called");
                                mStepCallback.onAttemptDone(false);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.SWT, "SwtActionStep doAction failed - " + e.getMessage());
        }
        // Reached whenever type, sub_type, value or the listener is missing, or the request fails.
        // The step then moves on without waiting.
        Logger.log(Logger.LogCategory.SWT, "SwtActionStep - move to next step, one of the params is missed");
        mStepCallback.onEvent(null);
    }

    /**
     * Acts only on a scroll step whose primary element has data. A null result reports a finished
     * attempt, while an Integer becomes the element's data position and advances the step. A
     * failure also reports a finished attempt.
     */
    public final void handleResult(SwtActionStep.StepCallback mStepCallback, Object object) {
        try {
            Logger.log(Logger.LogCategory.SWT, "SwtActionStep - start handling with the result");
            if ("scroll".equals(type)) {
                Step mStep = mStepCallback.getStep();
                if (mStep != null) {
                    FlowItem item = mStep.getPrimaryElement();
                    if (item != null) {
                        ContentData form = item.getData();
                        if (form != null) {
                            if (object == null) {
                                Logger.log(Logger.LogCategory.SWT, "SwtActionStep - res is null");
                                mStepCallback.onAttemptDone(true);
                            } else if (object instanceof Integer) {
                                Logger.log(Logger.LogCategory.SWT, "SwtActionStep - res is " + object + ", set index");
                                form.setPosition((Integer) object);
                                mStepCallback.onEvent(null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.SWT, "SwtActionStep handleWithResults failed " + e.getMessage());
            mStepCallback.onAttemptDone(true);
        }
    }
}
