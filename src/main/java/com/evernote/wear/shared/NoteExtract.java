package com.evernote.wear.shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the watch shows of a note. A checkbox note travels as a data item under
 * /checkboxes/&lt;guid&gt;, apart from the note/&lt;guid&gt; items of note shortcuts.
 */
public class NoteExtract implements Parcelable {
    private static final String CHECKBOX_NOTE_PATH = "/checkboxes/";

    public String guid;
    public String title;
    public String content;
    /** Metres from the phone, for nearby notes. */
    public float distance;
    public Bitmap bitmap;
    /** The uri of the data item that the note was read from. */
    public Uri uri;
    public List<TodoElement> todos = new ArrayList<TodoElement>();

    public NoteExtract() {
    }

    /**
     * Reads a checkbox note's data item; each checkbox gets the item's uri and its index.
     */
    public NoteExtract(GoogleApiClient apiClient, DataItem dataItem) {
        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
        uri = dataItem.getUri();
        guid = dataMap.getString("GUID");
        title = dataMap.getString("TITLE");
        for (int i = 0; i < dataMap.getInt("COUNT"); i++) {
            TodoElement todo = new TodoElement();
            todo.text = dataMap.getString("TEXT_" + i);
            todo.checked = dataMap.getBoolean("CHECKED_" + i);
            todo.uri = uri;
            todo.index = i;
            todos.add(todo);
        }
        Asset picture = dataMap.getAsset("BITMAP");
        if (picture != null) {
            bitmap = BitmapFactory.decodeStream(
                    Wearable.DataApi.getFdForAsset(apiClient, picture).await().getInputStream());
        }
    }

    /**
     * Writes this note as a checkbox-note item: to the path of the given item, or with none to
     * its own; its picture goes along only when asked for.
     */
    public PutDataMapRequest toPutDataMapRequest(boolean withBitmap, DataItem dataItem) {
        PutDataMapRequest request = PutDataMapRequest.create(
                dataItem != null ? dataItem.getUri().getPath() : CHECKBOX_NOTE_PATH + guid);
        DataMap dataMap = request.getDataMap();
        dataMap.putString("GUID", guid);
        dataMap.putString("TITLE", title);
        dataMap.putInt("COUNT", todos.size());
        for (int i = 0; i < todos.size(); i++) {
            dataMap.putString("TEXT_" + i, todos.get(i).text);
            dataMap.putBoolean("CHECKED_" + i, todos.get(i).checked);
        }
        if (withBitmap && bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            dataMap.putAsset("BITMAP", Asset.createFromBytes(stream.toByteArray()));
        }
        return request;
    }

    public static boolean isNoteDataItem(DataItem dataItem) {
        return dataItem.getUri().getPath().startsWith(CHECKBOX_NOTE_PATH);
    }

    /**
     * Whether a new request's uri, which has no host yet, names the same item as a stored one.
     */
    public static boolean urisMatch(Uri newUri, Uri storedUri) {
        return newUri.getPath().equals(storedUri.getPath());
    }

    /**
     * The note's guid for a checkbox-note item, null for any other item.
     */
    public static String getGuid(DataItem dataItem) {
        return isNoteDataItem(dataItem) ? dataItem.getUri().getLastPathSegment() : null;
    }

    private NoteExtract(Parcel in) {
        guid = in.readString();
        title = in.readString();
        content = in.readString();
        distance = in.readFloat();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        in.readTypedList(todos, TodoElement.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(guid);
        out.writeString(title);
        out.writeString(content);
        out.writeFloat(distance);
        out.writeParcelable(bitmap, flags);
        out.writeParcelable(uri, flags);
        out.writeTypedList(todos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteExtract> CREATOR = new Creator<NoteExtract>() {
        @Override
        public NoteExtract createFromParcel(Parcel in) {
            return new NoteExtract(in);
        }

        @Override
        public NoteExtract[] newArray(int size) {
            return new NoteExtract[size];
        }
    };
}
