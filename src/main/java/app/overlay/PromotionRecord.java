package app.overlay;

public class PromotionRecord {
}
