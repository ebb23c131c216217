/*
 * Holds one style object, an integer variant and an ordered list of widgets. The list is built
 * from JSON by sorting the widget keys and creating each item through ItemFactory, copied from
 * another list by cloning each InAppElement, or wrapped around an existing list. toJson writes the
 * style and the widgets back, keyed by position.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class StyledWidgetList {
    public JSONObject style;
    public int variant;
    public List widgets;

    /**
     * The style object is shared with the source, while each widget is cloned, so changing a
     * widget in the copy leaves the source unchanged. A null widget list in the source yields an
     * empty list.
     */
    public StyledWidgetList(StyledWidgetList styledWidgetList) {

        this.style = styledWidgetList.getStyle();
        this.variant = styledWidgetList.variant;
        this.widgets = new ArrayList();

        if (styledWidgetList.getWidgets() != null) {
            for (int i = 0; i < styledWidgetList.getWidgets().size(); i++) {
                // Every element must be an InAppElement or this cast throws ClassCastException.
                InAppElement element = (InAppElement) styledWidgetList.getWidgets().get(i);
                InAppElement clone=new InAppElement(element);
                this.widgets.add(clone);
            }
        }
    }

    public JSONObject getStyle() {
        return style;
    }

    public List getWidgets() {
        return widgets;
    }

    /**
     * A non-numeric var makes Integer.parseInt throw NumberFormatException; style is null when
     * absent.
     */
    public StyledWidgetList(JSONObject inputDataObject, String type, String var) {
        this.variant = Integer.parseInt(var);
        this.style = inputDataObject.optJSONObject("style");

        this.widgets = new ArrayList();
        JSONObject widgetsOb = inputDataObject.optJSONObject("widgets");

        if (widgetsOb == null || widgetsOb.length() == 0) return;

        final ArrayList<String> keysArray = new ArrayList<>();
        Iterator<String> keys = widgetsOb.keys();
        while (keys.hasNext()) {
            String widgetKey = keys.next();
            if (widgetKey != null) {
                keysArray.add(widgetKey);
            }
        }

        // Keys are put in order before building so the list order does not depend on the JSON
        // object's key order.
        Collections.sort(keysArray, ViewUtils.numericStringComparator());
        for (String key : keysArray) {
            try {
                JSONObject singleWidget = widgetsOb.getJSONObject(key);
                this.widgets.add(ItemFactory.createItem(singleWidget, type));
            } catch (Exception ex) {
                Logger.warn("Can't add widget object from JSON - " + ex.getMessage());
            }
        }
    }

    /**
     * Widgets are keyed "0", "1" and so on by list position, so original keys are renumbered, and
     * variant is not written.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("style", this.style);
            if (this.widgets != null) {
                JSONObject widgetsJsonObject = new JSONObject();
                for (int i = 0; i < this.widgets.size(); i++) {
                    widgetsJsonObject.put(String.valueOf(i), ((InAppElement) this.widgets.get(i)).toJson());
                }
                jsonObject.put("widgets", widgetsJsonObject);
            }
        } catch (Exception ex) {
            Logger.warn("Exception: " + ex.getMessage());
        }

        return jsonObject;
    }

    /**
     * Keeps the given list itself rather than a copy, so changes made through either reference are
     * seen by both.
     */
    public StyledWidgetList(JSONObject style, List widgetItems , int variant){
        this.style = style;
        this.widgets = widgetItems;
        this.variant = variant;
    }
}
