package app.overlay;

/** What a Step resolves its items to. */
public interface Condition {
}
