/*
 * Holds a Status and a node list as a GetConnectedNodesResult and returns both exactly as given,
 * with the list neither copied nor checked for null.
 */
package wearable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class ConnectedNodesResult implements com.google.android.gms.wearable.NodeApi.GetConnectedNodesResult {
    private final List nodes;
    private final Status status;

    public ConnectedNodesResult(Status status, List list) {
        this.status = status;
        this.nodes = list;
    }

    @Override
    public final List getNodes() {
        return this.nodes;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
