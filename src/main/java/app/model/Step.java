/*
 * Holds one step of a guided in-app flow, built either by parsing a step JSON object or by copying
 * another step together with fresh capture data. The JSON constructor fills the trigger elements,
 * then either the newer components/canvas model or the older style/widgets model, then the flow
 * links to the next step; toJson writes most of the same keys back. Components point at canvas
 * entries by canvas id, and the text, content and widget lookups follow that link, taking only
 * promotion or tooltip components. Automation settings, state locking and lazy resolution of a
 * connected campaign link sit on top of that shared data.
 */
package app.model;

import android.text.TextUtils;

import app.overlay.CampaignLinkResolver;
import app.overlay.Trigger;
import app.overlay.EventOptions;
import app.overlay.FlowItem;
import app.overlay.InAppElement;
import app.overlay.ItemFactory;
import app.overlay.Logger;
import app.overlay.SessionConfig;
import app.overlay.StyledWidgetList;
import app.overlay.TapSettings;
import app.overlay.ViewStyleParser;
import app.overlay.ViewUtils;
import app.overlay.WalkthroughElement;
import app.prefs.AnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Step extends Promotion {
    private static final String SEGMENT_DISPLAY_NAME = "segmentDisplayName";
    /**
     * Read from "view_id" as a string; toJson writes it back through Integer.valueOf, so a
     * non-numeric value makes serialization stop at that point.
     */
    public String viewId;
    public String groupId;
    public String filterView;
    public String lockRotation;
    public String validation;
    /**
     * Edit state: 0 means unedited (see isEdited and reset), and once it becomes 2 or 3 setState
     * no longer changes it.
     */
    public int state;
    /**
     * Key of the primary trigger in elements; read from "elementid" and left at 0 in copies, which
     * matches the 0L key the copy constructor uses.
     */
    public long elementId;
    public EventOptions animation;
    /**
     * Component objects whose canvas ids index into canvas; order matters because the lookups
     * return the first match.
     */
    public List components = new ArrayList();
    /**
     * Maps canvas id to a StyledWidgetList of styled widgets.
     */
    public HashMap canvas = new HashMap<Integer, StyledWidgetList>();
    /**
     * Maps a Long element id to its Trigger.
     */
    public HashMap elements;
    /**
     * Set only by parseComponents when a tooltip component is present; the legacy model never sets
     * it.
     */
    public boolean hasTooltip;
    public boolean isHighlight;
    public String filterId;
    public int stepType;
    public TapSettings automation;
    public Integer stepUuid;
    /**
     * Single successor step id, or null when absent; used by every step type except 5.
     */
    public Integer nextStepId;
    /**
     * For step type 5, maps an outcome key to the next step id, or to null when the id is missing
     * or -1.
     */
    public HashMap nextStepMap;
    public JSONArray stepActions;
    public JSONObject actionData;
    public String backcoverCta;
    public String connectedCampaign;
    public String stepDisplayText;
    public String segmentDisplayName;
    public String connectedCls;
    /**
     * -1 means no start point; see hasStartPoint.
     */
    public Integer startPointSegmentId = -1;
    public String startPointRepresentative;
    public WalkthroughElement captureData;
    /**
     * Resolved lazily from connectedCampaign by getPlacement and cached here.
     */
    public CampaignLinkResolver.ResolvedTarget placement;

    /**
     * Copy mode 1 keeps the widget texts and the start point of the source step; any other mode
     * clears translatable widget fields and writes the given text into the first non-empty text
     * widget.
     */
    public Step(Step other, WalkthroughElement captureData, String text, int copyMode) {
        stepUuid = other.getStepUuid();
        stepDisplayText = other.getStepText();
        // The filter view comes from the view currently tracked by AnalyticsManager, not from the
        // source step.
        filterView = AnalyticsManager.getInstance().getCurrentView();
        viewId = other.getViewId();
        // The canvas is rebuilt with new StyledWidgetList objects, so clearing fields below goes
        // through the copies and not through the source's lists.
        canvas = copyCanvas(other.getCanvas());
        if (copyMode != 1) {
            prepareCanvasWidgets(canvas);
        }
        // Components are taken from the source list as it stands, and findTextWidget below relies
        // on them to locate the copied canvas entries.
        components = other.getComponents();
        groupId = other.getGroupId();
        validation = other.getValidation();
        filterId = other.getFilterId();
        hasTooltip = other.isTooltipStep();
        isHighlight = other.isHighlight();
        this.captureData = captureData;
        state = other.getState();
        elements = new HashMap();
        // The new trigger is built from the source's primary trigger but takes its data, action
        // and position from captureData, so captureData must be present whenever the source has a
        // primary element.
        if (other.getPrimaryElement() != null) {
            Trigger elementStep = new Trigger(other.getPrimaryElement());
            elementStep.setData(captureData.getElement());
            elementStep.setAction(captureData.action);
            elementStep.setCapturePosition(captureData.getPosition());
            // Stored under 0L because elementId is not set in this constructor and stays 0, so
            // getPrimaryElement and toJson find this entry.
            elements.put(0L, elementStep);
        }
        InAppElement textWidget = findTextWidget();
        if (textWidget != null && copyMode != 1) {
            textWidget.setText(text);
        }
        if (copyMode == 1) {
            startPointSegmentId = other.startPointSegmentId;
            startPointRepresentative = other.startPointRepresentative;
        }
        stepType = other.getStepType();
        // Automation is carried over only when available on the source, which also requires
        // SessionConfig to be enabled; otherwise the copy keeps automation null.
        if (other.isAutomationAvailable()) {
            try {
                // The getters are serialized back into the key set that TapSettings is constructed
                // from here, with "enabled" forced to true.
                JSONObject automationJson = new JSONObject();
                automationJson.put("enabled", true);
                automationJson.put("delay", other.getAutomationDelay());
                automationJson.put("paused", other.isAutomationPaused());
                automationJson.put("tap_effect", other.isAutomationTapEffect());
                automation = new TapSettings(automationJson);
            } catch (Exception e) {
                Logger.log("" + e.getMessage());
            }
        }
        stepUuid = other.getStepUuid();
        nextStepId = other.getNextStepId();
    }

    /**
     * Order matters: the promotion id must be set before the canvas is parsed, because parseCanvas
     * and parseLegacyModel pass getPromotionId into each widget list, and components must be
     * parsed before the stepType fallback that reads hasTooltip.
     */
    public Step(JSONObject json, int formatVersion, String promotionId) {
        super(json);


        elements = new HashMap();
        JSONObject jElements = json.optJSONObject("elements");

        // Each key of "elements" must parse as a long; a key such as "abc" throws inside the try
        // and only that entry is skipped and logged.
        if (jElements != null && jElements.length() != 0) {
            Iterator iterator = jElements.keys();
            while (iterator.hasNext()) {
                String strId = (String) iterator.next();
                try {
                    long id = Long.valueOf(strId);
                    elements.put(
                            id,
                            new Trigger(jElements.getJSONObject(strId), strId));
                } catch (Exception e) {
                    Logger.log("Can't add element object from JSON - " + e.getMessage());
                }
            }
        }

        elementId = json.optLong("elementid");
        filterView = json.optString("filter_view");
        viewId = json.optString("view_id");
        groupId = json.optString("group_id");
        validation = json.optString("validation");
        isHighlight = json.optBoolean("is_highlight", false);
        filterId = json.optString("filter_id", null);
        stepType = json.optInt("stepType", -1);
        stepActions = json.optJSONArray("step_actions");
        actionData = json.optJSONObject("action_data");

        connectedCampaign = json.optString("connected_campaign", null);

        stepDisplayText = json.optString("stepDisplayText", null);
        connectedCls = json.optString("connectedCls", null);
        startPointSegmentId = json.optInt("startPointSegmentId", -1);
        startPointRepresentative = json.optString("startPointRepresentativeString", null);


        // If "text" is non-empty it supplies the display name, otherwise "segmentDisplayName"
        // does; for example {"text":"Tap here"} gives "Tap here" even when a segmentDisplayName
        // key is also present.
        String segmentDisplayStr;
        if (TextUtils.isEmpty(json.optString("text"))) {
            segmentDisplayStr = SEGMENT_DISPLAY_NAME;
        } else {
            segmentDisplayStr = "text";
        }
        segmentDisplayName = json.optString(segmentDisplayStr);

        JSONObject jAutomation = json.optJSONObject("automation");
        this.automation = jAutomation != null ? new TapSettings(jAutomation) : null;


        if (!TextUtils.isEmpty(promotionId)) {
            this.promotionId = promotionId;
        }

        // Versions 1 and above carry components and canvas directly; version 0 or lower goes
        // through the legacy conversion.
        if (formatVersion >= 1.0) {

            parseComponents(json);

            parseCanvas(json);
        } else {
            parseLegacyModel(json);
        }



        lockRotation = json.optString("lock_rotation");

        // A missing stepType (-1) is inferred only when triggers exist: 1 when a tooltip component
        // was found, else 0; with no triggers it stays -1.
        if (stepType == -1 && elements.size() > 0) {
            stepType = hasTooltip ? 1 : 0;
        }

        stepUuid = json.optInt("step_uuid");

        // Step type 5 branches on outcomes, so it reads next_step_map and leaves nextStepId null;
        // all other types read a single next_step_id.
        if (stepType == 5) {
            nextStepMap = new HashMap();

            parseNextStepMap(json);

        } else {
            nextStepId = json.optInt("next_step_id", -1);

            // -1 is the missing-value sentinel and is turned into null so toJson and callers can
            // test for absence.
            if (nextStepId == -1) {
                nextStepId = null;
            }
        }

        try {
            JSONObject animationOption = json.optJSONObject("animation");
            animation = (animationOption != null) ? new EventOptions(animationOption) : null;

        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }

    }

    /**
     * Walks components in list order, skips any that are not tooltip or promotion, and returns the
     * first "text" widget with non-empty text in the referenced canvas; null when none matches.
     */
    public final InAppElement findTextWidget() {
        for (Object o : getComponents()) {
            Component c = (Component) o;

            if ((c.getType() != Component.ComponentType.COMPONENT_TYPE_TOOLTIP && c.getType() != Component.ComponentType.COMPONENT_TYPE_PROMOTION)) {
                continue;
            }

            int canvasId = c.getCanvasId();
            StyledWidgetList l = (StyledWidgetList) getCanvas().get(canvasId);

            if (l == null) {
                continue;
            }

            List widgets = l.getWidgets();

            if (widgets == null) {
                continue;
            }

            for (InAppElement widget : (List<InAppElement>) widgets) {
                if (widget.getType().equals("text") && !TextUtils.isEmpty(widget.getText())) {
                    return widget;
                }
            }
        }

        return null;
    }

    /**
     * Keeps the Integer keys and wraps each value in a new StyledWidgetList built from the
     * original one.
     */
    public final HashMap copyCanvas(HashMap originalCanvas) {
        HashMap result = new HashMap();


        for (Object key : originalCanvas.entrySet()) {
            Object value = ((Map.Entry) key).getValue();
            result.put(
                    (Integer) ((Map.Entry) key).getKey(),
                    new StyledWidgetList(
                            (StyledWidgetList) value));
        }

        return result;
    }

    /**
     * Clears capture data and sets state straight to 0, bypassing the lock that setState applies
     * to states 2 and 3.
     */
    public void reset() {
        captureData = null;
        state = 0;
    }

    /**
     * States 2 and 3 are final: for example, after setState(2), a later setState(1) leaves state
     * at 2; only reset brings it back to 0.
     */
    public void setState(int state) {
        if (this.state != 2 && this.state != 3) {
            this.state = state;
        }

    }

    /**
     * Replaces canvas entirely, so any earlier entries are dropped even when "canvas" is missing
     * or empty.
     */
    public final void parseCanvas(JSONObject json) {
        canvas = new HashMap<Integer, StyledWidgetList>();
        JSONObject jCanvas = json.optJSONObject("canvas");

        if (jCanvas != null && jCanvas.length() != 0) {
            ArrayList<String> keyset = new ArrayList<>();
            Iterator<String> keys = jCanvas.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                if (key != null) {
                    keyset.add(key);
                }
            }

            // Keys are sorted with a numeric comparator before parsing, so lists are built in id
            // order such as 2 before 10.
            Collections.sort(keyset, ViewUtils.numericStringComparator());

            for (String key : keyset) {
                try {
                    StyledWidgetList list = new StyledWidgetList(jCanvas.getJSONObject(key), getPromotionId(), key);

                    // A key that is not an integer throws in Integer.valueOf after its list is
                    // built, and that entry is logged and skipped.
                    canvas.put(
                            Integer.valueOf(key),
                            list);
                } catch (Exception e) {
                    Logger.log("Can't add canvas object from JSON - " + e.getMessage());
                }
            }

        }
    }

    /**
     * Creates empty TapSettings when none exist, so enabling works on a step parsed without
     * "automation".
     */
    public void setAutomationEnabled(boolean enabled) {
        try {
            if (automation == null) {
                automation = new TapSettings(new JSONObject());
            }
            automation.setEnabled(enabled);
        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }
    }

    public JSONObject getActionData() {
        return actionData;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    /**
     * Calls clearTranslatableFields on every widget of every canvas entry, skipping entries whose
     * widget list is null.
     */
    public final void prepareCanvasWidgets(HashMap canvas) {


        for (Object key : canvas.entrySet()) {
            if (((StyledWidgetList) ((Map.Entry) key).getValue()).getWidgets() == null) {
                continue;
            }
            int i = 0;
            while (i < ((StyledWidgetList) ((Map.Entry) key).getValue()).getWidgets().size()) {
                InAppElement w = (InAppElement) ((StyledWidgetList) ((Map.Entry) key).getValue()).getWidgets().get(i);
                w.clearTranslatableFields();


                ++i;

            }
        }
    }

    /**
     * Replaces components and, as a side effect, sets hasTooltip when any parsed component is a
     * tooltip; an entry that fails to parse is logged and skipped.
     */
    public final void parseComponents(JSONObject json) {
        components = new ArrayList();
        JSONObject jComponents = json.optJSONObject("components");

        if (jComponents == null || jComponents.length() == 0) {
            return;
        }

        Iterator<String> keys = jComponents.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Component c = new Component(jComponents.getJSONObject(key));
                if (c.getType() == Component.ComponentType.COMPONENT_TYPE_TOOLTIP) {
                    hasTooltip = true;
                }


                components.add(c);
            } catch (Exception e) {
                Logger.log("Can't add component object from JSON - " + e.getMessage());
            }
        }
    }

    /**
     * Pausing is stored as the tap-handled flag and is ignored when no automation exists, unlike
     * setAutomationEnabled.
     */
    public void setAutomationPaused(boolean paused) {
        try {
            if (automation != null) {
                automation.setTapHandled(paused);
            }
        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }
    }

    public EventOptions getAnimation() {
        return animation;
    }

    /**
     * Values are read with optInt, so a missing, non-numeric or -1 value is stored as null; for
     * example {"a":7,"b":-1} maps "a" to 7 and "b" to null.
     */
    public final void parseNextStepMap(JSONObject json) {
        try {
            JSONObject outcome = json.optJSONObject("next_step_map");
            if (outcome != null) {
                if (nextStepMap == null) {
                    nextStepMap = new HashMap();
                }

                for (Iterator<String> iterator = outcome.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    int temp = outcome.optInt(key, -1);
                    nextStepMap.put(
                            key,
                            (temp != -1) ? temp : null
                    );

                }
            }
        } catch (Exception e) {
            Logger.log("failed tp parse Next Step Map " + e.getMessage());
        }
    }

    // Converts the older "style"/"widgets" layout into components and canvas entries.
    public final void parseLegacyModel(JSONObject json) {

        try {

            components = new ArrayList<>();
            canvas = new HashMap<Integer, StyledWidgetList>();

            JSONObject jStyle = json.optJSONObject("style");
            List<InAppElement> widgetsList = new ArrayList();
            JSONObject jWidgets = json.optJSONObject("widgets");

            if (jWidgets != null && jWidgets.length() != 0) {
                ArrayList<String> keyset = new ArrayList<>();
                Iterator<String> keys = jWidgets.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key != null) {
                        keyset.add(key);
                    }
                }

                // Widgets are sorted by numeric key so widgetsList holds them in id order, which
                // makes widgetsList.get(0) the lowest-keyed widget.
                Collections.sort(keyset, ViewUtils.numericStringComparator());

                for (String key : keyset) {
                    try {
                        JSONObject jWidget = jWidgets.getJSONObject(key);
                        InAppElement item = ItemFactory.createItem(jWidget, getPromotionId());
                        widgetsList.add(item);
                    } catch (Exception e) {
                        Logger.log("Can't add widget object from JSON - " + e.getMessage());
                    }
                }
            }

            StyledWidgetList shadeList = null;
            InAppElement firstWidget = widgetsList.isEmpty() ? null : widgetsList.get(0);


            // With an auto-close style, canvas 0 holds a shade component and the main promotion
            // moves to canvas 1; without it the promotion uses canvas 0.
            if (ViewStyleParser.parseViewStyle(jStyle).isAutoClose()) {
                long componentElementId = 0L;
                Component.ComponentType componentType = Component.ComponentType.COMPONENT_TYPE_BACKCOVER;
                JSONObject shadeStyle = new JSONObject();

                // A first widget of type "mask" turns the shade into a mask tied to elementId and
                // styled like that widget; otherwise it is a backcover with element id 0 and an
                // empty style.
                if (firstWidget != null && firstWidget.getType().equals("mask")) {
                    componentElementId = elementId;
                    componentType = Component.ComponentType.COMPONENT_TYPE_MASK;
                    shadeStyle = firstWidget.getStyle();
                }

                shadeList = new StyledWidgetList(shadeStyle, null, 0);
                Component shade = new Component(componentElementId, componentType, 0, false);
                components.add(shade);

                canvas.put(0, shadeList);

            }

            Component main = new Component(
                    elementId,
                    Component.ComponentType.COMPONENT_TYPE_PROMOTION,
                    (shadeList == null) ? 0 : 1,
                    false);

            // The main list keeps all widgets, including a leading mask widget.
            StyledWidgetList mainList = new StyledWidgetList(jStyle, widgetsList, 0);

            components.add(main);
            canvas.put((shadeList == null) ? 0 : 1, mainList);

            backcoverCta = json.optString("backcover_cta");

        } catch (Exception e) {
            Logger.log("Parse to new model failed with exception: " + e.getMessage());
        }
    }

    public int getAutomationDelay() {
        return automation != null ? automation.getDelay() : 0;
    }

    public String getBackcoverCta() {
        return backcoverCta;
    }

    public int getStepType() {
        return stepType;
    }

    public boolean isAutomationAvailable() {
        // Needs automation present, enabled, and SessionConfig enabled; the paused and tap-effect
        // checks return false whenever this is false.
        return automation != null && automation.isEnabled() && SessionConfig.isEnabled();
    }

    public boolean isAutomationPaused() {
        if (!isAutomationAvailable()) {
            return false;
        }
        return automation != null && automation.isTapHandled();
    }

    public boolean isAutomationTapEffect() {
        if (!isAutomationAvailable()) {
            return false;
        }
        return automation != null && automation.isTapEffect();
    }

    public HashMap getCanvas() {
        return canvas;
    }

    public String getConnectedCampaign() {
        return connectedCampaign;
    }

    /**
     * Resolves once and caches; if resolveLink returns null, the next call tries again.
     */
    public CampaignLinkResolver.ResolvedTarget getPlacement() {
        if (placement == null && connectedCampaign != null) {
            placement = CampaignLinkResolver.resolveLink(connectedCampaign);
        }
        return placement;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Starts from the Promotion JSON and overwrites or adds step keys; any exception stops
            // the remaining keys but still returns what was built.
            json = super.toJson();

            if (!TextUtils.isEmpty(viewId)) {
                json.put("view_id", Integer.valueOf(viewId));
            }

            if (elements != null) {
                Trigger elementStep = (Trigger) elements.get(elementId);
                if (elementStep != null) {
                    json.put("elementid", elementStep.getId());
                }
            }

            json.put("type", 0);
            json.put("showEdit", false);

            // Size comes from canvas entries whose style has both width and height; when several
            // qualify, the one visited last in map iteration wins.
            if (this.canvas != null &&  this.canvas.entrySet().iterator().hasNext()) {

                StyledWidgetList widgetListWithSize = null;
                for (Object o : canvas.entrySet()) {
                    StyledWidgetList candidate = (StyledWidgetList) ((Map.Entry) o).getValue();
                    if (candidate.getStyle() != null && !TextUtils.isEmpty(candidate.getStyle().optString("width")) && !TextUtils.isEmpty(candidate.getStyle().optString("height"))) {
                        widgetListWithSize = candidate;
                    }
                }

                if (widgetListWithSize != null) {
                    json.put("width", widgetListWithSize.getStyle().optString("width"));
                    json.put("height", widgetListWithSize.getStyle().optString("height"));
                }
            }

            json.put("promotion_id", 0);
            json.put("stepType", stepType);

            json.put("is_highlight", isHighlight);

            if (filterView != null) {
                json.put("filter_view", filterView);
            }

            if (filterId != null) {
                json.put("filter_id", filterId);
            }

            if (segmentDisplayName != null) {
                json.put(SEGMENT_DISPLAY_NAME, segmentDisplayName);
            }
            if (elements != null) {
                // Only the primary trigger is written, keyed by its own id, so other entries in
                // elements are not serialized.
                Trigger elementStep = (Trigger) elements.get(elementId);

                if (elementStep != null) {
                    JSONObject elementsJson = new JSONObject();
                    elementsJson.put(elementStep.getId(), elementStep.toJson());
                    json.put("elements", elementsJson);
                }
            }

            if (stepActions != null) {
                json.put("step_actions", stepActions);
            }

            if (actionData != null) {
                json.put("action_data", actionData);
            }

            if (components != null) {
                if (!components.isEmpty()) {
                    JSONObject object = new JSONObject();

                    // Components are keyed by list position, "0", "1" and so on, not by any id
                    // they held when parsed.
                    for (int j = 0; j < components.size(); ++j) {
                        Component comp = (Component) components.get(j);
                        object.put(
                                String.valueOf(j),
                                comp.toJson()
                        );
                    }

                    json.put("components", object);

                }

            }

            if (canvas != null) {
                JSONObject object = new JSONObject();

                for (Object o : canvas.entrySet()) {
                    StyledWidgetList list = (StyledWidgetList) ((Map.Entry) o).getValue();
                    object.put(String.valueOf(((Map.Entry) o).getKey()), list.toJson());
                }

                json.put("canvas", object);
            }

            if (captureData != null) {
                json.put("capture_data", captureData.toJson());
            }
            if (automation != null) {
                json.put("automation", automation.toJson());
            }
            // stepUuid is always written; next_step_id takes precedence, and next_step_map is
            // written only when nextStepId is null.
            json.put("step_uuid", stepUuid);

            if (nextStepId != null) {
                json.put("next_step_id", nextStepId);
            } else if (nextStepMap != null) {

                JSONObject nextStepMapJson = new JSONObject();
                for (Object o : nextStepMap.entrySet()) {
                    nextStepMapJson.put((String) ((Map.Entry) o).getKey(), ((Map.Entry) o).getValue());
                }

                json.put("next_step_map", nextStepMapJson);

            }


            if (connectedCampaign != null) {
                json.put("connected_campaign", connectedCampaign);
            }

            if (stepDisplayText != null) {
                json.put("stepDisplayText", stepDisplayText);
            }

            if (connectedCls != null) {
                json.put("connectedCls", connectedCls);
            }

            // The -1 sentinel is left out so a reparse restores it as the default.
            if (startPointSegmentId > -1) {
                json.put("startPointSegmentId", startPointSegmentId);
            }
            if (startPointRepresentative != null) {
                json.put("startPointRepresentativeString", startPointRepresentative);
            }
        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }

        return json;
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * True only for a non-null id of 0 or more.
     */
    public boolean hasStartPoint() {
        return startPointSegmentId != null && startPointSegmentId > -1;
    }

    public boolean isStepTypeFour() {
        return stepType == 4;
    }

    public boolean isStepTypeZeroOrOne() {
        return (stepType == 0 || stepType == 1);
    }

    public boolean isStepTypeSix() {
        return stepType == 6;
    }

    public boolean isStepTypeTwo() {
        return stepType == 2;
    }

    public boolean isStepTypeFive() {
        return stepType == 5;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public boolean isTooltipStep() {
        return hasTooltip;
    }

    public boolean isStepTypeThree() {
        return stepType == 3;
    }

    /**
     * Exact comparison with the stored lock_rotation string, which parsing defaults to "" when
     * absent.
     */
    public boolean isLandscape() {
        return lockRotation.equals("LANDSCAPE");
    }

    public boolean isPortrait() {
        return lockRotation.equals("PORTRAIT");
    }

    public boolean isEdited() {
        return state != 0;
    }

    /**
     * Returns the trigger stored under elementId, or null when elements is empty or holds no such
     * key.
     */
    public Trigger getPrimaryElement() {
        return !this.elements.isEmpty() ? (Trigger) this.elements.get(this.elementId) : null;
    }

    public String getFilterId() {
        return filterId;
    }

    public String getFilterView() {
        return filterView;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getState() {
        return state;
    }

    public Integer getStepUuid() {
        return stepUuid;
    }

    public Integer getNextStepId() {
        return nextStepId;
    }

    public HashMap getNextStepMap() {
        return nextStepMap;
    }

    public String getValidation() {
        return validation;
    }

    public List getComponents() {
        return components;
    }

    /**
     * Takes the first visible promotion or tooltip component and returns its canvas style; null
     * when no component qualifies or its canvas entry is missing.
     */
    public JSONObject getPromotionContent() {
        int canvasId = -1;

        for (Object o : components) {
            Component c = (Component) o;
            if ((c.getType() == Component.ComponentType.COMPONENT_TYPE_PROMOTION || c.getType() == Component.ComponentType.COMPONENT_TYPE_TOOLTIP) && c.isVisible()) {
                canvasId = c.getCanvasId();
                break;
            }
        }

        StyledWidgetList s = (StyledWidgetList) canvas.get(canvasId);
        if (canvasId == -1 || s == null) {
            return null;
        } else {
            return s.getStyle();
        }
    }

    /**
     * Unlike getPromotionContent, visibility is not checked; returns the widget list of the first
     * promotion or tooltip component whose canvas entry exists.
     */
    public List getPromotionWidgets() {
        for (Object o : components) {
            Component c = (Component) o;
            StyledWidgetList l = (StyledWidgetList) canvas.get(c.getCanvasId());

            if (l == null) {
                continue;
            }

            if (c.getType() == Component.ComponentType.COMPONENT_TYPE_PROMOTION || c.getType() == Component.ComponentType.COMPONENT_TYPE_TOOLTIP) {
                return l.getWidgets();
            }
        }

        return null;
    }

    public JSONArray getStepActions() {
        return stepActions;
    }

    public String getSegmentDisplayName() {
        return segmentDisplayName;
    }

    /**
     * Prefers a non-empty segment display name, then the first non-empty text widget found the
     * same way as findTextWidget, and returns "" when neither exists or an exception is logged.
     */
    public String getStepText() {

        try {

            if (!TextUtils.isEmpty(getSegmentDisplayName())) {
                return getSegmentDisplayName();
            }

            List components = getComponents();
            for (Object o : components) {
                Component c = (Component) o;

                if ((c.getType() != Component.ComponentType.COMPONENT_TYPE_TOOLTIP && c.getType() != Component.ComponentType.COMPONENT_TYPE_PROMOTION)) {
                    continue;
                }

                int canvasId = c.getCanvasId();
                StyledWidgetList l = (StyledWidgetList) getCanvas().get(canvasId);

                if (l == null) {
                    continue;
                }

                List widgets = l.getWidgets();

                if (widgets == null) {
                    continue;
                }


                for (InAppElement widget : (List<InAppElement>) widgets) {
                    if (widget.getType().equals("text") && !TextUtils.isEmpty(widget.getText())) {
                        return widget.getText();
                    }
                }

            }

        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }

        return "";
    }
}
