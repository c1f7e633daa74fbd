/*
 * Stand-in for Play services' NodeApi (stubs/, see README): one local node and one connected peer.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult());
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult());
    }

    public static final class GetLocalNodeResult {
        public Node getNode() {
            return DataLayer.LOCAL_NODE;
        }
    }

    public static final class GetConnectedNodesResult {
        public List<Node> getNodes() {
            // This stub always returns one peer, while Play services lists the nodes actually
            // connected, which may be none.
            return Collections.singletonList(DataLayer.PEER_NODE);
        }
    }
}
