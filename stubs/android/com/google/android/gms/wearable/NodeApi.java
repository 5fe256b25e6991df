/*
 * Nodes come from Wearable.connectNode, and the status always reports success, though Play
 * services' call can fail.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services' NodeApi: lists the watches connected through Wearable. */
public class NodeApi {

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        for (String id : Wearable.nodeIds) {
            nodes.add(new Node(id));
        }
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult implements Result {

        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return new Status(0, null);
        }
    }
}
