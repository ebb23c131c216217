package wearable;

import com.google.android.gms.common.api.Status;

/**
 * Pairs a Status with an int code. Both are fixed at construction and returned unchanged.
 */
public final class StatusResult
    implements com.google.android.gms.wearable.MessageApi.SendMessageResult
{

    private final Status status;
    private final int statusCode;

    public StatusResult(Status status1, int i)
    {
        status = status1;
        statusCode = i;
    }

    @Override
    public final Status getStatus()
    {
        return status;
    }

    @Override
    public final int getRequestId()
    {
        return statusCode;
    }
}
