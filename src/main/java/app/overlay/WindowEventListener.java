package app.overlay;

public interface WindowEventListener {
}
