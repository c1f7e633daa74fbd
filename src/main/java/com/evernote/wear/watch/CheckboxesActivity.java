package com.evernote.wear.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WearableListView;
import android.util.Log;

import com.evernote.wear.R;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.TodoElement;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;

public class CheckboxesActivity extends android.app.Activity implements WearableListView.ClickListener,
        WearableListView.OnScrollListener, DataListener {

    /**
     * Key of the parcelable NoteExtract that onCreate reads from the intent extras.
     */
    public static String EXTRA_NOTE = "NOTE";
    /**
     * Replaced on each matching data change; onClick and onActivityResult always read the current
     * version.
     */
    NoteExtract noteExtract;
    private GoogleApiClient apiClient;

    private Handler handler;

    WearableListView.Adapter listAdapter;

    final int darkGray;
    final int lightGray;

    public CheckboxesActivity() {
        darkGray = Color.parseColor("#434343");
        lightGray = Color.parseColor("#a2a2a2");
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        CheckboxItemView checkboxItemView = (CheckboxItemView) viewHolder.itemView;
        Log.d("CheckboxesActivity", "Changing item ... " + checkboxItemView.getRow());
        if ((checkboxItemView.getRow() == noteExtract.todos.size())) {
            SpeechUtils.startSpeechRecognition(this);
        } else {
            TodoElement item = noteExtract.todos.get(checkboxItemView.getRow());
            Log.d("CheckboxesActivity", "Clicked " + item.text + " with uri " + item.uri);
            // The flip is made on the local copy first, then the element is sent with its uri and
            // index to EvernoteService, which writes it into the note's data item.
            item.checked = !item.checked;
            EvernoteService.startCheckCheckbox(this, item);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer buffer) {
        Log.d("CheckboxesActivity", "onDataChanged.  Our URL is " + noteExtract.uri);

        // Frozen copies, so the items stay readable after the buffer is released.
        for (DataEvent event : FreezableUtils.freezeIterable(buffer)) {
            DataItem dataItem = event.getDataItem();
            Log.d("CheckboxesActivity", "onDataChanged.  Changed URL is " + dataItem.getUri());
            // Items without a guid are skipped, and so are items of another note.
            String guid = NoteExtract.getGuid(dataItem);
            if (guid != null) {
                if (!(guid.equals(noteExtract.guid))) {
                    Log.d("CheckboxesActivity", "Not our GUID");
                } else if (event.getType() == DataEvent.TYPE_DELETED) {
                    Log.d("CheckboxesActivity", "Note deleted");
                    // Check to see if the item that changed is the one we represent ...
                    if (noteExtract.uri.equals(dataItem.getUri()))   {
                        Log.d("CheckboxesActivity", "onDataChanged: item deleted");
                        // Posted to the handler created in onCreate, so finish runs on that
                        // thread's looper after this loop ends.
                        handler.post(new FinishActivityRunnable(this));
                    }
                } else {
                    Log.d("CheckboxesActivity", "onDataChanged: item modified");
                    // A fresh NoteExtract built from the changed item replaces the one that came
                    // with the intent.
                    noteExtract = new NoteExtract(apiClient, dataItem);
                    handler.post(new NotifyDataChangedRunnable(this));
                }
            }
        }
    }

    /* WearableListView.ClickListener methods */

    @Override
    public void onTopEmptyRegionClick() {
        // Do nothing
    }

    /* WearableListView.OnScrollListener methods */

    @Override
    public void onCentralPositionChanged(int i) {
        // Do nothing
    }

    @Override
    public void onAbsoluteScrollChange(int i) {
        // Do nothing
    }

    @Override
    public void onScroll(int i) {
        // Do nothing
    }

    @Override
    public void onScrollStateChanged(int i) {
        // Do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to SpeechUtils along with the current
        // noteExtract.
        SpeechUtils.handleSpeechResult(this, requestCode, resultCode, data, noteExtract);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handler = new Handler();

        EvernoteService.startRefresh(this);

        Intent intent = this.getIntent();
        if (intent != null) {
            // noteExtract has to be set here, before onClick, onDataChanged or onActivityResult
            // read it.
            noteExtract = intent.getExtras().getParcelable(CheckboxesActivity.EXTRA_NOTE);
            Log.d("CheckboxesActivity", "Initialized with note extract with guid " + noteExtract.guid + " and uri " + noteExtract.uri);
        } else {
            Log.d("CheckboxesActivity", "NO INTENT!!!");
        }

        WearableListView listView = (WearableListView) findViewById(R.id.list_view);
        listView.setClipChildren(false);
        listView.setGreedyTouchMode(true);

        listView.setClickListener(this);

        listAdapter = new CheckboxesAdapter(this);

        listView.setAdapter(listAdapter);

        // Unlike CheckboxNotesActivity, no connection callbacks are attached; loading depends only
        // on the data listener.
        apiClient = new Builder(this)
                .addApi(Wearable.API)
                .build();

    }

    @Override
    protected void onStart() {
        Log.d("CheckboxesActivity", "starting");
        super.onStart();

        Log.d("CheckboxesActivity", "Connecting google api client");
        // connect returns before the connection exists; the listener is added straight after.
        apiClient.connect();

        Wearable.DataApi.addListener(apiClient, this);

        Log.d("CheckboxesActivity", "started");
    }

    @Override
    protected void onStop() {
        Log.d("CheckboxesActivity", "Stopping");
        // The listener is removed before disconnecting, the reverse of the order in onStart.
        Wearable.DataApi.removeListener(apiClient, this);

        Log.d("CheckboxesActivity", "Disconnecting google api client");
        apiClient.disconnect();
        super.onStop();
    }
}
