/*
 * Single-method callback invoked with no arguments when an operation completes.
 */
package app.overlay;

public interface Callback {
    void onComplete();
}
