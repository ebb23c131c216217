/*
 * Wraps a capability-changed listener together with a string key so the pair can act as a lookup
 * key. Two wrappers are equal only when both the listener and the key are equal, and change events
 * pass straight through to the wrapped listener.
 */
package wearable;

final class CapabilityListenerKey implements com.google.android.gms.wearable.CapabilityClient.OnCapabilityChangedListener {

    final com.google.android.gms.wearable.CapabilityClient.OnCapabilityChangedListener listener;
    final String key;

    CapabilityListenerKey(com.google.android.gms.wearable.CapabilityClient.OnCapabilityChangedListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        CapabilityListenerKey that = (CapabilityListenerKey) obj;

        // Both fields must be non-null, because a null listener or key makes equals and hashCode
        // throw a NullPointerException.
        if (!this.listener.equals(that.listener)) return false;
        return this.key.equals(that.key);
    }

    @Override
    public final int hashCode() {
        return 31 * listener.hashCode() + key.hashCode();
    }

    @Override
    public final void onCapabilityChanged(com.google.android.gms.wearable.CapabilityInfo capabilityInfo) {
        this.listener.onCapabilityChanged(capabilityInfo);
    }
}
