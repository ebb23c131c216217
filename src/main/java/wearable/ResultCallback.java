/*
 * Completion listener that answers through the stored ChannelOwner. When task.o() is true it sends
 * true with task.k() cast to byte[]; otherwise it sends false with no payload through
 * sendResponseSafely.
 */
package wearable;

import tasks.OnCompleteListener;
import tasks.Task;

public final class ResultCallback
    implements OnCompleteListener
{

    @Override
    public final void onComplete(Task task)
    {
    	ChannelOwner channelOwner = owner;
        if(task.o())
        {
        	MessageListenerRegistration.sendResponse(channelOwner, true, (byte[])task.k());
            return;
        } else
        {
            task.j();
            MessageListenerRegistration.sendResponseSafely(channelOwner, false, null);
            return;
        }
    }

    public ResultCallback(ChannelOwner channelOwner)
    {
        owner = channelOwner;
    }

    public final ChannelOwner owner;
}
