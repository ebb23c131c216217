/*
 * Implements a message client on top of p_2. Adding a listener builds a d_2 value from the
 * listener, l() and the tag "MessageListener", then registers it through a ListenerRegistration
 * and ListenerRegistrar pair. Removal builds its key from the same three inputs. Sending enqueues
 * a SendMessageRequest on the client from b() and turns the pending result into an Operation.
 */
package wearable;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import api.ApiClient;
import api.BaseApi;
import tasks.Operation;
import util.TaskUtils;

public final class MessageClientImpl extends com.google.android.gms.wearable.p_2 {
    /**
     * A single EmptyEventListener created per client and shared by every send made through it.
     */
    final EmptyEventListener messageSender;

    public MessageClientImpl(Activity activity, BaseApi.Options options) {
        super(activity, options);
        messageSender = new EmptyEventListener();
    }

    public MessageClientImpl(Context context, BaseApi.Options options) {
        super(context, options);
        messageSender = new EmptyEventListener();
    }

    private final Operation addListener(com.google.android.gms.wearable.p_2.a_2 listener, IntentFilter[] filters) {
        com.google.android.gms.common.api.internal.d_2 listenerHolder =
                com.google.android.gms.common.api.internal.e_2.a(listener, l(), "MessageListener");
        return f(com.google.android.gms.common.api.internal.g_2.a().e(listenerHolder).b(new ListenerRegistration(listener, listenerHolder, filters)).d(new ListenerRegistrar(listener)).c(24016).a());
    }

    @Override
    public final Operation r(com.google.android.gms.wearable.p_2.a_2 listener) {
        // Listeners added through r are registered with a single filter, so they match only
        // intents whose action is MESSAGE_RECEIVED.
        IntentFilter filt = IntentFilterFactory.forAction("com.google.android.gms.wearable.MESSAGE_RECEIVED");
        return addListener(listener, new IntentFilter[]{filt});
    }

    @Override
    public final Operation s(com.google.android.gms.wearable.p_2.a_2 listener) {
        // Uses the same listener, l() and tag as addListener so both derive their key the same
        // way; a null key throws with the message "Key must not be null".
        return g(((com.google.android.gms.common.api.internal.d_2.a_2) androidx.core.util.g_2.h(com.google.android.gms.common.api.internal.e_2.a(listener, l(), "MessageListener").b(), "Key must not be null")), 24007);
    }

    @Override
    public final Operation t(String nodeId, String path, byte[] data) {
        EmptyEventListener sender = messageSender;
        // The request is enqueued on the client returned by b(), and each result of the enqueued
        // call is passed through K() to produce the Operation's value.
        ApiClient client = b();
        return TaskUtils.toTask(client.enqueue(new SendMessageRequest(sender, client, nodeId, path, data)),
                result -> ((com.google.android.gms.wearable.o_2.b_2) result).K());
    }
}
