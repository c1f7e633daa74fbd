package com.evernote.wear.watch;

import android.os.AsyncTask;
import android.util.Log;

class ShortcutsLoadTask extends AsyncTask<Void, Void, Void> {
    final ShortcutsActivity activity;

    ShortcutsLoadTask(ShortcutsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        final com.google.android.gms.wearable.k dataItems =
                com.google.android.gms.wearable.x.a.a(activity.apiClient).a();

        // On failure a log line is written and the buffer released, and refreshShortcuts still
        // runs afterwards.
        if (!dataItems.b().e()) {
            Log.d("CheckboxesActivity", "initialize couldn't get data items: " + dataItems.b());
            dataItems.d();
        } else {
            Log.d("CheckboxesActivity", "initialize processing data items response");

            try {
                for (final com.google.android.gms.wearable.i dataItem : dataItems) {
                    Log.d("CheckboxesActivity", "Considering " + dataItem.b());
                    if (activity.isShortcutItem(dataItem)) {
                        activity.loadShortcuts(dataItem);
                    }
                }
            } finally {
                dataItems.d();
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
