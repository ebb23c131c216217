/*
 * Receives wearable service callbacks and forwards each to the listener stored for its kind. Each
 * factory fills exactly one slot (data items, capabilities or messages) and keeps the required
 * intent filters. Forwarding hands a notifier object to the slot's c method. Events with no
 * listener are dropped, except data changes, whose DataHolder is closed instead. clearListeners
 * calls a() on every filled slot and then empties them all.
 */
package wearable;

import android.content.IntentFilter;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.d_2;
import com.google.android.gms.common.data.DataHolder;

import java.util.List;

import util.ServiceGuard;

public final class MessageListenerRegistration extends WearableListenerStub {
    private d_2 messageListener;
    private final IntentFilter[] intentFilters;
    private final String name;
    private d_2 dataItemListener;
    private d_2 channelEventListener;
    private d_2 channelListener;
    private d_2 capabilityListener;

    private MessageListenerRegistration(IntentFilter[] intentFilters, String name) {
        // A null filter array fails the ServiceGuard check; every factory passes null for the
        // name, so getName returns null for instances they create.
        this.intentFilters = (IntentFilter[]) ServiceGuard.checkNotNull(intentFilters);
        this.name = name;
    }

    public static MessageListenerRegistration createForDataItems(
            d_2 listener, IntentFilter[] intentFilters) {
        MessageListenerRegistration registration = new MessageListenerRegistration(intentFilters, null);
        // Only the data-item slot is filled, so this registration forwards data changes while the
        // other listener slots stay null.
        registration.dataItemListener = (d_2) ServiceGuard.checkNotNull(listener);
        return registration;
    }

    // Always reports success, whatever the flag says
    static void sendResponse(
            ChannelOwner register, boolean was, byte[] response) {
        sendResponseSafely(register, true, response);
    }

    private static void cancelListener(d_2 listener) {
        if (listener != null) {
            listener.a();
        }
    }

    /**
     * A RemoteException from respond is caught and dropped, so a failed reply never propagates to
     * the caller; RequestCallbackTask calls this without any try block of its own.
     */
    static void sendResponseSafely(
            ChannelOwner register, boolean a, byte[] b) {
        try {
            register.respond(a, b);
        } catch (RemoteException e) {
        }
    }

    public static MessageListenerRegistration createForCapabilities(
            d_2 listener, IntentFilter[] intentFilter) {
        MessageListenerRegistration registration = new MessageListenerRegistration(intentFilter, null);
        registration.capabilityListener = (d_2) ServiceGuard.checkNotNull(listener);
        return registration;
    }

    public static MessageListenerRegistration createForMessages(
            d_2 listener, IntentFilter[] intentFilter) {
        MessageListenerRegistration registration = new MessageListenerRegistration(intentFilter, null);
        registration.messageListener = (d_2) ServiceGuard.checkNotNull(listener);
        return registration;
    }

    @Override
    public final void onDataChanged(DataHolder dataHolder) {
        d_2 listener = this.dataItemListener;
        if (listener != null) {
            listener.c(new DataChangedNotifier(dataHolder));
        } else {
            // With no data listener, the DataHolder is closed here so it is still released.
            dataHolder.close();
        }
    }

    @Override
    public final void onTrigger(Trigger trigger) {
        // Trigger payloads are closed immediately and no listener receives them.
        trigger.payload.close();
    }

    @Override
    public final void onServiceEvent(ServiceEvent event) {
    }

    @Override
    public final void onNodesChanged(List list) {
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Each slot is released with a() and then set to null, so later events find no listener and
     * are dropped; a second call does nothing more because every slot is already null.
     */
    public final void clearListeners() {
        cancelListener(this.messageListener);
        this.messageListener = null;
        cancelListener(this.dataItemListener);
        this.dataItemListener = null;
        cancelListener(this.channelEventListener);
        this.channelEventListener = null;
        cancelListener(this.channelListener);
        this.channelListener = null;
        cancelListener(this.capabilityListener);
        this.capabilityListener = null;
    }

    public final IntentFilter[] getIntentFilters() {
        return this.intentFilters;
    }

    @Override
    public final void onPeerConnected(CapabilityNode event) {
    }

    @Override
    public final void onRequestReceived(MessageEventParcelable message, ChannelOwner register) {
        d_2 listener = this.channelEventListener;
        if (listener != null) {
            // The ChannelOwner travels with the message inside RequestCallbackTask so the
            // listener's answer can be sent back through it.
            listener.c(new RequestCallbackTask(message, register));
        }
    }

    @Override
    public final void onMessageReceived(MessageEventParcelable eventParcelable) {
        d_2 listener = this.messageListener;
        if (listener != null) {
            listener.c(new MessageReceivedNotifier(eventParcelable));
        }
    }

    @Override
    public final void onCapabilityChanged(CapabilityInfoParcelable capabilityInfo) {
        d_2 listener = this.capabilityListener;
        if (listener != null) {
            listener.c(new CapabilityChangedNotifier(capabilityInfo));
        }
    }

    @Override
    public final void onPoolChanged(WebViewPool webViewPool) {
    }

    @Override
    public final void onPeerDisconnected(CapabilityNode event) {
    }

    @Override
    public final void onChannelEvent(ChannelEvent channel) {
        d_2 listener = this.channelListener;
        if (listener != null) {
            listener.c(new ResultDispatcher(channel));
        }
    }
}
