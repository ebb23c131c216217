/*
 * Runs segmentation expressions through ExpressionEvaluator2 and reads only the boolean value.
 * They cover literal comparisons and logical operators, a rule nested in another, expressions that
 * fail, clock-based rules, and a goal counted from events tracked by AttributeEvaluator.
 */
package app.overlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Segmentation expressions: operators, rules and how failures evaluate. */
@RunWith(RobolectricTestRunner.class)
public class RuleEvaluationTest {

    private static boolean eval(String expression) {
        return ExpressionEvaluator2.evaluate(expression).getValue();
    }

    @Test
    public void comparesLiteralsAndCombinesConditions() {
        assertTrue(eval("'gold' == 'gold' && !('a' == 'b')"));
        // The || holds when either side does; numbers may mix integer and decimal forms.
        assertTrue(eval("3 > 12 || 10 >= 9.5"));
        assertFalse(eval("'x' != 'x' || (2 < 1)"));
        // An empty expression counts as true.
        assertTrue(eval(""));
    }

    @Test
    public void nestedRuleGetsTheResultOfItsArgument() {
        assertTrue(eval("NOT('1' == '2')"));
        assertFalse(eval("NOT(true)"));
    }

    @Test
    public void unknownRuleOrBrokenExpressionIsFalse() {
        assertFalse(eval("NO_SUCH_RULE('a')"));
        // An unbalanced parenthesis evaluates to false instead of throwing.
        assertFalse(eval("('a' == 'a'"));
    }

    @Test
    public void scheduleRulesReadTheClock() {
        long now = System.currentTimeMillis();
        // SCHEDULE holds when the current time in epoch milliseconds lies between its two
        // arguments; a window starting a minute ahead does not.
        assertTrue(eval("SCHEDULE('" + (now - 60000) + "', '" + (now + 60000) + "')"));
        assertFalse(eval("SCHEDULE('" + (now + 60000) + "', '" + (now + 120000) + "')"));
        // A string of all '1' passes and one of all '0' fails, whatever the current time.
        assertTrue(eval("TIME_METRIC('" + "1".repeat(168) + "')"));
        assertFalse(eval("TIME_METRIC('" + "0".repeat(168) + "')"));
    }

    @Test
    public void goalReachedCountsTrackedEvents() {
        // The goal is Base64-encoded JSON: the "purchase" event, counted in any session, must
        // equal 2.
        String query = Base64.encodeToString(
                "{\"name\":\"purchase\",\"session\":\"any\",\"operator\":\"==\",\"value\":\"2\"}".getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        // The evaluator is shut down first, so the goal should count only the purchases below: one
        // fails == 2, two meet it.
        AttributeEvaluator.shutdown();
        AttributeEvaluator.getInstance().trackEvent("purchase", Collections.emptyMap(), null);
        assertFalse(eval("GOAL_REACHED('" + query + "')"));
        AttributeEvaluator.getInstance().trackEvent("purchase", Collections.emptyMap(), null);
        assertTrue(eval("GOAL_REACHED('" + query + "')"));
    }
}
