package app.overlay;

public interface PromotionSource {
}
