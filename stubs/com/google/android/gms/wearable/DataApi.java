/*
 * Stand-in for Play services' DataApi (stubs/, see README): data items of the in-process data
 * layer, stored under wear://<local node><path>; each put and delete reaches its listeners.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class DataApi {

    /**
     * Listeners and services hear of the put on the caller's thread before this returns, where
     * Play services delivers the change later, outside the call.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer layer = DataLayer.of(client.getContext());
        String path = request.getUri().getPath();
        DataItem item = new DataItem(Uri.parse("wear://" + DataLayer.LOCAL_NODE.getId() + path),
                request.dataMap);
        synchronized (layer.items) {
            layer.items.put(path, item);
        }
        layer.dataChanged(new DataEvent(DataEvent.TYPE_CHANGED, item));
        return new PendingResult<DataItemResult>(new DataItemResult(item));
    }

    /** Fails when the local node holds no item at the uri's path. */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        DataLayer layer = DataLayer.of(client.getContext());
        synchronized (layer.items) {
            return new PendingResult<DataItemResult>(new DataItemResult(layer.items.get(uri.getPath())));
        }
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        DataLayer layer = DataLayer.of(client.getContext());
        synchronized (layer.items) {
            return new PendingResult<DataItemBuffer>(
                    new DataItemBuffer(new ArrayList<DataItem>(layer.items.values())));
        }
    }

    /**
     * Only an item at exactly the uri's path is removed, and the result reports success even when
     * nothing was; Play services can match several items and reports how many it deleted.
     */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataLayer layer = DataLayer.of(client.getContext());
        DataItem item;
        synchronized (layer.items) {
            item = layer.items.remove(uri.getPath());
        }
        if (item != null) {
            layer.dataChanged(new DataEvent(DataEvent.TYPE_DELETED, item));
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult());
    }

    /**
     * This stub reads the asset's bytes from memory instead of opening a file descriptor.
     */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).dataListeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).dataListeners.remove(listener);
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        private final DataItem dataItem;

        DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return new Status(dataItem != null);
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }

    public static final class DeleteDataItemsResult implements Result {
        @Override
        public Status getStatus() {
            return new Status(true);
        }
    }

    public static final class GetFdForAssetResult implements Result {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) {
            this.asset = asset;
        }

        @Override
        public Status getStatus() {
            return new Status(true);
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(asset.getData());
        }
    }
}
