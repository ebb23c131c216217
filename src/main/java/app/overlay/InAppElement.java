/*
 * Holds the data for one element of an in-app message and converts it to and from JSON. The JSON
 * constructor reads each field with org.json's opt getters, so missing text keys become empty
 * strings, a missing cta_id becomes 0 and missing objects become null. toJson writes most of those
 * fields back, re-encoding the rich text as base64. The copy constructor copies values through the
 * getters. JSON objects are shared by reference between the original and the copy, so changing
 * style, richText or translatableFields through one is visible through the other.
 */
package app.overlay;

import org.json.JSONObject;

public class InAppElement {
    public JSONObject style;
    public String type;
    public String uuid;
    public String elementId;
    public String text;
    public String url;
    public String redirectDismissRegex;
    public String cta;
    public String uri;
    public JSONObject richText;
    public long ctaId;
    /**
     * Starts as an empty string so a message id is never null unless one is passed in or set
     * explicitly.
     */
    public String messageId = "";

    public JSONObject translatableFields;

    /**
     * Does not set uuid, which is left null on the copy.
     */
    public InAppElement(InAppElement el)
    {
        this.style = el.getStyle();
        this.type = el.getType();
        this.elementId = el.getElementId();
        this.text = el.getText();
        this.url = el.getUrl();
        this.uri = el.getUri();
        this.redirectDismissRegex = el.getRedirectDismissRegex();
        this.cta = el.getCta();
        this.richText = el.getRichText();
        this.ctaId = el.getCtaId();
        this.messageId = el.getMessageId();
        this.translatableFields = el.getTranslatableFields();
    }

    public InAppElement(JSONObject element, String messageId)
    {
        this.style = element.optJSONObject("style");
        this.type = element.optString("type");
        this.elementId = element.optString("elementid");
        this.text = element.optString("text");
        this.url = element.optString("url");
        this.uri = element.optString("uri");
        this.redirectDismissRegex = element.optString("redirect_dismiss_regex");
        this.cta = element.optString("cta");
        this.ctaId = element.optLong("cta_id");
        // The richtext value is a base64 string that ViewUtils.decodeBase64Json turns into a
        // JSONObject; an absent key passes an empty string to it.
        this.richText = ViewUtils.decodeBase64Json(element.optString("richtext"));
        this.uuid = element.optString("uuid");
        this.translatableFields = element.optJSONObject("translatableFields");
        this.messageId = messageId;
    }

    /**
     * After this, toJson leaves out the translatableFields key, because org.json's put removes a
     * key when the value is null.
     */
    public void clearTranslatableFields() {
        this.translatableFields = null;
    }

    public String getCta() {
        return cta;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCtaId() {
        return ctaId;
    }

    public String getRedirectDismissRegex() {
        return redirectDismissRegex;
    }

    public String getElementId() { return this.elementId; }

    public String getMessageId() { return messageId; }

    public JSONObject getRichText() {return this.richText; }

    public JSONObject getStyle() { return this.style; }

    public String getText() {
        return this.text;
    }

    public JSONObject getTranslatableFields() { return this.translatableFields; }

    public String getType() {
        return this.type;
    }

    public String getUuid() { return this.uuid; }

    public String getUri() { return this.uri; }

    public String getUrl() { return this.url; }

    /**
     * Null style, string or translatableFields values drop their keys rather than being written as
     * nulls. uuid and messageId are not written. On an exception the partly filled object is still
     * returned after logging.
     */
    public JSONObject toJson() {
        JSONObject jsonElement = new JSONObject();
        try {
            jsonElement.put("style", this.style);
            jsonElement.put("type", this.type);
            jsonElement.put("elementid", this.elementId);
            jsonElement.put("text", this.text);
            jsonElement.put("url", this.url);
            jsonElement.put("uri", this.uri);
            jsonElement.put("redirect_dismiss_regex", this.redirectDismissRegex);
            jsonElement.put("cta", this.cta);
            jsonElement.put("cta_id", this.ctaId);
            if(richText != null) {
                // Rich text is written under the key rtf, base64 encoded, and only when it is
                // present.
                jsonElement.put("rtf", ViewUtils.base64Encode(this.richText.toString()));
            }
            jsonElement.put("translatableFields",translatableFields);
        } catch(Exception ex)
        {
            Logger.error("Exception: " + ex.getMessage());
        }
        return jsonElement;
    }
}
