/*
 * Stand-in for Play services' MessageApi (stubs/, see README): a message sent to the peer node
 * reaches the in-process data layer's message listeners and listener services.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        boolean toPeer = DataLayer.PEER_NODE.getId().equals(nodeId);
        // This stub delivers synchronously, before the call returns, to listeners in the same
        // process, while Play services sends asynchronously to the other device.
        if (toPeer) {
            DataLayer.of(client.getContext()).messageReceived(
                    new MessageEvent(DataLayer.LOCAL_NODE.getId(), path, data));
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(toPeer));
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        DataLayer.of(client.getContext()).messageListeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        DataLayer.of(client.getContext()).messageListeners.remove(listener);
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {
        private final boolean sent;

        SendMessageResult(boolean sent) {
            this.sent = sent;
        }

        @Override
        public Status getStatus() {
            return new Status(sent);
        }
    }
}
