/*
 * Extends a goal group with pager settings read from the goal JSON's optional style object:
 * whether indicators show and their color, and whether swiping is enabled. The current page is
 * kept separately at runtime through its setter and getter.
 */
package app.overlay;

import org.json.JSONObject;

public class PagerStyle extends GoalGroup {


    public boolean showIndicators;
    public String indicatorColor;
    public boolean enableSwipe;

    public int currentPage = 0;

    public PagerStyle(JSONObject jGoal, String messageId) {
        super(jGoal, messageId);
        try {
            JSONObject jStyle = jGoal.optJSONObject("style");
            if (jStyle != null) {
                JSONObject jIndicators =  jStyle.optJSONObject("indicators");
                if(jIndicators!=null)
                {
                    showIndicators=jIndicators.optBoolean("show");
                    indicatorColor=jIndicators.optString("color");
                }
                // Swipe defaults to true when the key is missing, but stays false when there is no
                // style object at all.
                enableSwipe = jStyle.optBoolean("enableSwipe", true);
            }

        } catch (Exception e) {
            // An exception is logged, leaving any field not yet set at its default.
            Logger.i(e.getMessage());
        }
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }


    public Integer getIndicatorColorValue() {
        // Null is returned only when no indicators object was read; otherwise the trimmed string
        // is converted at full alpha.
        if(indicatorColor!=null)
        {
            return ViewUtils.getColorWithAlpha(indicatorColor.trim(), 1.0f);
        }
        return null;
    }




    public boolean isEnableSwipe() {
        return enableSwipe;
    }


    public boolean isShowIndicators() {
        return showIndicators;
    }
}
