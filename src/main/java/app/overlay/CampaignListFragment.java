package app.overlay;

public class CampaignListFragment {
}
