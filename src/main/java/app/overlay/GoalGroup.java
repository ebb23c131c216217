/*
 * Represents a group element whose child widgets are parsed from a JSON object and can be written
 * back with toJson. The constructor builds children through ItemFactory.createItem in the order
 * produced by sorting the JSON keys. toJson adds the serialized children, keyed by list position,
 * to the fields written by the parent class.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GoalGroup extends InAppElement {

    public String groupType;
    public List widgets;

    public String getGroupType() { return groupType; }
    public List getWidgets() { return widgets; }

    @Override
    public JSONObject toJson(){

        JSONObject result = super.toJson();
        try {

            if (widgets != null) {

                JSONObject widgetObjects = new JSONObject();

                // Keys become list positions, so children read from keys "2" and "10" are written
                // as "0" and "1" in their sorted order.
                for (int i = 0; i < widgets.size(); i++) {
                    widgetObjects.put(String.valueOf(i), ((InAppElement) widgets.get(i)).toJson());
                }

                result.put("widgets", widgetObjects);
            }

            result.put("groupType", groupType);
        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }

        return result;
    }

    public GoalGroup(JSONObject jsonObject, String messageId) {

        super(jsonObject, messageId);

        groupType = jsonObject.optString("groupType");
        JSONObject subWidgets = jsonObject.optJSONObject("widgets");

        // widgets stays null when the key is missing or empty, and toJson then leaves it out.
        if (subWidgets != null && subWidgets.length() != 0) {

            widgets = new ArrayList<>();

            ArrayList keys = new ArrayList();
            Iterator iterator = subWidgets.keys();
            while (iterator.hasNext()) {
                String elemKey = (String) iterator.next();
                if (elemKey != null) {
                    keys.add(elemKey);
                }
            }

            // JSON key iteration order is not fixed, so sorting with this comparator gives a
            // stable child order.
            Collections.sort(keys, ViewUtils.numericStringComparator());
            Iterator keysIterator = keys.iterator();

            while (keysIterator.hasNext()){

                String widgetKey = (String) keysIterator.next();
                try {
                    widgets.add(ItemFactory.createItem(subWidgets.getJSONObject(widgetKey), messageId));
                } catch (Exception e){
                    Logger.i("Can't add widget object from JSON - " + e.getMessage());
                }
            }
        }
    }
}
