/*
 * Single-method callback with no arguments and no result, used to report a dismissal to whoever
 * registered it.
 */
package app.overlay;

public interface DismissListener {
    void onDismiss();
}
