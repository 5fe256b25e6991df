package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' MessageApi: a message to a connected node is kept in
 * Wearable.getSentMessages() when sendMessage is called; one to any other node fails.
 */
public class MessageApi {

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        Status status;
        if (Wearable.nodeIds.contains(nodeId)) {
            Wearable.sentMessages.add(new Wearable.SentMessage(nodeId, path, data.clone()));
            status = new Status(0, null);
        } else {
            status = new Status(1, "No connected node with id " + nodeId);
        }
        return new PendingResult<>(new SendMessageResult(status));
    }

    public static class SendMessageResult implements Result {

        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
