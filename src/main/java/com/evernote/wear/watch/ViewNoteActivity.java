package com.evernote.wear.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Has no UI. The "open on phone" action of a note's notification starts it with the note's guid;
 * it asks the phone to open that note and closes at once.
 */
public class ViewNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvernoteService.startViewNote(this, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        finish();
    }
}
