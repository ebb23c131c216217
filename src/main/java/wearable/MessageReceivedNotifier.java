package wearable;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Delivers the stored message event to a listener, which must be a MessageApi.MessageListener.
 */
final class MessageReceivedNotifier
    implements ListenerHolder.Notifier
{
    final MessageEventParcelable event;

    MessageReceivedNotifier(MessageEventParcelable messageeventparcelable)
    {
        event = messageeventparcelable;
    }

    @Override
    public final void notifyListener(Object obj)
    {
        ((com.google.android.gms.wearable.MessageApi.MessageListener)obj).onMessageReceived(event);
    }

    /**
     * Empty because there is nothing to release when delivery fails.
     */
    @Override
    public final void onNotifyListenerFailed()
    {
    }
}
