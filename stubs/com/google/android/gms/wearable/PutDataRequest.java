/*
 * Stand-in for Play services' PutDataRequest (stubs/, see README): a path and its data map, under
 * a uri that has no host yet.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {
    private final Uri uri;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "PutDataRequest{" + uri + ", " + dataMap + "}";
    }
}
