/*
 * Loads shortcuts in two phases. doInBackground blocks on all data items through the activity's
 * API client and hands each item that isShortcutItem accepts to loadShortcuts; then onPostExecute,
 * on the main thread, calls refreshShortcuts through onShortcutsLoaded.
 */
package com.evernote.wear.watch;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.Wearable;

class ShortcutsLoadTask extends AsyncTask<Void, Void, Void> {
    final ShortcutsActivity activity;

    ShortcutsLoadTask(ShortcutsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // await blocks until the result arrives, which is allowed here because doInBackground runs
        // on a worker thread.
        final DataItemBuffer dataItems =
                Wearable.DataApi.getDataItems(activity.apiClient).await();

        // On failure a log line is written and the buffer released, and refreshShortcuts still
        // runs afterwards.
        if (!dataItems.getStatus().isSuccess()) {
            Log.d("CheckboxesActivity", "initialize couldn't get data items: " + dataItems.getStatus());
            dataItems.release();
        } else {
            Log.d("CheckboxesActivity", "initialize processing data items response");

            try {
                for (final DataItem dataItem : dataItems) {
                    Log.d("CheckboxesActivity", "Considering " + dataItem.getUri());
                    // Items the activity rejects are logged and skipped.
                    if (activity.isShortcutItem(dataItem)) {
                        activity.loadShortcuts(dataItem);
                    }
                }
            } finally {
                // The buffer is released in finally, so it is freed even if loadShortcuts throws.
                dataItems.release();
            }
        }
        return null;
    }

    protected void onShortcutsLoaded(Void unused) {
        activity.refreshShortcuts();
    }

    @Override
    protected void onPostExecute(Void result) {
        onShortcutsLoaded(result);
    }
}
