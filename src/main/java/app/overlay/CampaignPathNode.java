/*
 * Holds one step of a path as an id, class name and index, and converts it to and from JSON. Nodes
 * compare by index and class name only, so two nodes with different ids can be equal.
 */
package app.overlay;

import org.json.JSONObject;

public class CampaignPathNode {

    public static String ID_KEY = "id";
    public static String CLASS_NAME_KEY = "classsName";
    public static String INDEX_KEY = "index";

    public int id;
    public String className;
    public int index;

    public CampaignPathNode(int id, String className, int index) {
        this.id = id;
        this.className = className;
        this.index = index;
    }

    public String getClassName() {
        return className;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ID_KEY, this.id);
            if(this.className != null)
             json.put(CLASS_NAME_KEY, this.className);
            json.put(INDEX_KEY, this.index);

        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CampaignPathNode))
            return false;
        try {
            CampaignPathNode node = (CampaignPathNode) obj;
            // A node whose class name is null never equals anything. After a round trip through
            // toJson, which omits a null name, the JSON constructor reads it back as an empty
            // string, and that empty string does take part in comparison.
            return getIndex() == node.getIndex() && getClassName() != null && getClassName().equals(node.getClassName());
        } catch (Exception e) {
            Logger.i(e.getMessage());
            return false;
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public CampaignPathNode(JSONObject obj) {
        try {
            // A missing id or index becomes -1.
            this.id = obj.optInt(ID_KEY, -1);
            this.className = obj.optString(CLASS_NAME_KEY);
            this.index = obj.optInt(INDEX_KEY, -1);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

}
