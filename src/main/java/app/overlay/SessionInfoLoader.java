package app.overlay;

public class SessionInfoLoader {
}
