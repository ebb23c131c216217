/*
 * Checks the overlay's promotion rules against its shared singletons: grouping by the "groups"
 * array, rewriting of APP comparisons, evaluation of promotion filters, period intervals and
 * session capping. Tests that replace singleton state keep the old value and put it back
 * afterwards, so later tests see the SDK as it was.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Promotion filters, period checks and session capping. */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {

    @Test
    public void groupsOnlyEnabledPromotions() throws Exception {
        JSONObject a = new JSONObject("{\"_id\":\"a\",\"enabled\":true,\"groups\":[\"g1\",\"g2\"]}");
        JSONObject b = new JSONObject("{\"_id\":\"b\",\"enabled\":false,\"groups\":[\"g1\"]}");
        JSONObject c = new JSONObject("{\"_id\":\"c\",\"enabled\":true}");
        // b is disabled and c has no "groups" key, so only a is grouped, once under each of its
        // groups; the size of 2 shows no other key appears.
        Map groups = PromotionFilter.groupPromotionsByGroup(Arrays.asList(a, b, c));
        assertEquals(Arrays.asList(a), groups.get("g1"));
        assertEquals(Arrays.asList(a), groups.get("g2"));
        assertEquals(2, groups.size());
    }

    @Test
    public void appValueComparisonsPassTheSegmentParse() {
        // Only the APP(plan) comparison is replaced, by the literal true; VIEW('Home') is left for
        // evaluation.
        assertEquals("true && VIEW('Home')", PromotionEvaluator.parseExpression("APP(plan) == 'gold' && VIEW('Home')"));
    }

    @Test
    public void promotionFiltersPassWithoutAnExpressionAndOnARewrittenCondition() throws Exception {
        PromotionEvaluator evaluator = PromotionEvaluator.getInstance();
        // The singleton's provider is kept so the finally block can restore it, even when an
        // assertion fails.
        SdkConfig provider = evaluator.contextProvider;
        evaluator.setContextProvider(new SdkConfig(new JSONObject("{\"promotions\":{\"open\":{},"
                + "\"rewritten\":{\"filter\":{\"expression\":\"true && 'a' == 'a'\"}},"
                + "\"public\":{\"filter\":{\"expression\":\"APP_PUBLIC(getSharedPreferences(\\\"f\\\", \\\"k\\\")) == 'v'\"}}}}")));
        // The public filter compares the value under "k" in preference file "f" with 'v'; commit
        // writes it synchronously, before evaluation reads it.
        AppContext.getApplicationInstance().getSharedPreferences("f", 0).edit().putString("k", "v").commit();
        try {
            assertTrue(evaluator.evaluatePromotion("open"));
            assertTrue(evaluator.evaluatePromotion("rewritten"));
            assertTrue(evaluator.evaluatePromotion("public"));
        } finally {
            evaluator.setContextProvider(provider);
        }
    }

    @Test
    public void periodsPassAfterTheirInterval() {
        long day = 24L * 3600000;
        long now = System.currentTimeMillis();
        // Two days back is past a 1-day period but not a 1-week one.
        assertTrue(PeriodChecker.isPeriodPassed(now - 2 * day, 1, "days"));
        assertFalse(PeriodChecker.isPeriodPassed(now - 2 * day, 1, "weeks"));
        assertEquals("time", PeriodChecker.toPeriodType("months"));
    }

    @Test
    public void cappingCountsSessionImpressions() throws Exception {
        // The private config field of the AppInspector singleton is swapped by reflection for one
        // capping static impressions at 2 per session; appConfig keeps the original for the
        // restore at the end.
        Field config = AppInspector.class.getDeclaredField("config");
        config.setAccessible(true);
        Object appConfig = config.get(AppInspector.getInstance());
        config.set(AppInspector.getInstance(),
                new AppConfig(new JSONObject("{\"__ctx__\":{\"caps\":{\"max_session_static_imps\":2}}}")));
        PromotionTracker tracker = PromotionTracker.getInstance();
        tracker.resetCounters();
        tracker.startSampling();
        // With no impressions yet p1 is under the cap.
        assertTrue(PromoHelper.isWithinCapping("p1", tracker.getImpressionState()));
        tracker.updateTimestampAndRecord("p1", null);
        tracker.updateTimestampAndRecord("p2", null);
        // One impression each for p1 and p2 reaches the cap of 2, so the count is shared by all
        // promotions in the session, not kept per promotion.
        assertFalse(PromoHelper.isWithinCapping("p1", tracker.getImpressionState()));
        tracker.stopSampling();
        tracker.resetCounters();
        tracker.updateTimestampAndRecord("p1", null);
        // After the counters are reset one impression is below the cap of 2 again.
        assertTrue(PromoHelper.isWithinCapping("p1", tracker.getImpressionState()));
        config.set(AppInspector.getInstance(), appConfig);
    }
}
