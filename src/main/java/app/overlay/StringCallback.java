/*
 * Receives a single String result through its one method, onResult.
 */
package app.overlay;

public interface StringCallback {
    void onResult(String result);
}
