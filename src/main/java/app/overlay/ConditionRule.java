/*
 * Builds rules that turn the first parameter's value into an integer flag, 1 for true and 0 for
 * false, by asking AnalyticsManager about views. Four static factories return anonymous
 * subclasses. Two of them test hasSeenView and answer 1 outright while FlowManager reports
 * started. The other two test isInCurrentView. Each pair has a negated form and a plain form.
 * Every evaluate answers 0 on an empty list, on a null value, or on any exception, which is logged
 * first.
 */
package app.overlay;

import app.overlay.RuleContext.RuleValue;
import app.prefs.AnalyticsManager;

import java.util.List;

public abstract class ConditionRule extends RuleBase {

    /**
     * Always 0 whatever the parameters, which matches the fallback that every evaluate below
     * returns on bad input.
     */
    @Override
    public Integer defaultValue(List parameters) {
        return Integer.valueOf(0);
    }

    public static ConditionRule createIgnoreMatchRule() {
        return new ConditionRule(0) {
            @Override
            public Integer evaluate(List parameters) {
                // While the flow is started, this rule answers 1 without reading its parameter at
                // all.
                if (FlowManager.getInstance().isStarted()) {
                    return Integer.valueOf(1);
                }
                try {
                    // Only the first parameter is read and the rest are ignored. An element that
                    // is not a RuleValue throws ClassCastException, which the catch turns into 0.
                    if (parameters.size() <= 0 || ((RuleValue) parameters.get(0)).getValue() == null) {
                        return Integer.valueOf(0);
                    }
                    // Negated check: if view "x" has not been seen, the result is 1.
                    return Integer.valueOf(!AnalyticsManager.getInstance().hasSeenView(((RuleValue) parameters.get(0)).getValue()) ? 1 : 0);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    return Integer.valueOf(0);
                }
            }
        };
    }

    public static ConditionRule createNotExcludedRule() {
        // Uses the no-argument constructor, whereas the two hasSeenView factories pass 0 or 1
        // explicitly.
        return new ConditionRule() {
            @Override
            public Integer evaluate(List parameters) {
                try {
                    if (parameters.size() <= 0 || ((RuleValue) parameters.get(0)).getValue() == null) {
                        return Integer.valueOf(0);
                    }
                    return Integer.valueOf(!AnalyticsManager.getInstance().isInCurrentView(((RuleValue) parameters.get(0)).getValue()) ? 1 : 0);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    return Integer.valueOf(0);
                }
            }
        };
    }

    public static ConditionRule createMatchRule() {
        // Passes 1 as the constructor argument, where createIgnoreMatchRule passes 0.
        return new ConditionRule(1) {
            @Override
            public Integer evaluate(List parameters) {
                if (FlowManager.getInstance().isStarted()) {
                    return Integer.valueOf(1);
                }
                try {
                    if (parameters.size() <= 0 || ((RuleValue) parameters.get(0)).getValue() == null) {
                        return Integer.valueOf(0);
                    }
                    return Integer.valueOf(AnalyticsManager.getInstance().hasSeenView(((RuleValue) parameters.get(0)).getValue()) ? 1 : 0);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    return Integer.valueOf(0);
                }
            }
        };
    }

    public static ConditionRule createExcludedRule() {
        return new ConditionRule() {
            @Override
            public Integer evaluate(List parameters) {
                try {
                    if (parameters.size() <= 0 || ((RuleValue) parameters.get(0)).getValue() == null) {
                        return Integer.valueOf(0);
                    }
                    return Integer.valueOf(AnalyticsManager.getInstance().isInCurrentView(((RuleValue) parameters.get(0)).getValue()) ? 1 : 0);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    return Integer.valueOf(0);
                }
            }
        };
    }

    public ConditionRule() {
        super(1);
    }

    /**
     * Both constructors give RuleBase 1 as its first argument; this one also forwards i as the
     * second.
     */
    public ConditionRule(int i) {
        super(1, i);
    }

    /**
     * Fixed to true for every rule built here.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
