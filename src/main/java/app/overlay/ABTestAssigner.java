package app.overlay;

import android.util.Pair;

import app.prefs.AnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Collects the non-control variants this user was not placed in, across all tests. Assignments are
 * kept in LanguageMapStore, so a test is drawn only once and later runs reuse the stored choice.
 */
public class ABTestAssigner {
    public final List variants = new ArrayList<>();
    public final Map assignments;
    public boolean assigned = false;

    public ABTestAssigner(JSONObject abtestDefinitions) {
        assignments = LanguageMapStore.getInstance().getAbTestPromotions();

        Iterator keys = abtestDefinitions.keys();
        while (keys.hasNext()) {
            String testName = (String) keys.next();
            JSONObject testData = abtestDefinitions.optJSONObject(testName);
            if (testData != null) {
                // A stored assignment wins. Only tests with no stored entry get a new random draw.
                if (assignments.containsKey(testName)) {
                    variants.addAll(getOtherVariants(testData, (String) assignments.get(testName)));
                } else {
                    variants.addAll(pickVariant(testData, testName));
                }
            }
        }

        // Removes every assigned variant name, whichever test assigned it, so the list holds only
        // variants the user is not in.
        for (Object key : assignments.keySet()) {
            variants.remove(assignments.get((String) key));
        }
        LanguageMapStore.getInstance().saveAbTestPromotions(assignments);
        // The users event goes out only when this run made at least one new assignment.
        if (assigned) {
            AnalyticsManager.getInstance().sendUsersEvent(null);
        }
    }

    public String findTestName(String variant) {
        for (Object key : assignments.keySet()) {
            String testAssignment = (String) assignments.get((String) key);
            if (testAssignment != null && testAssignment.equals(variant)) {
                return (String) key;
            }
        }
        return null;
    }


    public List getVariants() {
        return variants;
    }

    /**
     * Buckets are cumulative. With amounts A=30 and B=70 the thresholds are 30 and 100, so a draw
     * of 25 picks A and a draw of 31 picks B. If the amounts add up to less than the draw, the test
     * is stored with an empty variant name, so later runs skip the draw, and every non-control name
     * is returned.
     */
    public final List pickVariant(JSONObject testData, String testName) {
        List otherVariants = new ArrayList<>();
        try {
            List<Pair> pairs = new ArrayList();
            int accumulatedAmount = 0;
            Iterator keys = testData.keys();
            while (keys.hasNext()) {
                String variantName = (String) keys.next();
                JSONObject variant = testData.optJSONObject(variantName);
                if (variant != null) {
                    accumulatedAmount += variant.optInt("amount");
                    pairs.add(new Pair(accumulatedAmount, variantName));
                }
                // Keys whose value is not an object still count as other variants, as long as they
                // are not "control".
                if (!variantName.equals("control")) {
                    otherVariants.add(variantName);
                }
            }
            // The draw is 1..100 inclusive.
            int value = new Random().nextInt(100) + 1;
            assignments.put(testName, "");
            for (Pair pair : pairs) {
                // The first threshold at or above the draw wins, so the iteration order of the
                // keys decides which variant owns each range.
                if ((Integer) pair.first >= value) {
                    otherVariants.remove(pair.second);
                    assignments.put(testName, (String) pair.second);
                    Logger.info("A/B Testing: for Test " +testName + " - "+pair.second+ " was chosen");
                    sendAssignmentEvent(testName, (String) pair.second, false);
                    assigned = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return otherVariants;
    }

    public void sendAssignmentEvent(String testName, String campaign, boolean onOff){
        try {
            JSONObject eventProps = new JSONObject();
            eventProps.put("campaign", campaign);
            eventProps.put("eligibility", onOff);
            AnalyticsManager.getInstance().sendGoal("abtest_" + testName, eventProps, null);
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    public final List getOtherVariants(JSONObject testData, String existingAssignment) {
        List otherVariants = new ArrayList();
        Iterator keys = testData.keys();
        while (keys.hasNext()) {
            String variantName = (String) keys.next();
            if (!variantName.equals(existingAssignment) && !"control".equals(variantName)) {
                otherVariants.add(variantName);
            }
        }
        return otherVariants;
    }

}
