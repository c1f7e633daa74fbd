package com.evernote.wear.shared;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Messages between watch and phone, and a text check that both halves use.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * Sends the message to each connected node. The client must be connected.
     */
    public static void sendMessage(GoogleApiClient apiClient, String path, byte[] data) {
        for (Node node : Wearable.NodeApi.getConnectedNodes(apiClient).await().getNodes()) {
            MessageApi.SendMessageResult result = Wearable.MessageApi
                    .sendMessage(apiClient, node.getId(), path, data).await();
            if (!result.getStatus().isSuccess()) {
                Log.e("MessageUtil", "Cannot send " + path + " to " + node + ": " + result.getStatus());
            }
        }
    }

    /**
     * True for null and for text that is only white space.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
