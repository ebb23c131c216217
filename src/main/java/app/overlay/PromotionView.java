package app.overlay;

public class PromotionView {
}
