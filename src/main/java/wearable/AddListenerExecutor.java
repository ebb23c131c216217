/*
 * Carries a listener, its key and a set of intent filters into a service call. When run with a
 * WearableService and an OperationCompletion, it wraps the completion in a ListenerAdapter and
 * asks the service to add a capability listener with the three stored values.
 */
package wearable;

import android.content.IntentFilter;

import calls.ServiceCall;
import tasks.OperationCompletion;

public final class AddListenerExecutor implements ServiceCall {
    public final com.google.android.gms.wearable.b_2.a_2 listener;
    public final com.google.android.gms.common.api.internal.d_2 key;
    public final IntentFilter[] filters;

    public AddListenerExecutor(com.google.android.gms.wearable.b_2.a_2 listener,
            com.google.android.gms.common.api.internal.d_2 key, IntentFilter[] filters) {
        this.listener = listener;
        this.key = key;
        this.filters = filters;
    }

    /**
     * Both arguments arrive untyped, so passing anything other than a WearableService and an
     * OperationCompletion fails with a ClassCastException before the service is reached.
     */
    @Override
    public final void execute(Object o, Object o2) {
        com.google.android.gms.wearable.b_2.a_2 listener = this.listener;
        com.google.android.gms.common.api.internal.d_2 key = this.key;
        IntentFilter[] filters = this.filters;
        WearableService service = (WearableService) o;
        OperationCompletion source = (OperationCompletion) o2;
        service.addCapabilityListener(new ListenerAdapter(source), listener, key, filters);
    }
}
