/*
 * Pairs a ContentData payload with ScreenRules display flags, plus an id, a name and a
 * modification timestamp. It can be built empty, from parts, as a copy or from JSON, and toJson
 * writes it back. The payload travels as a JSON string under "data" in both directions.
 */
package app.overlay;

import android.text.TextUtils;

import org.json.JSONObject;

public class FlowItem {

    public ContentData data;
    public ScreenRules feFlags;

    public String id;
    public String name;

    public long modificationTs;

    public FlowItem(ContentData data, ScreenRules feFlags){
        this.data = data;
        this.feFlags = feFlags;
    }

    public ContentData getData() {
        return data;
    }

    public void setData(ContentData data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only empty fields are filled. optString yields "" for a missing key, so they end up ""
     * rather than null.
     */
    public void fillMissing(JSONObject event){
        if(TextUtils.isEmpty(id)) {
            id = event.optString("id");
        }

        if(TextUtils.isEmpty(name)) {
            name = event.optString("name");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ScreenRules getFeFlags() {
        return feFlags;
    }

    public long getModificationTs() {
        return modificationTs;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);

            if(data != null && data.toJson() != null) {
                // Written as a string, matching the JSON constructor, which parses the "data"
                // string.
                json.put("data", data.toJson().toString());
            }

            if(feFlags != null){
                json.put("fe_flags", feFlags.toJson());
            }
        }
        catch (Exception ignore){}

        return json;
    }

    public FlowItem(FlowItem flowItem) {
        // modificationTs is not copied and stays 0 in the copy.
        this.data = new ContentData(flowItem.getData());
        this.name = flowItem.getName();
        this.id = flowItem.getId();
        this.feFlags = flowItem.getFeFlags() != null ? new ScreenRules(flowItem.getFeFlags()) : null;
    }

    public FlowItem(JSONObject flowItemJson){
        try {
            String encData = flowItemJson.optString("data");
            JSONObject feFlags = flowItemJson.optJSONObject("fe_flags");
            name = flowItemJson.optString("name");
            id = flowItemJson.optString("id");
            // A missing timestamp defaults to 0.
            modificationTs = flowItemJson.optLong("modification_ts", 0);

            // An empty "data" gives null data. A malformed string throws and is caught below,
            // which keeps name, id and timestamp but leaves data and flags null.
            data = TextUtils.isEmpty(encData) ? null : new ContentData(new JSONObject(encData));
            this.feFlags = feFlags != null ? new ScreenRules(feFlags) : null;

            // impose display flags on underlying element
            if(data != null && this.feFlags != null && this.feFlags.getWebRule() != null){
                data.setWebElemListener(this.feFlags.getWebRule());
            }

        } catch (Exception e){
            Logger.i(e.getMessage());
        }
    }

    public FlowItem() {}
}
