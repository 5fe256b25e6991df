package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play services' Wearable. It also plays the watch side: a run connects nodes
 * with connectNode, reads what the app sent with getSentMessages, and resets both with
 * disconnectAll. The lists are static, so a run should reset them before it starts.
 */
public class Wearable {

    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    static final CopyOnWriteArrayList<String> nodeIds = new CopyOnWriteArrayList<>();
    static final List<SentMessage> sentMessages = new CopyOnWriteArrayList<>();

    public static void connectNode(String id) {
        nodeIds.addIfAbsent(id);
    }

    /** Disconnects every node and forgets the sent messages. */
    public static void disconnectAll() {
        nodeIds.clear();
        sentMessages.clear();
    }

    /** The messages sent to connected nodes, oldest first. The list is thread-safe and live. */
    public static List<SentMessage> getSentMessages() {
        return sentMessages;
    }

    public static class SentMessage {

        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
