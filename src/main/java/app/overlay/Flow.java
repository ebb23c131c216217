/*
 * Holds a promotion made of steps parsed from JSON. The constructor builds the steps list and,
 * when isSwt() is true, also indexes the same Step objects by uuid. isSwt() decides whether
 * currentStepIndex is a list position or a step id, and getCurrentStep, countEditedSteps and
 * buildStepsJson branch on it. The constructor also passes the element ids referenced in the
 * steps_filter and start_point expressions to ElementStateManager. setHost records the highlighted
 * view and works out whether it sits inside navigation UI.
 */
package app.overlay;

import com.google.android.material.internal.NavigationMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.model.Promotion;
import app.model.Step;
import org.json.JSONArray;
import org.json.JSONObject;
import androidx.drawerlayout.widget.DrawerLayout;

public class Flow extends Promotion {
    public JSONObject startPoint;

    // animation options
    public EventOptions animation;

    /**
     * In SWT mode this is a key into stepsById; otherwise it is a position in steps.
     */
    public int currentStepIndex;

    public HighlightBounds host;

    public boolean hasNavView;

    public JSONObject context;

    public List<Step> steps = new ArrayList<>();
    /**
     * Filled only in SWT mode and only for steps with a non-null uuid. The values are the same
     * objects held in steps.
     */
    public HashMap<Integer, Step> stepsById = new HashMap<>();
    public Integer initialStepId;

    public JSONObject stepsFilter;

    /**
     * A step that fails to parse is logged and skipped, so steps can be shorter than the JSON
     * array, and later positions shift down.
     */
    public Flow(JSONObject flow, int formatVersion) {
        super(flow);

        JSONArray stepArr = flow.optJSONArray("steps");
        if (stepArr != null && stepArr.length() != 0) {
            for (int i = 0; i < stepArr.length(); i++){
                try {
                    Step step = new Step(stepArr.getJSONObject(i), formatVersion, getPromotionId());
                    steps.add(step);

                    if(step.getStepUuid() != null && isSwt()){
                        stepsById.put(step.getStepUuid(), step);
                    }

                } catch (Exception e) {
                    Logger.i("Can't add step object from JSON - " + e.getMessage());
                }
            }
        }

        // optInt gives 0 when the key is missing or not numeric. initialStepId is therefore
        // non-null after construction, and in SWT mode the current step then starts at id 0.
        initialStepId = flow.optInt("initial_step_id");

        if(isSwt()){
            currentStepIndex = initialStepId;
        }

        stepsFilter = flow.optJSONObject("steps_filter");
        // The same elements map is applied once for each expression map. A null elements map or a
        // null expression map makes the call return without doing anything.
        applyElements(flow.optJSONObject("elements"), stepsFilter);

        startPoint = flow.optJSONObject("start_point");
        applyElements(flow.optJSONObject("elements"), startPoint);

        try {
            JSONObject options = flow.optJSONObject("animation");
            // Without options, or when EventOptions construction throws, animation stays null.
            animation = options != null ? new EventOptions(options) : null;
        } catch (Exception e){
            Logger.i(e.getMessage() + "");
        }

        context = flow.optJSONObject("context");
    }

    /**
     * Positional lookup; it throws for an out-of-range position and ignores SWT ids.
     */
    public Step getStep(int pos){
        return steps.get(pos);
    }

    public Step getStepById(Integer stepId) {
        return stepsById.get(stepId);
    }

    /**
     * Walking the list is enough in SWT mode too, because stepsById holds the same Step objects.
     */
    public void clearStepEdits(){
        if(steps != null){
            for(int i = 0; i < steps.size(); i ++){
                if(steps.get(i).isEdited()){
                    steps.get(i).reset();
                    Logger.e("step " + i + " clear edit");
                }
            }
        }
    }

    /**
     * The data is dropped when there is no current step or the step has no primary element.
     */
    public void applyData(ContentData data){
        if(getCurrentStep() != null && getCurrentStep().getPrimaryElement() != null){
            getCurrentStep().getPrimaryElement().setData(data);
        }
    }

    /**
     * Nav-view detection runs only for a non-null host. Passing null leaves hasNavView at its
     * previous value.
     */
    public void setHost(HighlightBounds v){
        host = v;
        if(host != null){
            hasNavView = checkNavView();
        }
    }

    /**
     * Every value in exprMap is read as an expression string. Ids from all of them are collected
     * first, so ElementStateManager receives a single update. Any failure is logged and the update
     * is skipped.
     */
    public final void applyElements(JSONObject elements, JSONObject exprMap) {
        if(elements == null || exprMap == null){
            return;
        }

        List<String> ids = new ArrayList<>();
        try {
            Iterator<String> keys = exprMap.keys();
            while (keys.hasNext()) {
                String expr = exprMap.optString(keys.next());
                ids.addAll(ViewUtils.extractInteractedElements(expr));
            }

            ElementStateManager.getInstance().update(ids, elements);
        } catch (Exception e){
            Logger.i(e.getMessage() + "");
        }
    }

