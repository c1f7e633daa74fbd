/*
 * Shows a pager of checkbox notes, filled by NotesPagerAdapter once a Wearable GoogleApiClient
 * connects. onCreate asks EvernoteService for a refresh, builds the pager, schedules a
 * FetchTimeoutTask 20 seconds out and attaches an EmptyStateObserver to the adapter. onStart
 * connects and registers for data-layer changes; onStop undoes both and drops pending handler
 * callbacks. Each data change goes first to the adapter, then is scanned for notification pages
 * that close the screen. The resolvingError flag is shared by the failure callback, onStart,
 * onStop and onActivityResult, so a running resolution screen is not cut short by a reconnect or
 * disconnect.
 */
package com.evernote.wear.watch;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.evernote.wear.R;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.RemoteNotificationPage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class CheckboxNotesActivity extends android.app.Activity implements ConnectionCallbacks,
        OnConnectionFailedListener, DataListener {

    GridViewPager pager;
    NotesPagerAdapter adapter;
    private GoogleApiClient apiClient;
    /**
     * True while a resolution screen started from onConnectionFailed is open; onActivityResult
     * clears it for request code 1000.
     */
    private boolean resolvingError = false;

    private Handler handler;
    /**
     * Set in onStop, cleared in onStart and read by the connection-failure callback. It is volatile
     * so a callback on another thread sees the write.
     */
    volatile boolean stopped = false;

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Notes are loaded after each successful connect, including the reconnect that follows a
        // resolution.
        adapter.loadNotes(apiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure is ignored while a resolution is already running or after onStop, so no
        // resolution screen opens for a stopped activity.
        if (!resolvingError && !stopped) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // The result comes back through onActivityResult with request code 1000, which
                    // clears resolvingError and reconnects on RESULT_OK.
                    result.startResolutionForResult(this, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    apiClient.connect();
                }
            } else {
                resolvingError = false;
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The adapter sees every event first; the loop below only decides whether to close the
        // screen.
        adapter.handleDataChanged(apiClient, dataEvents);

        // freezeIterable takes frozen copies of the events, so each item can still be read after
        // the buffer is released.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            DataItem item = event.getDataItem();
            if (RemoteNotificationPage.isNotificationPage(item)) {
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                RemoteNotificationPage page = RemoteNotificationPage.fromDataMap(apiClient, dataMap, 0);
                // Only the pages under notification id 4001 (not signed in) or 4002 (notes app
                // missing) close this screen. Other pages are ignored here.
                if (page.getNotificationId() == 4002 || page.getNotificationId() == 4001) {
                    Log.d("CheckboxNotesActivity", "Finishing CheckboxNotesActivity because: " + page.getMessage());
                    // finish only marks the activity to close; the loop still runs over the
                    // remaining events.
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            // The resolution screen has closed: connect again once it has fixed the failure.
            resolvingError = false;
            // On any other result the client stays disconnected until the next onStart, which now
            // connects because resolvingError is false.
            if (resultCode == RESULT_OK) {
                apiClient.connect();
            }
            return;
        }
        // Any other request code is treated as a speech result for the note in the pager's current
        // column; if that column has no note, the result is dropped.
        int position = pager.getColumn();
        NoteExtract note = adapter.getNote(position);
        if (note == null) {
            Log.e("CheckboxNotesActivity", "Cannot got note extract for current row: " + note);
            return;
        }

        SpeechUtils.handleSpeechResult(this, requestCode, resultCode, data, note);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ask the phone for a refresh
        EvernoteService.startRefresh(this);

        setContentView(R.layout.activity_checkbox_notes);

        pager = (GridViewPager) findViewById(R.id.pager);
        adapter = new NotesPagerAdapter(getFragmentManager());
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        View fetchingMessage = findViewById(R.id.fetching_checkboxes_message);

        handler = new Handler();
        // The timeout task runs 20000 ms later unless onStop removes it first through
        // removeCallbacksAndMessages(null).
        handler.postDelayed(new FetchTimeoutTask(this, progressBar), 20 * 1000 /* 20 seconds */);


        // The observer is registered before the adapter is set on the pager, and so before any
        // load, because loading only starts once the client connects.
        adapter.registerDataSetObserver(new EmptyStateObserver(this, fetchingMessage, progressBar));
        pager.setAdapter(adapter);

        // The activity itself receives the connection callbacks and failures; the actual connect
        // waits for onStart.
        apiClient = new Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before connecting, so a failure from this start can open a resolution screen.
        stopped = false;
        // While a resolution screen is open the client is left as it is; onActivityResult
        // reconnects it.
        if (!resolvingError) {
            apiClient.connect();

            Wearable.DataApi.addListener(apiClient, this);
        }
    }

    @Override
    protected void onStop() {
        // Set first, so a failure callback that arrives during teardown does not start a
        // resolution.
        stopped = true;
        // Passing null removes every pending callback and message, including the fetch timeout.
        handler.removeCallbacksAndMessages(null);

        // Skipped while a resolution is open, matching the check in onStart.
        if (!resolvingError) {
            Wearable.DataApi.removeListener(apiClient, this);

            apiClient.disconnect();
        }

        super.onStop();
    }
}
