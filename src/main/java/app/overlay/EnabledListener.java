/*
 * Receives a boolean enabled state through its one method, setIsEnabled.
 */
package app.overlay;

public interface EnabledListener {
    void setIsEnabled(boolean isEnabled);
}
