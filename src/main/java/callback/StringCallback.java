/*
 * Callback that receives a single String result through onResult.
 */
package callback;

public interface StringCallback {
    public void onResult(final String result);
}
