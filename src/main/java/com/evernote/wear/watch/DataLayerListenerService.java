/*
 * Reacts to Wearable data-layer events in the background, with no activity needing to be open.
 * Each changed item that RemoteNotificationPage recognises as a notification page is read into a
 * DataMap and handed, with its uri, to a new NotificationSyncTask. When a peer node connects, a
 * refresh is requested through EvernoteService. Messages and peer disconnects are only logged.
 */
package com.evernote.wear.watch;

import android.net.Uri;
import android.util.Log;

import com.evernote.wear.shared.RemoteNotificationPage;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    private void fetchNote(DataItem dataItem) {
        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
        Uri uri = dataItem.getUri();
        // A separate task is created and started for each page event.
        new NotificationSyncTask(this, dataMap, uri).execute();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // freezeIterable is used only for the log text; the loop below iterates the buffer itself.
        Log.d("DataLayerListenerService", "onDataChanged: " + FreezableUtils.freezeIterable(dataEvents));
        for (DataEvent event : dataEvents) {
            // Deleted notification pages are ignored here.
            if (event.getType() == DataEvent.TYPE_CHANGED && RemoteNotificationPage.isNotificationPage(event.getDataItem()))   {
                fetchNote(event.getDataItem());
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("DataLayerListenerService", "onMessageReceived: " + messageEvent);
    }

    @Override
    public void onPeerConnected(Node peer) {
        // Start the evernote service so it requests a refresh
        EvernoteService.startRefresh(this);
        Log.d("DataLayerListenerService", "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d("DataLayerListenerService", "onPeerDisconnected: " + peer);
    }
}
