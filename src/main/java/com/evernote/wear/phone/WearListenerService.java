/*
 * Receives the watch's messages and data changes on the phone and hands them on. Message paths map
 * to the matching WearRequestHandlerService starters, except viewNote, which opens the note at
 * once, and unknown paths are ignored. Each changed checkbox-note data item is rebuilt into a
 * NoteExtract and passed on as an update.
 */
package com.evernote.wear.phone;

import com.evernote.wear.shared.NoteExtract;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The phone's end of the data layer. Each request message of the watch starts the matching work
 * of WearRequestHandlerService, and each checkbox note that changes is written back to its note.
 */
public class WearListenerService extends WearableListenerService {
    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is built once per service instance and connected only when data changes
        // arrive, because reading an item's picture asset needs a connected client.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if ("refresh".equals(path)) {
            WearRequestHandlerService.startSendCheckboxNotes(this);
        } else if ("recentNotes".equals(path)) {
            WearRequestHandlerService.startRecentNotes(this);
        } else if ("nearbyNotes".equals(path)) {
            WearRequestHandlerService.startNearbyNotes(this);
        } else if ("search".equals(path)) {
            // The raw payload bytes are passed through, and the handler decodes them.
            WearRequestHandlerService.startSearch(this, messageEvent.getData());
        } else if ("createNote".equals(path)) {
            WearRequestHandlerService.startCreateNote(this, messageEvent.getData());
        } else if ("viewNote".equals(path)) {
            // The guid comes encoded with the platform default charset.
            EvernoteBridge.viewNote(this, new String(messageEvent.getData()));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // blockingConnect waits on this callback's thread until the client is connected, before
        // any asset is read below.
        apiClient.blockingConnect();
        for (DataEvent event : dataEvents) {
            // Deleted items and items outside /checkboxes/ are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED && NoteExtract.isNoteDataItem(event.getDataItem())) {
                WearRequestHandlerService.sendCheckboxNoteUpdate(this, event.getDataItem().getUri(),
                        new NoteExtract(apiClient, event.getDataItem()));
            }
        }
    }
}
