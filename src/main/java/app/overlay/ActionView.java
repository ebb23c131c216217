package app.overlay;

public class ActionView {
}
