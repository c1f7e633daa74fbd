package com.evernote.wear.watch;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.wear.R;

/**
 * Runs when the checkbox notes have had their time to arrive: the progress bar goes, and the
 * message, shown while there is no note, says that there is none.
 */
class FetchTimeoutTask implements Runnable {
    final CheckboxNotesActivity activity;
    final ProgressBar progressBar;

    FetchTimeoutTask(CheckboxNotesActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.fetching_checkboxes_message)).setText(R.string.no_checkbox_notes);
    }
}
