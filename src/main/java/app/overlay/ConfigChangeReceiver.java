/*
 * Forwards every configuration-change broadcast onto the EventBus under one fixed key with no
 * payload, so the listening views relayout themselves whatever changed.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AppInspector for CONFIGURATION_CHANGED (rotation, size): passes it to the SDK's
 * views on the bus, which lay themselves out again.
 */
public class ConfigChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED", null);
    }
}
