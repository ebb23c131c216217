package app.overlay;

public class CampaignLabel {
}
