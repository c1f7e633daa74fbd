package com.evernote.wear.watch;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Follows the pager's notes: once there is one, the fetching message and the progress bar go;
 * while there is none, the message shows.
 */
class EmptyStateObserver extends DataSetObserver {
    final CheckboxNotesActivity activity;
    final View fetchingMessage;
    final ProgressBar progressBar;

    EmptyStateObserver(CheckboxNotesActivity activity, View fetchingMessage, ProgressBar progressBar) {
        this.activity = activity;
        this.fetchingMessage = fetchingMessage;
        this.progressBar = progressBar;
    }

    @Override
    public void onChanged() {
        boolean empty = activity.adapter.getNote(0) == null;
        fetchingMessage.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
