package com.evernote.wear.shared;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One checkbox of a note: its text and state, its place among the note's checkboxes, and the uri
 * of the note's data item.
 */
public class TodoElement implements Parcelable {
    public String text;
    public Uri uri;
    public int index;
    public boolean checked;

    public TodoElement() {
    }

    private TodoElement(Parcel in) {
        text = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        index = in.readInt();
        checked = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeParcelable(uri, flags);
        out.writeInt(index);
        out.writeInt(checked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TodoElement> CREATOR = new Creator<TodoElement>() {
        @Override
        public TodoElement createFromParcel(Parcel in) {
            return new TodoElement(in);
        }

        @Override
        public TodoElement[] newArray(int size) {
            return new TodoElement[size];
        }
    };
}
