/*
 * Base type of the expression rules. RuleContext calls evaluate when isEnabled is true and
 * defaultValue otherwise; the is* flags report traits and default to false.
 */
package app.overlay;

import java.util.List;

/**
 * A function of the segmentation expressions (RuleContext), registered under its name in
 * ConditionRegistry. Its arguments are RuleContext.RuleValue for literals and Integer for nested
 * calls; it returns 1 for true and 0 for false.
 */
public abstract class RuleBase {

    public RuleBase(int argCount) {
    }

    public RuleBase(int minArgs, int maxArgs) {
    }

    /**
     * Receives the parsed arguments in call order; RuleContext counts any nonzero result as true.
     */
    public abstract Integer evaluate(List<RuleContext.RuleValue> args);

    /** A disabled rule is not evaluated; it gives defaultValue instead. */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Gets the same arguments evaluate would have had; the 0 returned here makes a disabled rule
     * false.
     */
    public Integer defaultValue(List<RuleContext.RuleValue> args) {
        return 0;
    }

    /** Whether the rule depends on the clock. */
    public boolean isTimeBased() {
        return false;
    }

    /** Whether the rule's time pattern repeats. */
    public boolean isRecurring() {
        return false;
    }

    /** Whether the rule reads data that can change between two evaluations. */
    public boolean isRepeatable() {
        return false;
    }
}
