package app.overlay;

public interface PromotionListener {
}
