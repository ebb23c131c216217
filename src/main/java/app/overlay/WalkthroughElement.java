/*
 * Records one view as a walkthrough step. A constructor captures the view's description through
 * ViewHelper, the current screen from AnalyticsManager, an action and a label, then computes the
 * view's on-screen geometry and a readable screen name. Setters add step options such as
 * skippable, tap-to-dismiss and swipe settings. toJson turns everything into the step payload,
 * with a CRC32 of the description as its id. A constructor that fails is only logged, so the
 * object can be left partly filled.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AnalyticsManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalkthroughElement {
    public ContentData element;
    public String elementLabel, webElementDescription;
    /**
     * Defaults to empty strings, so toJson writes "" rather than null when construction stops
     * early.
     */
    public String currentScreen = "", action, elementPosition = "", viewName = "";
    public boolean skippable, dismissOnAnyTap;
    public int swipeSensitivity;
    public String swipeDirection;

    /**
     * The action is "input" for an EditText and "click" for any other view; resolveScreenName
     * relies on currentScreen being set before it runs.
     */
    public WalkthroughElement(View view, Activity activity){

        try {
            element = ViewHelper.captureElement(view, true);
            currentScreen = AnalyticsManager.getInstance().getCurrentView();
            action = view instanceof EditText ? "input" : "click";
            elementLabel = ViewUtils.getViewLabel(view);

            computeGeometry(view, activity);
            resolveScreenName(activity);
        }
        catch (Exception e){
            Logger.error("failed to create WalkthroughElement " + e.getMessage());
        }
    }

    /**
     * uiEl must not be null: a null uiEl stops construction after the capture, leaving the screen,
     * action, label, geometry and name at their defaults.
     */
    public WalkthroughElement(View view, Activity activity, UiElement uiEl, String action, String label) {

        try {
            element = ViewHelper.captureElement(view, true);
            webElementDescription = uiEl.getDesc();
            if (element != null) {
                element.setWebElemDesc(uiEl);
            }

            currentScreen = AnalyticsManager.getInstance().getCurrentView();
            this.action = action;
            this.elementLabel = label;

            computeGeometry(view, activity);
            resolveScreenName(activity);
        }
        catch (Exception e){
            Logger.error("failed to build WT element " + e.getMessage());
        }
    }

    /**
     * Returns only the action string, for example "click".
     */
    public String createItemView(){

        return action;
    }

    public void setSwipeSensitivity(int swipeSensitivity){
        this.swipeSensitivity = swipeSensitivity;
    }

    /**
     * Inserts a space wherever a lowercase letter is followed by an uppercase one, using Unicode
     * letter classes. For example, "MainSettings" becomes "Main Settings", while "URLView" is
     * unchanged because no lowercase letter comes before the V.
     */
    public final String splitCamelCase(String s) {
        return s.replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
    }

    /**
     * The action bar title wins when there is one; AppCompat activities use the support bar and
     * others the platform bar. Throwable is caught so that any failure there, not just an
     * Exception, falls back to the class-name form.
     */
    public final void resolveScreenName(Activity activity) {

        String elementName = "";

        try {
            if(activity instanceof AppCompatActivity){

                androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
                if(actionBar != null && actionBar.getTitle() != null){
                    elementName = actionBar.getTitle().toString();
                }
            }
            else{
                android.app.ActionBar actionBar = activity.getActionBar();
                if(actionBar != null){
                    elementName = actionBar.getTitle().toString();
                }
            }
        } catch (Throwable e) {
            Logger.error(e.toString());
        }

        try {
            // For example, "MainSettingsActivity" becomes "MainSettings" and then "Main Settings".
            // replace removes every occurrence, not just a suffix, and a null currentScreen is
            // caught and leaves viewName as "".
            viewName = elementName.isEmpty() ? splitCamelCase(currentScreen.replace("Activity", "").replace("Fragment", "")) : elementName;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The position is kept as a JSON string and stays "" when measuring fails.
     */
    public final void computeGeometry(View view, Activity activity){

        try{
            HighlightBounds highlightBounds = new HighlightBounds(activity, view);

            JSONObject positionObj = new JSONObject();
            positionObj.put("screenWidth", highlightBounds.getScreenWidth());
            positionObj.put("screenHeight", highlightBounds.getScreenHeight());
            positionObj.put("elementWidth", highlightBounds.getElementWidth());
            positionObj.put("elementHeight", highlightBounds.getElementHeight());
            positionObj.put("x", highlightBounds.getX());
            positionObj.put("y", highlightBounds.getY());

            elementPosition = positionObj.toString();
        }
        catch (Exception ex){
            Logger.error(ex.getMessage());
        }
    }

    // ---------- Getters & Setters ---------- //

    public ContentData getElement() {
        return element;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }
    
    public void setDismissOnAnyTap(boolean dismissOnAnyTap) {
        this.dismissOnAnyTap = dismissOnAnyTap;
    }

    public String getPosition() {
        return elementPosition;
    }

    public void setSwipeDirection(String swipeDirection){
        this.swipeDirection = swipeDirection;
    }

    public JSONObject toJson(){

        JSONObject json = new JSONObject();

        try {
            if (element != null) {
                JSONObject descJson = element.toJson();

                descJson.put("web_element_description", webElementDescription);
                String descString = descJson.toString();
                json.put("artifact_data", descString);
                // The id is the CRC32 of the full description text, so two identical descriptions
                // get the same artifact_id.
                json.put("artifact_id", HashUtils.crc32(descString));

                // Without a label, the first non-empty idName along the path, taken in path order,
                // becomes the label; if none is found, the label is set to "".
                if(this.elementLabel == null || this.elementLabel.equals("")){
                    // there is no label so create one by traversing down the tree.
                    JSONArray path = descJson.optJSONArray("path");
                    if (path != null && path.length()>0){
                        for(int i =0; i<path.length(); i++){
                            String name = path.getJSONObject(i).optString("idName");

                            if (name != null && !name.isEmpty()){
                                this.elementLabel = name;
                                break;
                            }else{
                                this.elementLabel = "";
                            }
                        }
                    }
                }

                json.put("artifact_label", this.elementLabel);
            }

            json.put("view_id", currentScreen);
            json.put("view_name", viewName);
            json.put("action", action);
            json.put("position", elementPosition);
            json.put("type", "element");

            if(element != null){
                // is_hybrid is written only when a description was captured, and is true when a
                // web element description was attached.
                json.put("is_hybrid", element.hasWebElemDesc());
            }

            json.put("skippable", skippable);
            json.put("dismiss_on_any_tap", dismissOnAnyTap);

            if("swipe".equals(action)){
                json.put("swipe_direction", swipeDirection);
                // The stored sensitivity is inverted: a sensitivity of 30 is sent as "70".
                // Direction and sensitivity are written only when the action is "swipe".
                json.put("swipe_sensitivity", Integer.toString(100-swipeSensitivity));
            }
        }
        catch (Exception e){
            Logger.error("failed to create json object " + e.getMessage());
        }

        return json;
    }

    @Override
    public String toString() {
        return "WalkthroughElement{" +
                "mElementJson=" + element +
                ", mElementLabel='" + elementLabel + '\'' +
                ", mCurrentScreen='" + currentScreen + '\'' +
                ", mAction='" + action + '\'' +
                ", mPosition='" + elementPosition + '\'' +
                '}';
    }
}
