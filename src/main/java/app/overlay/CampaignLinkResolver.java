/*
 * Turns a step's campaign link into a ResolvedTarget by taking the text after the last
 * "promotion/" as the id and looking that id up in CampaignRepository2, whose answer only supplies
 * the display name.
 */
package app.overlay;

import app.model.Promotion;

/**
 * Resolves the campaign a walk-thru step links to ("connected_campaign", a link such as
 * abbi://promotion/&lt;id&gt;): the linked campaign's id and, when power mode has it listed, its name.
 */
public abstract class CampaignLinkResolver {

    /** The linked campaign: its id as value, its name (or its id) as text. */
    public static class ResolvedTarget {
        private final String text;
        private final String value;

        public ResolvedTarget(String text, String value) {
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }
    }

    public static ResolvedTarget resolveLink(String link) {
        if (link == null) {
            return null;
        }
        String[] parts = link.split("promotion/");
        String id = parts[parts.length - 1];
        Promotion campaign = CampaignRepository2.getInstance().findCampaign(id);
        // Falls back to the id as text when the campaign is unknown or has no name, so the value
        // is always the id.
        return new ResolvedTarget(campaign != null && campaign.getName() != null ? campaign.getName() : id, id);
    }
}
