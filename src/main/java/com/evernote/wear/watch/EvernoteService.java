package com.evernote.wear.watch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evernote.wear.shared.MessageUtil;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.TodoElement;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageApi.MessageListener;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class EvernoteService extends IntentService implements ConnectionCallbacks,
        OnConnectionFailedListener, DataListener, MessageListener {

    /**
     * Built once in onCreate and reused by every queued intent, which connects and disconnects it.
     */
    private GoogleApiClient apiClient;

    public EvernoteService() {
        super("EvernoteService");
    }

    /**
     * blockingConnect waits until the attempt ends; the isConnected check then decides whether the
     * refresh message is sent at all.
     */
    private void handleRefresh() {
        apiClient.blockingConnect();

        if (!(apiClient.isConnected())) {
            Log.d("EvernoteService", "handleActionRefresh: Not connected");
            return;
        }

        sendRequest("refresh");
    }

    /**
     * Starts this service to perform a refresh. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startRefresh(Context context) {
        Log.d("EvernoteService", "starting refresh");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.setAction(ACTION_REFRESH);
        context.startService(intent);
    }

    /**
     * The note travels as a parcelable extra under its own key, beside the checkbox text in
     * EXTRA_TEXT; handleAddCheckbox reads both.
     */
    public static void startAddCheckbox(Context context, NoteExtract note, String text) {
        Log.d("EvernoteService", "starting add checkbox");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra("com.evernote.wear.action.NOTE", note);
        intent.setAction(ACTION_ADD_CHECKBOX);
        context.startService(intent);
    }

    public static void startCheckCheckbox(Context context, TodoElement element) {
        Intent intent = new Intent(context, EvernoteService.class);
        intent.setAction(ACTION_CHECK_CHECKBOX);
        intent.putExtra("com.evernote.wear.action.TODO_ELEMENT", element);
        context.startService(intent);
    }

    /**
     * The query goes in EXTRA_TEXT and later becomes the body of a search message.
     */
    public static void startSearch(Context context, String text) {
        Log.d("EvernoteService", "starting search");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.setAction(ACTION_SEARCH);
        context.startService(intent);
    }

    /**
     * Sends the given request with an empty payload.
     */
    private void sendRequest(String request) {
        // The request name is sent as the message's path, with an empty body.
        MessageUtil.sendMessage(apiClient, request, new byte[0]);
    }

    private void handleRecentNotes() {
        apiClient.blockingConnect();

        if (!(apiClient.isConnected())) {
            Log.d("EvernoteService", "handleActionRecentNotes: Not connected");
            return;
        }

        sendRequest("recentNotes");
    }

    /**
     * Starts this service to request the recent notes. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startRecentNotes(Context context) {
        Log.d("EvernoteService", "starting recent notes");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.setAction(ACTION_RECENT_NOTES);
        context.startService(intent);
    }

    /**
     * The text is later sent as the note title in a createNote message.
     */
    public static void startCreateNote(Context context, String text) {
        Log.d("EvernoteService", "starting creating note");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.setAction(ACTION_CREATE_NOTE);
        context.startService(intent);
    }

    /**
     * The body is the guid's bytes in the platform default charset; the connection is the one made
     * in onHandleIntent.
     */
    private void handleViewNote(Bundle extras) {
        String guid = extras.getString(EXTRA_TEXT);
        MessageUtil.sendMessage(apiClient, "viewNote", guid.getBytes());
    }

    private void handleNearbyNotes() {
        apiClient.blockingConnect();

        if (!(apiClient.isConnected())) {
            Log.d("EvernoteService", "handleActionNearbyNotes: Not connected");
            return;
        }

        sendRequest("nearbyNotes");
    }


    /**
     * Starts this service to request the nearby notes. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startNearbyNotes(Context context) {
        Log.d("EvernoteService", "starting nearby notes");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.setAction(ACTION_NEARBY_NOTES);
        context.startService(intent);
    }

    /**
     * Depending on the action, it carries a guid, search text, note title or checkbox text.
     */
    private static final String EXTRA_TEXT = Intent.EXTRA_TEXT;

    public static void startViewNote(Context context, String guid) {
        Log.d("EvernoteService", "starting view note");
        Intent intent = new Intent(context, EvernoteService.class);
        intent.putExtra(EXTRA_TEXT, guid);
        intent.setAction(ACTION_VIEW_NOTE);
        context.startService(intent);
    }

    /**
     * The query is encoded with the platform default charset, like the other text requests.
     */
    private void handleSearch(Bundle extras) {
        String query = extras.getString(EXTRA_TEXT);
        MessageUtil.sendMessage(apiClient, "search", query.getBytes());
    }

    /**
     * The title is read from EXTRA_TEXT and sent as default-charset bytes.
     */
    private void handleCreateNote(Bundle extras) {
        String noteTitle = extras.getString(EXTRA_TEXT);
        MessageUtil.sendMessage(apiClient, "createNote", noteTitle.getBytes());
    }

    private void handleAddCheckbox(Bundle extras) {
        Log.d("EvernoteService", "handleActionAddCheckbox: starting");
        apiClient.blockingConnect();

        if (!apiClient.isConnected()) {
            // Exit execution because apiClient is not connected to Google Play Services
            Log.e("EvernoteService", "handleActionAddCheckbox: Not connected");
            return;
        }

        NoteExtract note = extras.getParcelable("com.evernote.wear.action.NOTE");
        String checkboxText = extras.getString(EXTRA_TEXT);

        // Insert the new checkbox into the set of checkboxes, and assign the correct uri
        TodoElement item = new TodoElement();
        item.text = checkboxText;
        item.uri = note.uri;
        item.index = note.todos.size();
        note.todos.add(item);

        // Look up the current data item of the note
        DataApi.DataItemResult itemResult = Wearable.DataApi.getDataItem(apiClient, note.uri).await();
        if (!itemResult.getStatus().isSuccess()) {
            Log.e("EvernoteService", "Cannot find " + item.uri + ", " + itemResult.getStatus());
            return;
        }

        // Now, save the checkbox to the Note
        PutDataMapRequest request = note.toPutDataMapRequest(false, itemResult.getDataItem());

        Log.d("EvernoteService", "saving checkbox with new todo");

        PutDataRequest putDataReq = request.asPutDataRequest();
        Log.d("EvernoteService", "Generating DataItem: " + putDataReq);

        // A failed write is only logged; nothing is retried.
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(apiClient, putDataReq).await();

        if (!result.getStatus().isSuccess()) {
            Log.e("EvernoteService", "ERROR: failed to putDataItem: " + result.getStatus());
        } else {
            Log.d("EvernoteService", "Sent OK ...");
        }
    }

    private void handleCheckCheckbox(Bundle extras) {
        apiClient.blockingConnect();

        if (!apiClient.isConnected()) {
            // Exit execution because apiClient is not connected to Google Play Services
            Log.d("EvernoteService", "handleActionCheckCheckbox: Not connected");
            return;
        }

        TodoElement item = extras.getParcelable("com.evernote.wear.action.TODO_ELEMENT");
        // item.uri names the note's data item, so the lookup fetches the whole stored note.
        DataApi.DataItemResult itemResult = Wearable.DataApi.getDataItem(apiClient, item.uri).await();
        if (!itemResult.getStatus().isSuccess()) {
            Log.e("EvernoteService", "Cannot find " + item.uri + ", " + itemResult.getStatus());
            return;
        }

        DataItem dataItem = itemResult.getDataItem();
        NoteExtract note = new NoteExtract(apiClient, dataItem);
        note.todos.set(item.index, item);

        PutDataMapRequest request = note.toPutDataMapRequest(false, dataItem);

        Log.d("EvernoteService", "Sending checkboxes");
        PutDataRequest putDataReq = request.asPutDataRequest();
        Log.d("EvernoteService", "Generating DataItem: " + putDataReq);

        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(apiClient, putDataReq).await();

        if (!result.getStatus().isSuccess()) {
            Log.e("EvernoteService", "ERROR: failed to putDataItem: " + result.getStatus());
        } else {
            Log.d("EvernoteService", "Sent OK ...");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("EvernoteService", "onConnectionSuspended");
    }

    @Override
    public void onConnected(Bundle bundle)  {
        Log.d("EvernoteService", "onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("EvernoteService", "onConnectionFailed: " + connectionResult);
    }

    /**
     * The listeners registered in onCreate land here, but data and message events are not acted
     * on.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

    }

    @Override
    public void onMessageReceived(MessageEvent data) {

    }

    /**
     * The platform runs onCreate once per service instance, before the first intent, so one client
     * serves every queued intent until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        apiClient = new Builder(this)
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        apiClient.disconnect();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped without connecting.
        if (intent != null) {

            // This connection covers the whole dispatch; the view, search and create handlers rely
            // on it and do not check it themselves.
            apiClient.blockingConnect();

            try {
                final String action = intent.getAction();
                Log.d("EvernoteService", "Received action: " + action);
                // An unknown action matches no branch, so only the disconnect in finally runs.
                if (ACTION_NEARBY_NOTES.equals(action)) {
                    handleNearbyNotes();
                } else if (ACTION_RECENT_NOTES.equals(action)) {
                    handleRecentNotes();
                } else if (ACTION_CHECK_CHECKBOX.equals(action)) {
                    handleCheckCheckbox(intent.getExtras());
                } else if (ACTION_REFRESH.equals(action)) {
                    handleRefresh();
                } else if (ACTION_CREATE_NOTE.equals(action)) {
                    handleCreateNote(intent.getExtras());
                } else if (ACTION_SEARCH.equals(action)) {
                    handleSearch(intent.getExtras());
                } else if (ACTION_ADD_CHECKBOX.equals(action)) {
                    handleAddCheckbox(intent.getExtras());
                } else if (ACTION_VIEW_NOTE.equals(action)) {
                    handleViewNote(intent.getExtras());
                }
            } finally {
                // finally disconnects even when a handler returns early or throws, so each intent
                // starts from a new connect.
                apiClient.disconnect();
            }
        }
    }

    /**
     * The actions that the start helpers set and onHandleIntent dispatches on.
     */
    private static final String ACTION_RECENT_NOTES = "com.evernote.wear.action.RECENT_NOTES";
    private static final String ACTION_REFRESH = "com.evernote.wear.action.REFRESH";
    private static final String ACTION_NEARBY_NOTES = "com.evernote.wear.action.NEARBY_NOTES";
    private static final String ACTION_CHECK_CHECKBOX = "com.evernote.wear.action.CHECK_CHECKBOX";
    private static final String ACTION_CREATE_NOTE = "com.evernote.wear.action.CREATE_NOTE";
    private static final String ACTION_SEARCH = "com.evernote.wear.action.SEARCH";
    private static final String ACTION_ADD_CHECKBOX = "com.evernote.wear.action.ADD_CHECKBOX";
    private static final String ACTION_VIEW_NOTE = "com.evernote.wear.action.VIEW_NOTE";
}
