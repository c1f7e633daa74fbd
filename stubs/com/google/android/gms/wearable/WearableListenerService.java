/*
 * Stand-in for Play services' WearableListenerService (stubs/, see README): while it exists it
 * receives every change and message of its application's in-process data layer. Play services
 * would create it; here the host does.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.of(this).services.add(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.of(this).services.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
