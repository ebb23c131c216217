/*
 * Implements s_2 with no members of its own; ConnectedNodesTask accepts an instance but does not
 * keep it.
 */
package wearable;

public final class ConnectedNodesApi implements com.google.android.gms.wearable.s_2 {
}
