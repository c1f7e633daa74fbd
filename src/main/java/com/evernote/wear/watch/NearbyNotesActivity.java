/*
 * Has no screen of its own: it asks EvernoteService for nearby notes and finishes at once, and the
 * request continues in the service after the activity closes.
 */
package com.evernote.wear.watch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NearbyNotesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("NearbyNotesActivity", "Created");
        super.onCreate(savedInstanceState);

        EvernoteService.startNearbyNotes(this);
        finish();
        Log.d("NearbyNotesActivity", "Finished");

    }
}
