package app.overlay;

public class ConfigChangeReceiver {
}
