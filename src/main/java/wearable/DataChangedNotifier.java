/*
 * Delivers a DataHolder to an OnDataChangedListener, wrapped in a DataEventBuffer. The holder is
 * closed on both the delivery path and the failure path, so it is released whichever one runs.
 */
package wearable;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;

final class DataChangedNotifier
    implements ListenerHolder.Notifier
{
    DataChangedNotifier(DataHolder dataholder) {
        dataHolder = dataholder;
    }

    @Override
    public final void notifyListener(Object obj) {
        DataClient.OnDataChangedListener listener = (DataClient.OnDataChangedListener)obj;
        
        try {
            listener.onDataChanged(new DataEventBuffer(dataHolder));
        } finally {
            // The listener must be done with the buffer before it returns, because the holder
            // behind it is closed here.
            dataHolder.close();
        }
    }

    @Override
    public final void onNotifyListenerFailed() {
        dataHolder.close();

    }
    final DataHolder dataHolder;

}
