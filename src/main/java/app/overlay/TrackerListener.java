package app.overlay;

public interface TrackerListener {
}
