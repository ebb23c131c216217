package app.overlay;

public class ViewTransitions {
}
