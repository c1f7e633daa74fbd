/*
 * Stand-in for Play services' DataItemBuffer (stubs/, see README): a copy of the stored items, so
 * releasing it frees nothing.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public final class DataItemBuffer implements Iterable<DataItem>, Result {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return new Status(true);
    }

    public void release() {
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }
}
