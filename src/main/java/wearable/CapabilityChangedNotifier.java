package wearable;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Delivers the stored capability to a listener, which must be an a_3.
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
        ((com.google.android.gms.wearable.a_2.a_3)obj).onCapabilityChanged(capability);
    }

    /**
     * Empty because this notifier holds nothing to release.
     */
    @Override
    public final void onNotifyListenerFailed()
    {
    }
}
