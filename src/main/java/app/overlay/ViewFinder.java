package app.overlay;

public class ViewFinder {
}
