/*
 * Holds one CapabilityInfo and hands it unchanged to whatever listener ListenerHolder passes in;
 * the holder decides when, and on which listener, this runs.
 */
package wearable;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;

/**
 * Delivers the stored capability to a listener, which must be a CapabilityApi.CapabilityListener.
 */
final class CapabilityChangedNotifier
    implements ListenerHolder.Notifier
{
    final CapabilityInfo capability;

    CapabilityChangedNotifier(CapabilityInfo capabilityinfo)
    {
        capability = capabilityinfo;
    }

    @Override
    public final void notifyListener(Object obj)
    {
        ((CapabilityApi.CapabilityListener)obj).onCapabilityChanged(capability);
    }

    /**
     * Empty, so on a failed delivery the capability is simply dropped.
     */
    @Override
    public final void onNotifyListenerFailed()
    {
    }
}
