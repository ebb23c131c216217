/*
 * Remote call that, given a WearableClient and a TaskCompletionSource, asks the client to remove
 * the stored listener and passes it the source wrapped in a ListenerWrapper.
 */
package wearable;

import api.RemoteCall;
import tasks.TaskCompletionSource;

public final class ListenerRegistrar
    implements RemoteCall
{

    @Override
    public final void accept(Object obj, Object obj1)
    {
        WearableClient client = (WearableClient)obj;
        TaskCompletionSource source = (TaskCompletionSource)obj1;
        client.removeListener(new ListenerWrapper(source), listener);
    }

    public ListenerRegistrar(com.google.android.gms.wearable.p_2.a_2 listener1)
    {
        listener = listener1;
    }

    public final com.google.android.gms.wearable.p_2.a_2 listener;
}
