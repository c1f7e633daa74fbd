/*
 * Stand-in for Play services' wearable data layer (stubs/, see README): one for each application,
 * in this process, with one local node and one connected peer. It keeps the data items of the
 * local node, and hands each change and each message to the listeners added through the APIs and
 * to every WearableListenerService that exists, on the caller's thread.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class DataLayer {
    static final Node LOCAL_NODE = new Node("local-node");
    static final Node PEER_NODE = new Node("peer-node");
    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<Context, DataLayer>();

    /** The local node's items, by path. */
    final Map<String, DataItem> items = new LinkedHashMap<String, DataItem>();
    final List<DataApi.DataListener> dataListeners = new CopyOnWriteArrayList<DataApi.DataListener>();
    final List<MessageApi.MessageListener> messageListeners = new CopyOnWriteArrayList<MessageApi.MessageListener>();
    final List<WearableListenerService> services = new CopyOnWriteArrayList<WearableListenerService>();

    static synchronized DataLayer of(Context context) {
        Context application = context.getApplicationContext();
        DataLayer layer = LAYERS.get(application);
        if (layer == null) {
            layer = new DataLayer();
            LAYERS.put(application, layer);
        }
        return layer;
    }

    void dataChanged(DataEvent event) {
        DataEventBuffer buffer = new DataEventBuffer(event);
        for (DataApi.DataListener listener : dataListeners) {
            listener.onDataChanged(buffer);
        }
        for (WearableListenerService service : services) {
            service.onDataChanged(buffer);
        }
    }

    void messageReceived(MessageEvent event) {
        for (MessageApi.MessageListener listener : messageListeners) {
            listener.onMessageReceived(event);
        }
        for (WearableListenerService service : services) {
            service.onMessageReceived(event);
        }
    }
}
