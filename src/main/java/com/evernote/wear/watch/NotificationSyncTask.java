/*
 * Builds and posts one wearable notification from a DataMap that describes numbered pages, then
 * deletes the data item it came from. doInBackground connects a Google API client and reads pages
 * 0, 1, 2 and so on through RemoteNotificationPage.read until it returns null. A type 1 page fills
 * the main notification builder, while type 2 and 3 pages become extra pages on a single
 * WearableExtender. After the loop the extender is attached, the notification is posted under the
 * id taken from the type 1 page, and the client is disconnected in the finally block.
 */
package com.evernote.wear.watch;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.evernote.wear.R;
import com.evernote.wear.shared.RemoteNotificationPage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

class NotificationSyncTask extends AsyncTask<Void, Void, Void> {

    final DataLayerListenerService service;
    final DataMap dataMap;
    final Uri dataItemUri;

    NotificationSyncTask(DataLayerListenerService listener, DataMap dataMap, Uri dataItemUri) {
        this.service = listener;
        this.dataMap = dataMap;
        this.dataItemUri = dataItemUri;
    }

    @Override
    protected Void doInBackground(Void... unused) {

        // Connect to Google Play Services.
        final GoogleApiClient client = new GoogleApiClient.Builder(this.service)
            .addApi(Wearable.API)
            .build();

        try {
            // blockingConnect waits for the connection and must not run on the main thread, so it
            // sits in doInBackground; the early return below skips posting and deletion but still
            // reaches the finally block.
            client.blockingConnect();

            if (!client.isConnected()) {
                Log.e("DataLayerListenerService", "Cannot connect to google API client.");
                return null;
            }

            NotificationManagerCompat nm = NotificationManagerCompat.from(this.service);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.service);
            // Stays -1 unless a type 1 page is read; if several are read, the last one sets it.
            int notificationId = -1;
            int pageNum = 0;
            RemoteNotificationPage regularPage = null;

            while (true) {
                regularPage = RemoteNotificationPage.read(client, dataMap, pageNum);
                if (regularPage == null) {
                    break;
                }
                final byte[] contentImageBytes = regularPage.getImageBytes();
                // A page without image bytes gives a null bitmap; decoding happens before the
                // switch, so it runs for every page that has bytes, whatever its type.
                final Bitmap contentImage = contentImageBytes == null ? null :
                        BitmapFactory.decodeByteArray(
                                contentImageBytes, 0, contentImageBytes.length);

                switch (regularPage.getType()) {
                    case 1:
                        // This page is not added as a separate page; it fills in the main
                        // notification with its icon, title, text and optional action.
                        notificationBuilder.setSmallIcon(R.drawable.ic_evernote);
                        notificationId = regularPage.getNotificationId();
                        // With an image the main notification uses big picture style with the page
                        // title, and the page text is not set.
                        if (contentImageBytes != null) {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(contentImage);
                            bigPictureStyle.setBigContentTitle(regularPage.getTitle());
                            notificationBuilder.setStyle(bigPictureStyle);
                        } else {
                            notificationBuilder.setContentText(regularPage.getText()).setContentTitle(regularPage.getTitle());
                        }
                        String noteTextExtra = regularPage.getExtraText();
                        if (noteTextExtra != null) {
                            Intent viewNoteIntent = new Intent();
                            viewNoteIntent.setClass(this.service, ViewNoteActivity.class);
                            viewNoteIntent.putExtra(Intent.EXTRA_TEXT, noteTextExtra);
                            // The request code is notification id plus page number, for example 42
                            // + 0 = 42 when the type 1 page is page 0; PendingIntents that differ
                            // only in extras count as equal, so the request code keeps them apart,
                            // and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this.service, regularPage.getNotificationId() + pageNum, viewNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.go_to_phone, this.service.getString(R.string.open_on_phone), pendingIntent));
                        }
                        break;
                    case 2:
                        // Additional page with text content.
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(regularPage.getText());
                        wearableExtender.addPage(new NotificationCompat.Builder(this.service).setContentTitle(regularPage.getTitle()).setStyle(style).build());
                        break;
                    case 3:
                        // Additional page with image content.
                        final NotificationCompat.BigPictureStyle style2 =
                                new NotificationCompat.BigPictureStyle().bigPicture(contentImage);
                        wearableExtender.addPage(new NotificationCompat.Builder(this.service).setContentTitle(regularPage.getTitle()).setStyle(style2).setContentText(regularPage.getText()).build());
                        break;
                }
                pageNum++;
            }

            // The extender is attached only after the loop, so type 2 and 3 pages appear in page
            // order wherever the type 1 page fell.
            notificationBuilder.extend(wearableExtender);
            nm.notify(notificationId, notificationBuilder.build());

            // The data item is deleted only after the notification is posted; an exception before
            // this line leaves it in place.
            Wearable.DataApi.deleteDataItems(client, dataItemUri);
        } finally {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        return null;
    }
}
