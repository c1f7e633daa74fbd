/*
 * Stand-in for Play services' DataMapItem (stubs/, see README): a data item's map.
 */
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(new DataMap(dataItem.dataMap));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
