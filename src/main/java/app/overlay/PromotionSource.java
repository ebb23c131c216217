package app.overlay;

/** A source of promotions; EmptyPromotionSource is the one with none. */
public interface PromotionSource {
}
