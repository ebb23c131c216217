/*
 * Queues a request for connected nodes on a WearableService and passes it a CampaignEvent built
 * from this task. When only a Status is available, d builds a ConnectedNodesResult with an empty
 * list.
 */
package wearable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import api.ApiClient;
import api.ApiResult;
import api.ServiceApi;

final class ConnectedNodesTask extends WearableApiCall {
    /**
     * The ConnectedNodesApi argument is ignored; only the ApiClient reaches the superclass.
     */
    ConnectedNodesTask(ConnectedNodesApi that, ApiClient e) {
        super(e);
    }

    @Override
    protected final ApiResult d(Status status) {
        return new ConnectedNodesResult(status, new ArrayList());
    }

    @Override
    protected final void m(ServiceApi.Client client) {
        WearableService service = (WearableService) client;
        CampaignEvent campaignEvent = new CampaignEvent(this);
        ((GeometryUtils) service.D()).requestConnectedNodes(campaignEvent);
    }
}
