/*
 * Carries one notification page between phone and watch in two forms: as index-keyed entries in a
 * shared DataMap, and as a Parcel. putInDataMap writes a page under its index suffix. On the other
 * end, read and fromDataMap rebuild the page, loading the image asset's bytes through a connected
 * client. The Parcel constructor and writeToParcel use the same field order, and guid is the only
 * field set after construction.
 */
package com.evernote.wear.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One page of a notification that the phone sends to the watch. Type 1 is the notification
 * itself, 2 an extra page of text, 3 an extra page with a picture. The pages of one notification
 * share a /notification/... data item, each page's fields under keys of its index.
 */
public class RemoteNotificationPage implements Parcelable {
    private final String title;
    private final String text;
    private final byte[] imageBytes;
    private final int type;
    private final int notificationId;
    /**
     * Not final, because setGuid and fromDataMap set it after construction.
     */
    private String guid;

    public RemoteNotificationPage(String title, String text, byte[] imageBytes, int type,
            int notificationId) {
        this.title = title;
        this.text = text;
        this.imageBytes = imageBytes;
        this.type = type;
        this.notificationId = notificationId;
    }

    /**
     * The guid of the note that the page shows, which the watch offers to open on the phone.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Returns the guid stored by setGuid or read from the map.
     */
    public String getExtraText() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMessage() {
        // Title "Reminder" with text "Buy milk" gives "Reminder: Buy milk"; with no text, the
        // title alone.
        return text == null ? title : title + ": " + text;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public int getType() {
        return type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void putInDataMap(DataMap dataMap, int index) {
        // The keys carry the index so that several pages fit in one map. Page 2, for example,
        // writes TYPE_2, ID_2, TITLE_2, TEXT_2 and GUID_2, and IMAGE_2 when there is an image.
        dataMap.putInt("TYPE_" + index, type);
        dataMap.putInt("ID_" + index, notificationId);
        dataMap.putString("TITLE_" + index, title);
        dataMap.putString("TEXT_" + index, text);
        dataMap.putString("GUID_" + index, guid);
        // Without image bytes no IMAGE_ key is written, and fromDataMap then builds the page with
        // null image bytes.
        if (imageBytes != null) {
            dataMap.putAsset("IMAGE_" + index, Asset.createFromBytes(imageBytes));
        }
    }

    public static boolean isNotificationPage(DataItem dataItem) {
        return dataItem.getUri().getPath().startsWith("/notification/");
    }

    /**
     * The page of the given index, or null past the last page.
     */
    public static RemoteNotificationPage read(GoogleApiClient apiClient, DataMap dataMap, int index) {
        // TYPE_ is written for every page, so its presence marks that the page exists. A caller
        // can step the index upward until this returns null.
        return dataMap.containsKey("TYPE_" + index) ? fromDataMap(apiClient, dataMap, index) : null;
    }

    /**
     * The page of the given index, its picture loaded through the client.
     */
    public static RemoteNotificationPage fromDataMap(GoogleApiClient apiClient, DataMap dataMap,
            int index) {
        Asset image = dataMap.getAsset("IMAGE_" + index);
        RemoteNotificationPage page = new RemoteNotificationPage(dataMap.getString("TITLE_" + index),
                dataMap.getString("TEXT_" + index), image == null ? null : readAsset(apiClient, image),
                dataMap.getInt("TYPE_" + index), dataMap.getInt("ID_" + index));
        page.guid = dataMap.getString("GUID_" + index);
        return page;
    }

    private static byte[] readAsset(GoogleApiClient apiClient, Asset asset) {
        // await blocks until the descriptor arrives, so this needs a connected client and a thread
        // that may block.
        InputStream in = Wearable.DataApi.getFdForAsset(apiClient, asset).await().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException e) {
            // A read failure gives a null image rather than partial bytes.
            return null;
        }
        return bytes.toByteArray();
    }

    private RemoteNotificationPage(Parcel in) {
        // Java evaluates the arguments left to right, so the reads follow writeToParcel's order:
        // title, text, image bytes, type, id, then guid.
        this(in.readString(), in.readString(), in.createByteArray(), in.readInt(), in.readInt());
        guid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(text);
        out.writeByteArray(imageBytes);
        out.writeInt(type);
        out.writeInt(notificationId);
        out.writeString(guid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteNotificationPage> CREATOR = new Creator<RemoteNotificationPage>() {
        @Override
        public RemoteNotificationPage createFromParcel(Parcel in) {
            return new RemoteNotificationPage(in);
        }

        @Override
        public RemoteNotificationPage[] newArray(int size) {
            return new RemoteNotificationPage[size];
        }
    };
}
