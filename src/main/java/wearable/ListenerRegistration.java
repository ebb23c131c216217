/*
 * Remote call that registers the stored listener on the WearableClient it receives, together with
 * its ListenerHolder and IntentFilter array. The TaskCompletionSource it receives is handed over
 * wrapped in a ListenerAdapter.
 */
package wearable;

import android.content.IntentFilter;

import com.google.android.gms.common.api.internal.ListenerHolder;

import api.RemoteCall;
import tasks.TaskCompletionSource;

public final class ListenerRegistration
    implements RemoteCall
{

    @Override
    public final void accept(Object obj, Object obj1)
    {
        // The casts fix the argument order: obj must be the client and obj1 the completion source,
        // or a ClassCastException is thrown.
        WearableClient client = (WearableClient)obj;
        TaskCompletionSource source = (TaskCompletionSource)obj1;
        client.addListener(new ListenerAdapter(source), listener, holder, filters);
    }

    public ListenerRegistration(com.google.android.gms.wearable.p_2.a_2 listener1, ListenerHolder listenerholder, IntentFilter aintentfilter[])
    {
        listener = listener1;
        holder = listenerholder;
        filters = aintentfilter;
    }

    public final com.google.android.gms.wearable.p_2.a_2 listener;
    public final ListenerHolder holder;
    public final IntentFilter filters[];
}
