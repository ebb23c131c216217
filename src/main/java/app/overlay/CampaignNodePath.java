/*
 * Stores a path as a list of CampaignPathNode objects and a list of integer indices, read from and
 * written to JSON under the keys "nodes" and "indexPath". equals compares only the node lists,
 * element by element, and ignores indexPath. The strict flag lets nodes with equal indices match
 * without a full comparison. toPathString renders the indices as a slash path.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A path made of CampaignPathNode nodes plus an integer index path. Its depth comes from the index path
 * only.
 */
public class CampaignNodePath {

    /**
     * Only the receiver's flag is read by equals, so a.equals(b) and b.equals(a) can differ when
     * only one is strict.
     */
    public boolean strict;
    public List nodes = new ArrayList();
    public List indexPath;

    /**
     * Stores both lists as given, replacing the empty list that nodes starts with.
     */
    public CampaignNodePath(List nodes, List indexPath) {
        this.nodes = nodes;
        this.indexPath = indexPath;
    }

    /**
     * Non-object entries in "nodes" are skipped, while non-numeric entries in "indexPath" become 0
     * through optInt. A missing key leaves that list empty, and an exception is logged with
     * whatever was parsed so far kept.
     */
    public CampaignNodePath(JSONObject data) {
        indexPath = new ArrayList();
        try {
            JSONArray nodeData = data.optJSONArray("nodes");
            if (nodeData != null) {
                for (int i = 0; i < nodeData.length(); i++) {
                    JSONObject itemData = nodeData.optJSONObject(i);
                    if (itemData != null) {
                        nodes.add(new CampaignPathNode(itemData));
                    }
                }
            }
            JSONArray indexData = data.optJSONArray("indexPath");
            if (indexData != null) {
                for (int i = 0; i < indexData.length(); i++) {
                    int value = indexData.optInt(i);
                    indexPath.add(value);
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public List getIndexPath() {
        return indexPath;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    @Override
    public boolean equals(Object obj) {
        // Lists of different sizes never match, and the index paths are not compared at all.
        if (!(obj instanceof CampaignNodePath)) {
            return false;
        }
        List nodes = ((CampaignNodePath) obj).getNodes();
        if (nodes.size() != getNodes().size()) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            // in strict mode, nodes at the same index match without a full comparison
            if (!strict || ((CampaignPathNode) this.nodes.get(i)).getIndex() != ((CampaignPathNode) nodes.get(i)).getIndex()) {
                if (!((CampaignPathNode) nodes.get(i)).equals(this.nodes.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public List getNodes() {
        return nodes;
    }

    public int getDepth() {
        return indexPath.size();
    }

    /**
     * Empty lists are left out; reading the result back through the JSON constructor yields empty
     * lists again.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            if (!nodes.isEmpty()) {
                JSONArray temp = new JSONArray();
                for (Object n : nodes) {
                    temp.put(((CampaignPathNode) n).toJson());
                }
                data.put("nodes", temp);
            }
            if (!indexPath.isEmpty()) {
                JSONArray temp = new JSONArray();
                for (Object i : indexPath) {
                    temp.put(i);
                }
                data.put("indexPath", temp);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return data;
    }

    /**
     * An index path of [0, 3, 1] gives "/0/3/1"; an empty path gives an empty string.
     */
    public String toPathString() {
        StringBuilder builder = new StringBuilder();
        for (Object i : indexPath) {
            builder.append(String.format("/%d", (Integer) i));
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
