/*
 * Records which campaign steps have been triggered in two sets of "campaignId,stepId" strings,
 * current session and previous session, together with a "campaignId,ANY" marker per campaign. The
 * shared instance is created lazily, and its constructor reloads both sets from user storage when
 * the session config enables storage. addTriggered adds to the current set, and save() merges
 * current into previous and then empties current. The isTriggered methods serve the trigger rules,
 * and getTriggeredTargets lists stored step ids for a campaign.
 */
package app.overlay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CtaManager {

    public static CtaManager instance;
    public static String STORAGE_KEY = "CTA_MANAGER";
    public static String PREVIOUS_SESSION_KEY = "CTA_TRIGGERED_PREVIOUS_SESSION";
    public static String CURRENT_SESSION_KEY = "CTA_TRIGGERED_CURRENT_SESSION";

    public Set previousSession = new HashSet();
    public Set currentSession = new HashSet();
    /**
     * Stays true when there is no session config; the constructor replaces it with the config flag
     * only when a config exists, and loads stored sets only when that flag is true.
     */
    public boolean enabled = true;

    public CtaManager() {
        try {
            AppConfig appConfig = UserData.getInstance().getSession();
            if (appConfig != null && (this.enabled = appConfig.isCtaManagerStorageEnabled())) {
                Object storedPrevious = LanguageMapStore.getInstance().getStoredUserValue(STORAGE_KEY, PREVIOUS_SESSION_KEY);
                if (storedPrevious != null) {
                    previousSession = parseSet(storedPrevious);
                }
                Object storedCurrent = LanguageMapStore.getInstance().getStoredUserValue(STORAGE_KEY, CURRENT_SESSION_KEY);
                if (storedCurrent != null) {
                    currentSession = parseSet(storedCurrent);
                }
            }
        } catch (Exception e) {
            Logger.logMessage(e.getMessage());
        }

    }

    public static CtaManager getInstance() {
        if (instance == null) {
            instance = new CtaManager();
        }
        return instance;
    }

    /**
     * Expects a set's string form such as "[c1,s1, c1,ANY]": it drops the first and last
     * characters and splits on ", ", giving {"c1,s1", "c1,ANY"}. The keys keep their own comma
     * because it has no space after it. "[]" gives an empty set, and a string too short to strip
     * throws, is logged, and also gives an empty set.
     */
    public final HashSet parseSet(Object storedSet) {
        try {
            String[] values = storedSet.toString().substring(1, storedSet.toString().length() - 1).split(", ");
            if (!TextUtils.isEmpty(storedSet.toString().substring(1, storedSet.toString().length() - 1))) {

                return new HashSet(Arrays.asList(values));
            }
        } catch (Exception e) {
            Logger.logMessage("failed to convert Object to hashSet " + e.getMessage());
        }
        return new HashSet();
    }

    public void addTriggered(String campaignId, String stepId) {
        try {
            // For example, addTriggered("c1", "s2") adds "c1,s2" and "c1,ANY", so a rule that asks
            // about step ANY matches any step of c1.
            String triggerKey = String.format("%s,%s", campaignId, stepId);
            String triggerKeyAny = String.format("%s,%s", campaignId, "ANY");
            currentSession.add(triggerKey);
            currentSession.add(triggerKeyAny);
            if (enabled) {
                LanguageMapStore.getInstance().putUserObject(STORAGE_KEY, CURRENT_SESSION_KEY, currentSession);
            }
        } catch (Exception e) {
            Logger.logMessage(e.getMessage());
        }
    }

    public boolean isTriggeredCurrent(String triggerKey) {
        return (this.currentSession != null && this.currentSession.contains(triggerKey));
    }

    /**
     * Previous entries only accumulate and are not cleared here; after the merge both sets are
     * written back when storage is enabled.
     */
    public void save() {
        if (currentSession != null) {
            previousSession.addAll(currentSession);
            currentSession.clear();
        }
        if (enabled) {
            LanguageMapStore.getInstance().putUserObject(STORAGE_KEY, CURRENT_SESSION_KEY, currentSession);
            LanguageMapStore.getInstance().putUserObject(STORAGE_KEY, PREVIOUS_SESSION_KEY, previousSession);
        }
    }

    public boolean isTriggeredPrevious(String triggerKey) {
        return (this.previousSession != null && this.previousSession.contains(triggerKey));

    }

    /**
     * Reads only the previous-session set; a key is split at its comma and the step part is kept
     * unless it is the ANY marker, so "c1,s2" yields "s2". The order follows HashSet iteration.
     */
    public ArrayList getTriggeredTargets(String campId) {
        ArrayList targets = new ArrayList();
        for (String key : (Set<String>)previousSession) {
            // The match is by prefix, so any key that begins with campId is considered.
            if (key.startsWith(campId)) {
                String[] parts = key.split(",");
                if (parts.length > 1 && !parts[1].equals("ANY")) {
                    targets.add(parts[1]);
                }
            }
        }
        return targets;
    }

}
