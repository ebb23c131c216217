/*
 * Builds WorkManager constraints that hold work back until a connected network is available.
 */
package com.galsabex.root.platts.widget.workers;

import androidx.work.Constraints;
import androidx.work.NetworkType;

public final class BaseWidgetWorkerKt {

    public static final Constraints getNetworkConstrains() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }
}
