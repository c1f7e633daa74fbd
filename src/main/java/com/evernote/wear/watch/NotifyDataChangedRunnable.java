package com.evernote.wear.watch;

/**
 * Redraws the checkbox list from the activity's current note. activity.listAdapter is read when
 * run() executes.
 */
class NotifyDataChangedRunnable implements Runnable {
    final CheckboxesActivity activity;

    NotifyDataChangedRunnable(CheckboxesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listAdapter.notifyDataSetChanged();
    }
}
