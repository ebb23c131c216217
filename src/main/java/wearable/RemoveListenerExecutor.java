/*
 * Service call that, when run with a WearableService and an OperationCompletion, removes the
 * stored capability listener from the service. It reports through a ListenerWrapper around the
 * completion and, unlike AddListenerExecutor, needs no key or filters.
 */
package wearable;

import calls.ServiceCall;
import tasks.OperationCompletion;

public final class RemoveListenerExecutor implements ServiceCall {
    public final com.google.android.gms.wearable.b_2.a_2 listener;

    public RemoveListenerExecutor(com.google.android.gms.wearable.b_2.a_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void execute(Object o, Object o2) {
        com.google.android.gms.wearable.b_2.a_2 listener = this.listener;
        WearableService service = (WearableService) o;
        OperationCompletion source = (OperationCompletion) o2;
        service.removeCapabilityListener(new ListenerWrapper(source), listener);
    }
}
