/*
 * Builds one-argument rules that look up an element's ViewState by key and test one flag of it.
 * Each rule comes in a plain and a negated form returning 1 or 0.
 */
package app.overlay;

import java.util.List;

/**
 * The ELEMENT_* rules: the state ElementStateManager keeps for the element key in the first
 * argument. An element with no state is neither shown, present nor interacted.
 */
public abstract class ElementConditions {

    private interface StateTest {
        boolean test(ViewState state);
    }

    private static RuleBase rule(final StateTest test, final boolean negate) {
        return new RuleBase(1) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> args) {
                // With no argument or no stored state the test counts as false, so a negated rule
                // returns 1, for example notExists on an unknown key.
                ViewState state = args.isEmpty() ? null : ElementStateManager.getInstance().getState(args.get(0).getValue());
                boolean result = state != null && test.test(state);
                // Acts as an exclusive or, so true with negate false gives 1, false with negate
                // true gives 1, and the other two cases give 0.
                return result != negate ? 1 : 0;
            }
        };
    }

    public static RuleBase currentlyShown() {
        return rule(ViewState::getVisible, false);
    }

    public static RuleBase currentlyNotShown() {
        return rule(ViewState::getVisible, true);
    }

    public static RuleBase exists() {
        return rule(ViewState::getRefreshed, false);
    }

    public static RuleBase notExists() {
        return rule(ViewState::getRefreshed, true);
    }

    public static RuleBase wasInteracted() {
        return rule(ViewState::getClicked, false);
    }

    public static RuleBase wasNotInteracted() {
        return rule(ViewState::getClicked, true);
    }

    /** Interacted within the last second. */
    public static RuleBase isInteracted() {
        return rule(ViewState::consumePending, false);
    }

    public static RuleBase wasShown() {
        // Counts an element as shown if it is visible now or was dismissed earlier.
        return rule(state -> state.getVisible() || state.getDismissed(), false);
    }

    public static RuleBase wasNotShown() {
        return rule(state -> state.getVisible() || state.getDismissed(), true);
    }
}
