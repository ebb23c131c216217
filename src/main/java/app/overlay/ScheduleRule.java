/*
 * Builds rules that decide by the current device time, returning 1 for a match and 0 otherwise.
 * createTimeRangeRule builds a two-argument rule that matches while the current epoch milliseconds
 * lie between the two given values. createWeeklyRule builds a one-argument recurring rule that
 * looks up the current day and hour in a 168-character string of flags. Both return 0 on missing
 * arguments, bad input or any exception, and defaultValue is 0 as well.
 */
package app.overlay;

import java.util.Calendar;
import java.util.List;

public abstract class ScheduleRule extends RuleBase {

    public ScheduleRule(int argCount) {
        super(argCount);
    }

    /*
     * This will compare the current device time to the reference-time provided
     */
    public static ScheduleRule createTimeRangeRule() {
        return new ScheduleRule(2) {

            @Override
            public Integer evaluate(List conditions) {
                try {
                    if (conditions.size() > 1  ) {
                        // Each condition is a RuleContext.RuleValue whose string is parsed as
                        // epoch milliseconds; a non-numeric string throws, and the catch below
                        // turns that into 0.
                        String startString = ((RuleContext.RuleValue) conditions.get(0)).getValue();
                        String endString = ((RuleContext.RuleValue) conditions.get(1)).getValue();
                        if (null != startString && null != endString) {
                            //get current time - l from epoch
                            long startTime  = 0;
                            long endTime = 0;
                            long currentTime = System.currentTimeMillis();
                            startTime = Long.parseLong(startString);
                            endTime = Long.parseLong(endString);
                            // Both bounds are inclusive: with start 1000 and end 2000, a current
                            // time of 2000 matches and 2001 does not. If start is greater than
                            // end, nothing matches.
                            if(currentTime < startTime || currentTime > endTime ){
                                return 0;
                            }
                            return 1;
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                return 0;
            }
        };


    }

    /*
     * This will check the current weekday hour against a weekly schedule of 168 hourly flags
     */
    public static ScheduleRule createWeeklyRule() {
        return new ScheduleRule(1) {

            @Override
            public Integer evaluate(List conditions) {
                try {
                    if (conditions.size() > 0) {
                        String innerExp = ((RuleContext.RuleValue) conditions.get(0)).getValue();
                        if(innerExp != null) {
                            // The string must hold exactly 168 characters, one per hour of the
                            // week; any other length gives 0.
                            if(innerExp.length() == 24*7 ) {

                                Calendar now = Calendar.getInstance();
                                int weekday = now.get(Calendar.DAY_OF_WEEK); // Weekday
                                int hour = now.get(Calendar.HOUR_OF_DAY); // Hour in 24 hours format
                                Logger.e("innerExp - " + innerExp);
                                Logger.e("weekday*24 - " + (24*(weekday - 1)));
                                Logger.e("hour - " + hour);
                                Logger.e("(exp.charAt((weekday*24)+hour))) - " + innerExp.charAt(24*(weekday-1) + hour));
                                // DAY_OF_WEEK counts from Sunday as 1, and Calendar.getInstance
                                // uses the device's default time zone. For example, Tuesday (3) at
                                // 14:00 reads index 24*2+14 = 62. Only the character '1' matches.
                                if (innerExp.charAt((24 * (weekday - 1)) + hour) != '1') {
                                    return 0;
                                }
                                return 1;
                            } else {
                                return 0;
                            }
                        } else {
                            return  0;
                        }
                    }

                }catch(Exception ex) {
                    Logger.i(ex.getMessage());
                }
                return 0;
            }

            @Override
            public boolean isRecurring() {
                return true;
            }

        };


    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

    @Override
    public Integer defaultValue(List conditionList) {
        return 0;
    }


}
