/*
 * Decides whether a promotion's waiting period is over, using either a stored timestamp or a
 * session counter. newExpiryDate picks the next due time, from the configured day interval or at
 * random. hasPeriodPassed uses toPeriodType to choose between time-based and session-based
 * checking. For time it compares the stored timestamp through isPeriodPassed and getDueTime; for
 * sessions it compares the counter with the interval. isMaybeDue checks whether a promotion left
 * in the maybe state has reached its stored time.
 */
package app.overlay;

import app.model.Promotion;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public abstract class PeriodChecker {

    public static Long newExpiryDate() {
        int randomDays;
        Date date = new Date();
        AppConfig appConfigValue = AppInspector.getInstance().getConfigValue();
        // Unless the config asks for days, the expiry falls a random 1 to 5 days ahead, since
        // nextInt(5) gives 0 to 4.
        if (appConfigValue == null || appConfigValue.getFrequencyType() == null || !appConfigValue.getFrequencyType().equals("days"))
            randomDays = new Random().nextInt(5) + 1;
        else
            randomDays = appConfigValue.getFrequencyInterval();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, randomDays);
        // Returned as epoch milliseconds.
        return c.getTime().getTime();
    }

    // Unknown period types give 0, so they are always due
    private static long getDueTime(Long startedAt, String type, int interval) {
        // 65535 marks an unmatched type, which falls through to the default branch.
        char c = 65535;
        switch (type) {
            case "days":
                c = 1;
                break;
            case "weeks":
                c = 2;
                break;
            case "months":
                c = 0;
                break;
        }
        switch (c) {
            case 0:
                // A month counts as 30 days, 2,592,000,000 ms. Interval 2 from a start of 0 is due
                // at 5,184,000,000.
                return ((long) interval) * 2592000000L + startedAt;
            case 1:
                // The interval is widened to long first, so large intervals do not overflow int.
                return ((long) interval) * 24 * 3600000 + startedAt;
            case 2:
                return ((long) interval) * 7 * 24 * 3600000 + startedAt;
            default:
                return 0;
        }
    }

    public static boolean isPeriodPassed(Long startedAt, int interval, String type) {
        return new Date().getTime() >= getDueTime(startedAt, type, interval);
    }

    public static boolean isMaybeDue(String promoId) {
        PromoStatus promotion = (PromoStatus) LanguageMapStore.getInstance().getPromos().get(promoId);
        Long expiryDate = null;
        if (promotion != null)
            expiryDate = promotion.getTimestamp();
        String action = null;
        if (promotion != null)
            action = promotion.getStatus();
        // True only for the maybe status whose stored time has been reached. A missing promotion,
        // timestamp or status gives false.
        return expiryDate != null && action != null && action.equals("abbi://maybe") && new Date().getTime() >= expiryDate;
    }

    public static boolean hasPeriodPassed(String promoId, int interval, String type) {
        try {
            String storageType = toPeriodType(type);
            long lastSession;
            // For time periods, a promotion with no stored timestamp starts from 0, so it is due
            // at once.
            if (storageType.equals("time")) {
                PromoStatus promotion = (PromoStatus) LanguageMapStore.getInstance().getPromos().get(promoId);
                Long expiryDate = null;
                if (promotion != null)
                    expiryDate = promotion.getTimestamp();
                if (expiryDate != null)
                    lastSession = expiryDate;
                else
                    lastSession = 0;
                return isPeriodPassed(lastSession, interval, type);
            } else if (!storageType.equals("session")) {
                return true;
            } else {
                Integer counter = (Integer) LanguageMapStore.getInstance().getSessionCounters().get(promoId);
                boolean passed = true;
                if (counter != null) {
                    // The period passes only once the counter exceeds the interval: with interval
                    // 3, a count of 3 still waits and 4 passes.
                    if (counter <= interval) {
                        passed = false;
                    }
                    return passed;
                }
                // A promotion with no counter yet counts as passed.
                return true;
            }
        } catch (Exception e) {
            Logger.error("Failed to check if period passed " + e.getMessage());
            // Any failure counts as passed, such as a stored entry of another type or a null type.
            return true;
        }
    }

    public static String toPeriodType(String type) {
        // Days, weeks and months map to time, and sessions maps to session. Any other type comes
        // back unchanged; a null type throws from the switch.
        char c = 65535;
        switch (type) {
            case "sessions":
                c = 3;
                break;
            case "days":
                c = 1;
                break;
            case "weeks":
                c = 2;
                break;
            case "months":
                c = 0;
                break;
        }
        switch (c) {
            case 0:
            case 1:
            case 2:
                return "time";
            case 3:
                return "session";
            default:
                return type;
        }
    }
}
