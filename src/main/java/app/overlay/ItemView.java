package app.overlay;

public interface ItemView {
}
