/*
 * Delivers one incoming request to a p_2.b_2 listener and routes the listener's answer back
 * through the ChannelOwner.
 */
package wearable;

import tasks.Operation;

final class RequestCallbackTask implements com.google.android.gms.common.api.internal.d_2.b_2 {
    final MessageEventParcelable message;
    final ChannelOwner callback;

    RequestCallbackTask(MessageEventParcelable message, ChannelOwner callback) {
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void a(Object o) {
        // A null Operation means no answer will come, so a failure reply (false, no data) is sent
        // at once; otherwise RequestResultListener is attached to the operation.
        Operation task = ((com.google.android.gms.wearable.p_2.b_2) o).onRequest(message.getSourceNodeId(), message.p(), message.getData());
        if (task == null) {
            MessageListenerRegistration.sendResponseSafely(callback, false, null);
        } else {
            task.addListener(new RequestResultListener(callback));
        }
    }

    /**
     * b() sends the same failure reply that a null Operation produces.
     */
    @Override
    public final void b() {
        MessageListenerRegistration.sendResponseSafely(callback, false, null);
    }
}
