/*
 * Takes a spoken search query and hands it to EvernoteService. onCreate opens the platform speech
 * recognizer for one free-form result under request code 1001. onActivityResult takes the first
 * result and starts a search with it. Every path through onActivityResult finishes the activity.
 */
package com.evernote.wear.watch;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.evernote.wear.shared.MessageUtil;

import java.util.ArrayList;

public class SearchActivity extends android.app.Activity {

    /**
     * Runs in onCreate, so the recognizer opens once, and not again when its result restarts this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SearchActivity", "Launching recognizer");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // At most one result is requested; the code below reads only the first entry in any case.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SearchActivity", "onActivityResult with result code " + resultCode);
        // A cancel, missing data or any other request code simply closes the screen.
        if ((resultCode == RESULT_CANCELED)
                || (data == null)
                || (requestCode != 1001)) {
            finish();
            return;
        }

        ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // A missing or empty result list yields null, which is then handled like empty text.
        String finalText = (spokenText == null) || (spokenText.size() == 0) ? null : spokenText.get(0);
        if ((finalText == null) || (MessageUtil.isEmpty(finalText))) {
            Log.d("SearchActivity", "onActivityResult empty text");
            finish();
            return;
        } else {
            Log.d("SearchActivity", "onActivityResult searching for " + finalText);
            // The search runs in the service; this screen closes right after starting it.
            EvernoteService.startSearch(this, finalText);
            finish();
            return;
        }

    }
}