    public EventOptions getAnimation() {
        return animation;
    }

    public void setCurrentStepIndex(int currentStepIndex) {
        this.currentStepIndex = currentStepIndex;
    }

    public JSONObject getContext() {
        return context;
    }

    /**
     * In SWT mode an unknown id gives null. Otherwise steps.get throws for an out-of-range index,
     * for example index 0 on an empty list; isCurrentStepActive catches this, but applyData and
     * getCurrentData do not.
     */
    public Step getCurrentStep(){
        return isSwt() ? stepsById.get(currentStepIndex) : steps.get(currentStepIndex);
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    /**
     * Starts from the base promotion JSON and writes "steps", "version" 1 and an empty "style".
     * "style" is put inside the loop, so it is only added when there is at least one step. In SWT
     * mode the step order follows HashMap iteration, not the JSON order.
     */
    public final JSONObject buildStepsJson(){
        JSONObject flowJson = super.toJson();
        try {
            if(isSwt() && stepsById != null) {
                JSONArray steps = new JSONArray();
                for (HashMap.Entry<Integer, Step> step : stepsById.entrySet()) {
                    flowJson.put("style", new JSONObject());
                    steps.put(step.getValue().toJson());
                }

                flowJson.put("steps", steps);
                flowJson.put("version", 1);

                if(initialStepId != null){
                    flowJson.put("initial_step_id", initialStepId);
                }

            } else if(steps != null) {
                JSONArray steps = new JSONArray();
                for (int i = 0; i < this.steps.size(); i++) {
                    flowJson.put("style", new JSONObject());
                    steps.put(this.steps.get(i).toJson());
                }
                flowJson.put("steps", steps);
                flowJson.put("version", 1);
            }
        } catch (Exception e){
            Logger.i("Exception: " + e.getMessage() + "");
        }

        return flowJson;
    } // buildStepsJson

    /**
     * steps is set at construction, so the condition normally holds. The base JSON read first is
     * then replaced by buildStepsJson, which reads it again.
     */
    public JSONObject toFlowJson(){
        JSONObject flowJson = new JSONObject();
        try {
            flowJson = super.toJson();  // get the basic flow properties, add the more context specific ones

            if(steps != null || stepsById != null) {
                flowJson = buildStepsJson();
            }

        } catch (Exception e){
            Logger.i("Exception: " + e.getMessage() + "");
        }
        return flowJson;
    } // toFlowJson

    public ContentData getCurrentData() {
        return getCurrentStep() != null && getCurrentStep().getPrimaryElement() != null
                ? getCurrentStep().getPrimaryElement().getData()
                : null;
    }

    public Integer getInitialStepId(){
        return initialStepId;
    }

    /**
     * Uses the same isEdited() test that clearStepEdits() resets on.
     */
    public int countEditedSteps(){
        int editedSteps = 0;
        // In SWT mode only steps indexed by uuid are counted, so an edited step with a null uuid
        // is missed here but still reset by clearStepEdits.
        if(isSwt() && stepsById != null) {
            for (HashMap.Entry<Integer, Step> step : stepsById.entrySet()) {
                if(step.getValue().isEdited()){
                    Logger.e("step " + step.getKey() + " was edited");
                    editedSteps++;
                }
            }
        } else if(steps != null){
            for(int i = 0; i < steps.size(); i ++){
                if(steps.get(i).isEdited()){
                    Logger.e("step " + i + " was edited");
                    editedSteps++;
                }
            }
        }

        return editedSteps;
    }

    /**
     * Counts the list even in SWT mode.
     */
    public int getStepCount() {
        return steps.size();
    }

    public JSONObject getStartPoint() {
        return startPoint;
    }

    public JSONObject getStepsFilter() {
        return stepsFilter;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public HashMap<Integer, Step> getStepsById() {
        return stepsById;
    }

    public HighlightBounds getHost() {
        return host;
    }

    public boolean hasNavView() {
        return hasNavView;
    }

    public boolean isCurrentStepActive() {
        try {
            // Any exception from the lookup, such as an index out of range, is reported as
            // inactive.
            return getCurrentStep() != null &&
                    getCurrentStep().getPrimaryElement() != null && getCurrentStep().getPrimaryElement().isActive();
        } catch (Exception ignored) {
            return false;
        }
    }

    public final boolean checkNavView() {
        try {
            // The result is true when ViewUtils.findAncestorOfType returns a match for
            // NavigationMenuView or DrawerLayout above the host view. A missing view or any
            // exception gives false.
            if (host != null && host.getView() != null) {
                Object navView = ViewUtils.findAncestorOfType(host.getView(),
                        NavigationMenuView.class,
                        DrawerLayout.class);

                return navView != null;
            }

            return false;
        } catch (Exception ignore) {
            return false;
        }
    }

}
