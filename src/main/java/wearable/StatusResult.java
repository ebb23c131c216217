package wearable;

import com.google.android.gms.common.api.Status;

/**
 * Pairs a Status with a request id. Both are fixed at construction and returned unchanged.
 */
public final class StatusResult
    implements com.google.android.gms.wearable.MessageApi.SendMessageResult
{

    private final Status status;
    private final int requestId;

    public StatusResult(Status status, int requestId)
    {
        this.status = status;
        this.requestId = requestId;
    }

    @Override
    public final Status getStatus()
    {
        return status;
    }

    @Override
    public final int getRequestId()
    {
        return requestId;
    }
}
