/*
 * Has no screen of its own: it asks EvernoteService for recent notes and finishes at once, and the
 * request continues in the service after the activity closes.
 */
package com.evernote.wear.watch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class RecentNotesActivity extends Activity {

    private static String TAG = "RecentNotesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "RecentNotesActivity started");

        EvernoteService.startRecentNotes(this);
        finish();
    }
}
