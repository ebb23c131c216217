/*
 * View model base that adds a network check to ClickGuardViewModel using the ConnectivityManager
 * passed in. hasNetwork counts as connected only when there is an active network whose
 * capabilities report at least 320 kbps downstream.
 */
package com.galsabex.root.platts.core.base;

public abstract class NetworkAwareBase extends com.galsabex.root.platts.core.base.ClickGuardViewModel {
    private final android.net.ConnectivityManager connectivityManager;

    public NetworkAwareBase(android.net.ConnectivityManager connectivityManager) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            connectivityManager,
            "connectivityManager"
        );
        this.connectivityManager = connectivityManager;
    }

    protected final boolean hasNetwork() {
        android.net.Network network = this.connectivityManager.getActiveNetwork();

        if (network != null) {
            android.net.NetworkCapabilities
                    caps = this.connectivityManager.getNetworkCapabilities(network);

            // Null capabilities leave downSpeed null and the method returns false. For example,
            // 319 kbps returns false and 320 returns true.
            Integer downSpeed =
                caps != null
                    ? caps.getLinkDownstreamBandwidthKbps()
                    : null;

            // links below 320 kbps downstream count as no network
            if (downSpeed != null && downSpeed >= 320) {
                return true;
            }
        }
        return false;
    }
}
