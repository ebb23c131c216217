/*
 * Evaluates segmentation rule strings through one shared RuleContext and turns every failure into
 * a logged default result, so callers never see an exception.
 */
package app.overlay;

public abstract class ExpressionEvaluator2 {

    public static final RuleContext evaluator = new RuleContext();

    public static RuleContext.EvaluationResult evaluate(String rule) {
        // This default is returned whenever evaluation throws. A null rule fails at isEmpty, lands
        // in the outer catch and gets this result too.
        RuleContext.EvaluationResult rVal = new RuleContext.EvaluationResult(false, "", false);
        try {
            // An empty rule matches everyone, so it returns true without calling the evaluator.
            if (rule.isEmpty()) {
                Logger.info(Logger.LogCategory.SEGMENTATION, "Expression is empty, return true");
                rVal.setResult(true);
                return rVal;
            }
            try {
                rVal = evaluator.evaluate(rule);
            } catch (Exception e) {
                Logger.warn(Logger.LogCategory.SEGMENTATION, "Failed to eval exp:" + rule + " with error: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            Logger.exception(e);
            Logger.warn(Logger.LogCategory.SEGMENTATION, "===ERR eval " + rule + " , " + e.getLocalizedMessage());
        }
        return rVal;
    }
}
