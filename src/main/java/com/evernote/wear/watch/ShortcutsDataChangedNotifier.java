/*
 * Runnable that tells the shortcuts activity's adapter its data changed, so the list re-reads the
 * item count and rebinds rows.
 */
package com.evernote.wear.watch;

import android.util.Log;

class ShortcutsDataChangedNotifier implements Runnable {
    final ShortcutsActivity activity;

    ShortcutsDataChangedNotifier(ShortcutsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("CheckboxesActivity", "onDataChanged: notifying of data set change ...");
        activity.adapter.notifyDataSetChanged();
    }
}
