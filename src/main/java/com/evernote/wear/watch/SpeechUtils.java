package com.evernote.wear.watch;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.evernote.wear.shared.MessageUtil;
import com.evernote.wear.shared.NoteExtract;

import java.util.List;

/**
 * Speech input for a new checkbox: the recognizer's result comes back to the activity that
 * started it, which hands it on with the note that it is for.
 */
final class SpeechUtils {
    static final int SPEECH_REQUEST_CODE = 1002;

    private SpeechUtils() {
    }

    static void startSpeechRecognition(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        activity.startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    /**
     * Adds the top phrase as a checkbox of the note. A cancel, another request or no text adds
     * nothing.
     */
    static void handleSpeechResult(Activity activity, int requestCode, int resultCode, Intent data,
            NoteExtract note) {
        if (requestCode != SPEECH_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        String text = results == null || results.isEmpty() ? null : results.get(0);
        if (!MessageUtil.isEmpty(text)) {
            EvernoteService.startAddCheckbox(activity, note, text);
        }
    }
}
