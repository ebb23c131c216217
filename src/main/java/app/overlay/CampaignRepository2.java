/*
 * Holds process-wide campaign data in one instance, created on the first getInstance call. The
 * setters replace each list by reference, so callers share the list objects they pass in.
 * Campaigns are found and replaced by promotion id, and attribute nodes are found by their id.
 */
package app.overlay;

import app.model.Promotion;

import java.util.ArrayList;
import java.util.List;

public class CampaignRepository2 {
    public static CampaignRepository2 instance;
    /**
     * Null until setCampaigns is called; the find and update methods then return without effect.
     */
    public ArrayList campaigns;
    public List attributeNodes;
    public List pendingCampaigns;
    public List archivedCampaigns;
    /**
     * Unlike the other lists, this one starts empty rather than null.
     */
    public ArrayList extraNodes = new ArrayList();

    public static CampaignRepository2 getInstance() {
        if (instance == null) {
            instance = new CampaignRepository2();
        }
        return instance;
    }

    public void setCampaigns(ArrayList campaigns) {
        this.campaigns = campaigns;
    }

    public void setPendingCampaigns(List campaigns) {
        this.pendingCampaigns = campaigns;
    }

    public List getPendingCampaigns() {
        return pendingCampaigns;
    }

    public void setArchivedCampaigns(List archivedCampaigns) {
        this.archivedCampaigns = archivedCampaigns;
    }

    public ArrayList getCampaigns() {
        return campaigns;
    }

    public List getArchivedCampaigns() {
        return archivedCampaigns;
    }

    public List getAttributeNodes() {
        return attributeNodes;
    }

    public void setAttributeNodes(List nodes) {
        attributeNodes = nodes;
    }

    public ArrayList getExtraNodes() {
        return extraNodes;
    }

    public void setExtraNodes(ArrayList extraNodes) {
        this.extraNodes = extraNodes;
    }

    /**
     * Returns the first stored promotion whose id equals campaignId; a null campaignId matches
     * nothing.
     */
    public Promotion findCampaign(String campaignId) {
        if (campaigns == null) {
            return null;
        }
        for (Promotion promotion : (ArrayList<Promotion>) campaigns) {
            if (promotion.getPromotionId().equals(campaignId)) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Replaces the first stored promotion with the same id in place; if none matches, the list is
     * left unchanged and nothing is added.
     */
    public void updateCampaign(Promotion campaign) {
        if (campaigns == null) {
            return;
        }
        for (int i = 0; i < campaigns.size(); i++) {
            if (((Promotion) campaigns.get(i)).getPromotionId().equals(campaign.getPromotionId())) {
                campaigns.set(i, campaign);
                break;
            }
        }
    }

    /**
     * Entries that are null or have a null id are skipped; the first id equal to name wins.
     */
    public ProfileWrapper findAttributeNode(String name) {
        if (name == null) {
            return null;
        }
        if (attributeNodes != null) {
            for (int i = 0; i < attributeNodes.size(); i++) {
                ProfileWrapper attr = (ProfileWrapper) attributeNodes.get(i);
                if (attr == null || attr.getId() == null) {
                    continue;
                }
                if (attr.getId().equals(name)) {
                    return (ProfileWrapper) attributeNodes.get(i);
                }
            }
        }
        return null;
    }
}
