/*
 * Hands the stored ChannelEvent to the e_2.a_2 it receives by calling dispatchTo; b() does
 * nothing.
 */
package wearable;

final class ResultDispatcher implements com.google.android.gms.common.api.internal.d_2.b_2 {
    final ChannelEvent listener;

    ResultDispatcher(ChannelEvent listener) {
        this.listener = listener;
    }

    @Override
    public final void a(Object that) {
        // The argument must be an e_2.a_2, or the cast throws a ClassCastException.
        com.google.android.gms.wearable.e_2.a_2 event = (com.google.android.gms.wearable.e_2.a_2) that;
        this.listener.dispatchTo(event);
    }

    @Override
    public final void b() {
    }
}
