package com.evernote.wear.shared;

import com.google.android.gms.wearable.DataMap;

/**
 * One of the user's shortcuts: type 1 a note, 2 a notebook, 3 a stack, 4 a tag, 5 a search.
 */
public class Shortcut {
    private final int type;
    private final String guid;
    private final String title;

    public Shortcut(int type, String guid, String title) {
        this.type = type;
        this.guid = guid;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Puts this shortcut's fields under keys of its index, in the map whose COUNT counts them.
     */
    public void putInDataMap(DataMap dataMap, int index) {
        dataMap.putInt("TYPE_" + index, type);
        dataMap.putString("GUID_" + index, guid);
        dataMap.putString("TITLE_" + index, title);
    }
}
