package com.evernote.wear.watch;

import android.app.Activity;

/**
 * Closes the activity, from the thread that it is posted to.
 */
class FinishActivityRunnable implements Runnable {
    final Activity activity;

    FinishActivityRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
