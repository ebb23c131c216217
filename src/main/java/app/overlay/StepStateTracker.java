/*
 * Resolves an expression's STEP_ELEMENT_VISIBLE(n) and STEP_ELEMENT_EXISTS(n) terms by finding
 * each step's element on screen. It then hands the expression, with those terms replaced by true
 * or false, to a weakly held callback. evaluate() starts the work, and parseStepExpressions()
 * collects the step ids and checks each one, either synchronously or through an element-finder
 * callback for hybrid elements. recordResult() gathers the outcomes and fires the callback once
 * every collected id has one.
 */
package app.overlay;

import android.text.TextUtils;

import app.model.Promotion;
import app.model.Step;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StepStateTracker {
    public interface ResultCallback {
        void onResult(String expression, String callbackTag);
    }

    public static String visibleStepKey = "STEP_ELEMENT_VISIBLE";
    public static String existsStepKey = "STEP_ELEMENT_EXISTS";
    /**
     * Held weakly, so if the callback object is collected, evaluation and results are dropped
     * without reporting.
     */
    public WeakReference<ResultCallback> callbackRef;
    /**
     * Maps step id to check kind: true for a visibility check and false for an existence check.
     * Its keys are the ids that must all have results before the callback fires.
     */
    public HashMap stepResults = new HashMap();
    /**
     * Maps step id to found result, filled by recordResult.
     */
    public HashMap completedResults = new HashMap();
    public String expression;
    public String callbackTag;

    public StepStateTracker(String ex, String tag, ResultCallback cb) {
        this.callbackRef = new WeakReference(cb);
        this.callbackTag = tag;
        // Expanded once here; an empty input is stored as the empty string and later reported as
        // "false".
        this.expression = (!TextUtils.isEmpty(ex) ? ExpressionEvaluator.expandExpressions(ex) : "");
    }

    public final Boolean getResult(Integer stepId) {
        // Ids with no recorded result count as false.
        return !this.completedResults.containsKey(stepId) ? false : (Boolean)this.completedResults.get(stepId);
    }

    public final void evaluateViaCallback(final Step step, final boolean visible) {
        try {
            Trigger elem = step.getPrimaryElement();
            if (elem != null) {
                ElementFinder.getInstance().findElement(elem, true, new ElementFinder.FindCallback () {
                    @Override
                    public void onFound(WeakViewBinding wv) {
                        boolean r = false;
                        // Being found is enough for an existence check; a visibility check also
                        // needs the binding flagged.
                        if (wv != null && (!visible || wv.isFlagged())) {
                            r = true;
                        }
                        StepStateTracker.setResult(StepStateTracker.this, step.getStepUuid(), r);
                    }
                });
            }
        }
        catch(Exception err) {
            // Any failure starting the lookup records false for the step, so completion is not
            // held up.
            recordResult(step.getStepUuid(), false);
            Logger.logException(err);
        }
    }

    public final void recordResult(Integer stepId, Boolean result) {
        try {
            completedResults.put(stepId, result);

            // Returns early while any collected id still lacks a result, so only a call that
            // supplies the last missing one reaches the callback. For example, with ids 4 and 7,
            // the result for 4 returns here, and the result for 7 fires with something like "true
            // && false".
            for (Iterator<Integer> stepIter = stepResults.keySet().iterator(); stepIter.hasNext(); ) {
                Integer currentStepId = stepIter.next();
                if (!completedResults.containsKey(currentStepId)) {
                    return;
                }
            }

            if (callbackRef.get() != null) {
                callbackRef.get().onResult(replaceStepResults(expression), callbackTag);
            }
        }
        catch(Exception err) {
            // Any failure, such as a non-numeric id inside the parentheses, reports the string
            // "false".
            if (callbackRef.get() != null) {
                callbackRef.get().onResult(String.valueOf(false), callbackTag);
            }
        }
    }

    public final void parseStepExpressions(String promoId) {
        if (expression.contains(visibleStepKey)) {
            final String regeStr = visibleStepKey + "\\((.*?)\\)";
            Matcher match = Pattern.compile(regeStr).matcher(expression);
            while(match.find()) {
                String extracted = match.group();
                // The id is the text between the parenthesis after the key and the last ')' of the
                // match, so "STEP_ELEMENT_VISIBLE(12)" gives 12.
                Integer i = Integer.valueOf(extracted.substring(visibleStepKey.length() + 1, extracted.lastIndexOf(')')));
                stepResults.put(i, true);
            }
        }

        if (expression.contains(existsStepKey)) {
            final String regeStr = existsStepKey + "\\((.*?)\\)";
            Matcher match = Pattern.compile(regeStr).matcher(expression);
            while(match.find()) {
                String extracted = match.group();
                Integer i = Integer.valueOf(extracted.substring(existsStepKey.length() + 1, extracted.lastIndexOf(')')));
                // An id named by both forms ends up as an existence check, because this pass runs
                // second and overwrites the entry.
                stepResults.put(i, false);
            }
        }

        Iterator<Integer> iter = stepResults.keySet().iterator();
        while(iter.hasNext()) {
            Integer stepId = iter.next();
            if (stepId == null) {
                continue;
            }
            // Both passes fill the map before any check runs, so a synchronous result recorded
            // here cannot fire the callback before later ids are known.
            checkStep(promoId, stepId, (Boolean)stepResults.get(stepId));
        }
    }

    public final String replaceStepResults(String ex) {
        if (ex.contains(visibleStepKey)) {
            final String regeStr = visibleStepKey + "\\((.*?)\\)";
            Matcher match = Pattern.compile(regeStr).matcher(ex);
            while(match.find()) {
                String extracted = match.group();
                Integer i = Integer.valueOf(extracted.substring(visibleStepKey.length() + 1, extracted.lastIndexOf(')')));
                // Each pass replaces the first remaining term with its recorded result, so
                // "STEP_ELEMENT_EXISTS(7) || STEP_ELEMENT_EXISTS(8)" with only 8 found becomes
                // "false || true".
                ex = ex.replaceFirst(regeStr, String.valueOf(getResult(i)));
            }
        }
        if (ex.contains(existsStepKey)) {
            final String regeStr = existsStepKey + "\\((.*?)\\)";
            Matcher match = Pattern.compile(regeStr).matcher(ex);
            while(match.find()) {
                String extracted = match.group();
                Integer i = Integer.valueOf(extracted.substring(existsStepKey.length() + 1, extracted.lastIndexOf(')')));
                ex = ex.replaceFirst(regeStr, String.valueOf(getResult(i)));
            }
        }
        return ex;
    }

    /**
     * Looks the campaign up in CampaignRepository2 while a flow is started, otherwise in
     * PromoManager. A step that is not found, or has no primary element, records false.
     */
    public final void checkStep(String promoId, Integer stepId, boolean isVisibilityCheck) {
        Promotion promotion = null;
        if (FlowManager.getInstance().isStarted()) {
            promotion = CampaignRepository2.getInstance().findCampaign(promoId);
        } else {
            promotion = PromoManager.getInstance().findPromo(promoId);
        }

        Step step = null;
        if (promotion != null) {
            step = ((Flow) promotion).getStepById(stepId);
        }

        if (step != null && step.getPrimaryElement() != null) {
            // web (hybrid) elements need an asynchronous lookup and report back through a callback
            if (step.getPrimaryElement().isHybrid()) {
                evaluateViaCallback(step, isVisibilityCheck);
            } else {
                checkStepSync(step, isVisibilityCheck);
            }
        } else {
            recordResult(stepId, false);
        }
    }

    public final void checkStepSync(Step step, boolean isVisibilityCheck) {
        if (step.getPrimaryElement() != null) {

            boolean result = false;
            try {
                // Searches the current activity; a true result requires a non-null view, plus the
                // flagged state for a visibility check.
                WeakViewBinding wv = ViewFinder2.findAndShowElement(new WeakReference(AppInspector.getInstance().getCurrentActivity()), step.getPrimaryElement(), false, isVisibilityCheck);
                if (wv != null && wv.getView() != null) {
                    if (!isVisibilityCheck || wv.isFlagged()) {
                        result = true;
                    }
                }
            }
            catch(Exception err) {
                // A lookup that throws leaves the result false, which is still recorded.
                Logger.info(err.toString());
            }

            recordResult(step.getStepUuid(), result);
        }
    }

    public static void setResult(StepStateTracker tracker, Integer stepId, Boolean result) {
        tracker.recordResult(stepId, result);
    }

    public void evaluate(String promoId) {
        // Nothing happens without a live callback. An empty expression reports "false", one
        // without step terms is reported unchanged, and a failure while collecting ids reports
        // "false".
        if (callbackRef.get() != null) {
            try {
                if (!TextUtils.isEmpty(this.expression)) {
                    if (this.expression.contains(visibleStepKey) || this.expression.contains(existsStepKey)) {
                        parseStepExpressions(promoId);
                    } else {
                        callbackRef.get().onResult(this.expression, this.callbackTag);
                    }
                } else {
                    callbackRef.get().onResult(String.valueOf(false), this.callbackTag);
                }
            }
            catch(Exception err) {
                callbackRef.get().onResult(String.valueOf(false), this.callbackTag);
            }
        }
    }
}
