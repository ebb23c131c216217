/*
 * Decides whether a promotion's filter expression lets it run, using promotion JSON fetched from
 * and stored back into an SdkConfig provider set through setContextProvider. evaluatePromotion
 * expands the expression, evaluates it and saves any rewritten expression for later calls.
 * parseExpression is a separate rewrite that turns app-value and goal-count comparisons into the
 * literal true, and parseStepExpression applies it only while FlowManager reports a started flow.
 */
package app.overlay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PromotionEvaluator {
    public SdkConfig contextProvider;
    public volatile static PromotionEvaluator instance = null;
    public static final Object lock = new Object();

    public static PromotionEvaluator getInstance() {
        if (PromotionEvaluator.instance == null) {
            synchronized (PromotionEvaluator.lock) {
                if (PromotionEvaluator.instance == null) {
                    PromotionEvaluator.instance = new PromotionEvaluator();
                }
            }
        }
        return PromotionEvaluator.instance;
    }

    public void setContextProvider(SdkConfig provider) {
        this.contextProvider = provider;
    }

    /**
     * Each loop runs once per match found, and each pass replaces the first remaining match; this
     * works because "true" never matches again. For example, "APP_PUBLIC(tier) == 'gold' &&
     * GOAL_COUNT(g) > 2" becomes "true && true". Any exception is logged and the partly rewritten
     * string is returned.
     */
    public static String parseExpression(String expression) {
        String original = expression;
        try {

            if (expression.contains("APP_PUBLIC")) {
                String regex = "APP_PUBLIC\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(expression);
                while(m.find()) {
                    expression = expression.replaceFirst(regex, "true");
                }
            }

            // Matches are counted in the input as passed in, while replacements go into the string
            // already rewritten by the APP_PUBLIC pass.
            if (original.contains("APP")) {
                String regex = "APP\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(original);
                while(m.find()) {
                    expression = expression.replaceFirst(regex, "true");
                }
            }

            if (expression.contains("GOAL_COUNT")) {
                // The last group is greedy, running up to the final digit in the string.
                String regex = "GOAL_COUNT\\((.*?)\\)\\s+(>|<|==)\\s+(.*[0-9])";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(expression.trim());
                while(m.find()) {
                    expression = expression.replaceFirst(regex, "true");
                }
            }
        }
        catch(Exception err) {
            Logger.error(Logger.LogCategory.SEGMENTATION, err.getMessage());
        }

        return expression;
    }

    public final void setPromotionContextJsonObject(String promoId, JSONObject jo) {
        try {
            if (this.contextProvider != null) {
                this.contextProvider.setPromotionById(promoId, jo);
            }
        }
        catch(Exception err) {
            Logger.error(Logger.LogCategory.SEGMENTATION, "setPromotionContextJsonObject() failed " + err.getMessage());
        }
    }

    public boolean evaluatePromotion(String promoId) {
        try {
            Logger.debug(Logger.LogCategory.SEGMENTATION, "Eval promotion expression: " + promoId);

            JSONObject promoJo = getPromotionContextJsonObject(promoId);
            // Without a provider the context is an empty object, so the missing filter leads to
            // true below; a provider result of null reaches the error log and false.
            if (promoJo != null) {
                JSONObject promoFilter = promoJo.optJSONObject("filter");
                // optString with a null default yields null when "expression" is absent, so a
                // missing filter or expression lets the promotion through.
                String expression = promoFilter == null ? null : promoFilter.optString("expression", null);
                if (TextUtils.isEmpty(expression)) {
                    return true;
                }

                RuleContext.EvaluationResult evaluationResult = ExpressionEvaluator2.evaluate(ExpressionEvaluator.expandExpressions(expression));
                try {

                    // When evaluation rewrites the expression, it is written back into the filter
                    // and stored through the provider, so the next call evaluates the rewritten
                    // form; a failure here is logged and the value is still returned.
                    if (evaluationResult.hasUpdatedExpression()) {
                        promoFilter.put("expression", evaluationResult.getUpdatedExpression());
                        promoJo.put("filter", promoFilter);
                        setPromotionContextJsonObject(promoId, promoJo);
                    }
                } catch (Exception e) {
                    Logger.info("failed to update the expression " + e.getMessage());
                }

                return evaluationResult.getValue();
            } else {
                Logger.error(Logger.LogCategory.SEGMENTATION, "failed to eval promotion: promoId is empty");
            }
        }
        catch (Exception err) {
            Logger.error(Logger.LogCategory.SEGMENTATION, "evalPromotionFilter() error: %s", err.getMessage());
            return false;
        }

        return false;
    }

    public String getExpression(String promoId) {
        JSONObject promoJo = getPromotionContextJsonObject(promoId);
        if (promoJo != null) {
            JSONObject filter = promoJo.optJSONObject("filter");
            if (filter != null) {
                return filter.optString("expression");
            }
        }

        return "";
    }

    /**
     * Returns an empty object when no provider is set or the lookup throws; otherwise it passes
     * the provider's result through unchanged.
     */
    public final JSONObject getPromotionContextJsonObject(String promoId) {
        try {
            if (this.contextProvider == null) {
                return new JSONObject();
            } else {
                return this.contextProvider.getPromotionById(promoId);
            }
        } catch(Exception e) {
            Logger.error(Logger.LogCategory.SEGMENTATION, "getPromotionContextJsonObject() error: %s", e.getMessage());

            return new JSONObject();
        }
    }

    public String parseStepExpression(String expression) {
        try {
            Logger.debug(Logger.LogCategory.SEGMENTATION, "Eval promotion expression");
            // Rewriting happens only in the started states, StepOverlayPresenter or
            // DiscardEditsAction; otherwise the expression is returned as given.
            if (FlowManager.getInstance().isStarted()) {
                return parseExpression(expression);
            }
        }
        catch(Exception err) {
            Logger.error(Logger.LogCategory.SEGMENTATION, "parsedStepExpression() error: %s", err.getMessage());
        }

        return expression;
    }
}
