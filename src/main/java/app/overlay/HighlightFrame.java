package app.overlay;

public class HighlightFrame {
}
