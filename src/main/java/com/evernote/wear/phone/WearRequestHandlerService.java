/*
 * Runs on the phone as an IntentService that turns requests from elsewhere in the app into work
 * against EvernoteBridge and the Wearable data layer. Static start methods pack an action string
 * and extras into an explicit Intent. onHandleIntent then passes each intent, one at a time on the
 * service's worker thread, to a private handler. Most handlers that reach the watch connect the
 * shared GoogleApiClient with a 100 ms blocking connect, write or delete data items, and
 * disconnect in a finally block. Note handlers first call isEvernoteReady, which itself pushes an
 * account prompt to the watch when it fails, and recent-note timing is shared between handlers
 * through a long kept in java.util.prefs Preferences.
 */
package com.evernote.wear.phone;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evernote.wear.R;
import com.evernote.wear.shared.MessageUtil;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.RemoteNotificationPage;
import com.evernote.wear.shared.Shortcut;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.xmlpull.v1.XmlPullParserException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WearRequestHandlerService extends IntentService implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Node id of this phone, looked up lazily in handleCheckboxNoteChanged and kept for later
	 * intents handled by the same instance; null until the first lookup.
	 */
	private String localNodeId;
	/**
	 * Built in onCreate but not connected there; each handler that writes to the data layer
	 * connects it for its own work and disconnects afterwards, so no connection is held between
	 * intents.
	 */
	private GoogleApiClient apiClient;

	/**
	 * Created in onCreate and handed to EvernoteBridge.getNearbyNotes for each nearby-notes
	 * request.
	 */
	NearbyNotesHelper nearbyHelper;

	/**
	 * The name given to super is the name of the service's worker thread.
	 */
	public WearRequestHandlerService() {
		super("WearRequestHandlerService");
	}

	/**
	 * Syncs shortcuts and checkbox notes to the watch within one connection. The readiness check
	 * comes before connecting because a failed check sends its own notification, which connects
	 * and disconnects the client by itself. refreshShortcuts catches its own exceptions, so a
	 * shortcut failure still lets sendCheckboxNotes run; an exception from sendCheckboxNotes is
	 * only logged.
	 */
	private void handleSendCheckboxNotes() {
		if (!isEvernoteReady()) {
			Log.e(TAG, "handleActionRefresh: user not logged in");
			return;
		}

		// Waits at most 100 ms; if the client is not connected by then, the whole sync is skipped,
		// not retried.
		apiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
		if (!apiClient.isConnected()) {
			Log.e(TAG, "Cannot connect to google API client.");
			return;
		}

		try {
			refreshShortcuts();

			sendCheckboxNotes();
		} catch (Exception e) {
			Log.e(TAG, "Error refreshing: " + e);
		} finally {
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}
	}

	public static void prepare(Context context) {
	}

	/**
	 * Queues an update of a note changed on the watch; incomingUri is the data item that carried
	 * the change, passed along so handleCheckboxNoteChanged can delete it afterwards.
	 */
	public static void sendCheckboxNoteUpdate(Context context, Uri incomingUri,
			NoteExtract noteExtract) {

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_URI, incomingUri);
		bundle.putParcelable(EXTRA_NOTE, noteExtract);
		startActionWithBundle(context, ACTION_CHECKBOX_NOTE_UPDATED, bundle);

	}

	private static void startAction(Context context, String action) {
		startActionWithBundle(context, action, null);
	}

	/**
	 * Most static starters pass through here; the action string must equal one of the branches in
	 * onHandleIntent or the intent is ignored there. A null bundle adds no extras.
	 */
	private static void startActionWithBundle(Context context, String action,
			Bundle bundle) {

		Log.d(TAG, "startAction starting " + action);

		Intent intent = new Intent(context, WearRequestHandlerService.class);
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startService(intent);
	}

	/**
	 * The pages travel as a parcelable list extra and are forwarded unchanged to
	 * sendNotificationPages by handleRemoteNotification.
	 */
	public static void sendRemoteNotification(Context context,
			ArrayList<RemoteNotificationPage> notificationPages) {

		Intent intent = new Intent(context, WearRequestHandlerService.class);
		intent.putParcelableArrayListExtra(EXTRA_REMOTE_NOTIFICATION,
				notificationPages);
		intent.setAction(ACTION_SEND_REMOTE_NOTIFICATION);
		context.startService(intent);

	}

	/**
	 * Runs on the caller's thread, not through the service queue; the bytes are decoded with the
	 * platform default charset.
	 */
	public static void saveNoteText(Context context, byte[] bytes) {
		EvernoteBridge.saveNoteText(context, new String(bytes));
	}

	private void showNotification(String title, int notificationId) {
		showNotificationPage(title, null, notificationId);
	}

	/**
	 * Wraps the text in a single page numbered 1 with no image, the same shape
	 * sendNoteNotifications builds for a note without a bitmap.
	 */
	private void showNotificationPage(String title, String text,
			int notificationId) {
		RemoteNotificationPage page = new RemoteNotificationPage(title,
				text, null, 1, notificationId);
		ArrayList<RemoteNotificationPage> remoteNotificationPages = new ArrayList<RemoteNotificationPage>();
		remoteNotificationPages.add(page);

		sendNotificationPages(remoteNotificationPages);
	}

	/**
	 * Writes all pages into one data item so the watch receives them together; each page stores
	 * its fields under its list index x, so list order is page order. The method manages its own
	 * connection, connecting, writing and disconnecting, so callers cannot rely on the client
	 * staying connected after it returns.
	 */
	private void sendNotificationPages(
			ArrayList<RemoteNotificationPage> remoteNotificationPages) {

		try {

			apiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
			if (!apiClient.isConnected()) {
				Log.e(TAG, "Cannot connect to google API client.");
				return;
			}

			// The path ends with the current time in milliseconds, so each call creates a new data
			// item instead of replacing the previous one; two calls in the same millisecond would
			// share a path.
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(new Uri.Builder()
							.appendPath("notification")
							.appendPath("" + System.currentTimeMillis())
							.toString());

			DataMap dataMap = putDataMapRequest.getDataMap();
			for (int x = 0; x < remoteNotificationPages.size(); x++) {
				RemoteNotificationPage notePage = remoteNotificationPages.get(x);
				notePage.putInDataMap(dataMap, x);
			}

			PutDataRequest request = putDataMapRequest.asPutDataRequest();
			DataApi.DataItemResult result = Wearable.DataApi
					.putDataItem(apiClient, request).await();

			if (result.getStatus().isSuccess()) {
				Log.d(TAG, "Sent remote notification OK ...");
			} else {
				Log.e(TAG, "ERROR: failed to putDataItem: " + result.getStatus());
			}

		} catch (Exception e) {
			Log.e(TAG, "Error sending remote notification: ", e);
		} finally {

			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}
	}

	/**
	 * Deletes one URI at a time and only logs failures, so one failed delete does not stop the
	 * rest. Expects the caller to have connected the client already.
	 */
	private void deleteDataItems(List<Uri> dataItemUris) {
		for (Uri dataItemUri : dataItemUris) {
			Log.d(TAG, "Deleting " + dataItemUri);
			DataApi.DeleteDataItemsResult deleteItemResult = Wearable.DataApi
					.deleteDataItems(apiClient, dataItemUri).await();

			if (!deleteItemResult.getStatus().isSuccess()) {
				Log.e(TAG,
						"Could not delete " + dataItemUri + " : "
								+ deleteItemResult);
			} else {
				Log.d(TAG, "Deleted " + dataItemUri);
			}

		}
	}

	/**
	 * Sends each note as its own notification through sendNotificationPages, so three notes mean
	 * three connect, write and disconnect cycles. An empty list sends nothing, which is why
	 * callers that want a no-results message check the size first.
	 */
	private void sendNoteNotifications(List<NoteExtract> noteExtracts,
			int baseId, boolean includeDistance) {

		if (noteExtracts.size() == 0) {
			return;
		}

		for (int i = 0; i < noteExtracts.size(); i++) {
			NoteExtract noteExtract = noteExtracts.get(i);

			ArrayList<RemoteNotificationPage> remoteNotificationPages = new ArrayList<RemoteNotificationPage>();

			Log.d(TAG, "Sending a notification for: " + noteExtract.title
					+ " with guid " + noteExtract.guid);
			// Convert to miles?
			String locale = Locale.getDefault().getISO3Country();
			// Only the ISO3 country code USA switches the title to miles.
			boolean miles = locale.equals("USA");
			// Treats distance as metres: 1609 m × 0.000621371 ≈ 1.0 mile, and 1500 m × 0.001 = 1.5
			// km.
			float distanceFactor = miles ? 0.000621371f : 0.001f;
			String title = noteExtract.title;

			if (includeDistance) {
				// The format string receives the scaled distance first and the note's own title
				// second.
				title = String.format(
						getString(miles ? R.string.title_miles
								: R.string.title_km), noteExtract.distance
								* distanceFactor, noteExtract.title);
			}

			String secondPageText;

			if (MessageUtil.isEmpty(noteExtract.content)) {
				secondPageText = null;
			} else {
				secondPageText = noteExtract.content.trim();
			}

			// The image is PNG-encoded at quality 100 and put on the first page together with the
			// untrimmed content.
			if (noteExtract.bitmap != null) {
				ByteArrayOutputStream pictureByteStream = new ByteArrayOutputStream();
				noteExtract.bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						pictureByteStream);
				byte[] imageBytes = pictureByteStream.toByteArray();
				remoteNotificationPages.add(new RemoteNotificationPage(title,
						noteExtract.content, imageBytes, 1, baseId + i));
			} else {
				remoteNotificationPages.add(new RemoteNotificationPage(title,
						noteExtract.content, null, 1, baseId + i));
			}

			// Only the first page carries the guid, so the watch can tie that page back to its
			// note.
			remoteNotificationPages.get(0).setGuid(noteExtract.guid);

			// A second page with the trimmed text is added only when page 1 also carries an image
			// and the note has text; without a bitmap the text already sits on page 1 alone.
			if (noteExtract.bitmap != null && secondPageText != null) {
				remoteNotificationPages.add(new RemoteNotificationPage(title,
						secondPageText, null, 2, baseId + i));
			}

			// Notification ids are baseId + i, so a search returning three notes uses 3001, 3002
			// and 3003. The bases are 1001 for recent notes, 2001 for nearby notes, 3001 for
			// search, and 4001 or 4002 for the account prompts.
			sendNotificationPages(remoteNotificationPages);
		}
	}

	/**
	 * Publishes the shortcut list from EvernoteBridge, requested with 50, as one data item at the
	 * fixed path shortcuts, so each refresh replaces the previous list and COUNT tells the watch
	 * how many entries to read. It then writes a separate item for each shortcut whose getType()
	 * is 1. It needs an already connected client, and any exception ends the refresh with only a
	 * log line.
	 */
	private void refreshShortcuts() {
		try {
			List<Shortcut> shortcuts = new ArrayList<Shortcut>();
			EvernoteBridge.getShortcuts(this, 50, shortcuts);

			PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(new Uri.Builder()
					.appendPath("shortcuts").toString());

			DataMap dataMap = putDataMapRequest.getDataMap();

			dataMap.putInt("COUNT", shortcuts.size());

			// Put all the shortcuts in one data item. Then put the note
			// contents of each note shortcut in its own data item.
			for (int x = 0; x < shortcuts.size(); x++) {
				Shortcut shortcut = shortcuts.get(x);

				// Each shortcut writes its fields into the shared map under its index x, matching
				// the range 0 to COUNT - 1.
				shortcut.putInDataMap(dataMap, x);
			}

			Log.d(TAG, "Sending shortcuts");

			PutDataRequest request = putDataMapRequest.asPutDataRequest();
			DataApi.DataItemResult result = Wearable.DataApi
					.putDataItem(apiClient, request).await();

			if (result.getStatus().isSuccess()) {
				Log.d(TAG, "refreshShortcuts Sent OK ...");
			} else {
				Log.e(TAG, "refreshShortcuts ERROR: failed to putDataItem: "
						+ result.getStatus());
			}

			// Write out notes for any shortcuts that are notes
			for (Shortcut shortcut : shortcuts) {

				if (shortcut.getType() == 1) {
					NoteExtract noteExtract = new NoteExtract();
					noteExtract.guid = shortcut.getGuid();
					// loadNote fills in the extract's title, content and bitmap from the guid set
					// just above.
					EvernoteBridge.loadNote(this, noteExtract);

					// The path is keyed by the note's guid, so refreshing the same shortcut
					// overwrites its earlier item.
					putDataMapRequest = PutDataMapRequest
							.create(new Uri.Builder().appendPath("note")
									.appendPath(shortcut.getGuid()).toString());

					dataMap = putDataMapRequest.getDataMap();

					dataMap.putString("TITLE", noteExtract.title);

					// CONTENT is left out of the map, not stored empty, when the note has no text.
					if (!MessageUtil.isEmpty(noteExtract.content)) {
						dataMap.putString("CONTENT", noteExtract.content);
					}

					if (noteExtract.bitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						noteExtract.bitmap.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						byte[] imageBytes = stream.toByteArray();
						// The image is attached as an Asset instead of raw bytes inside the map.
						Asset imageAsset = Asset.createFromBytes(imageBytes);
						dataMap.putAsset("BITMAP", imageAsset);
					}

					request = putDataMapRequest.asPutDataRequest();
					result = Wearable.DataApi
							.putDataItem(apiClient, request).await();

					if (result.getStatus().isSuccess()) {
						Log.d(TAG, "refreshShortcuts Sent OK ...");
					} else {
						Log.e(TAG,
								"refreshShortcuts ERROR: failed to putDataItem: "
										+ result.getStatus());
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Error refreshing shortcuts: " + e);
		}
	}

	public static void startRecentNote(Context context) {
		startAction(context, ACTION_RECENT_NOTE);
	}

	public static void startCreateNote(Context context, byte[] bytes) {
		Bundle bundle = new Bundle();
		bundle.putByteArray(EXTRA_BYTES, bytes);
		startActionWithBundle(context, ACTION_CREATE_NOTE, bundle);
	}

	private void handleRemoteNotification(Bundle bundle) {
		ArrayList<RemoteNotificationPage> remoteNotificationPages = bundle
				.getParcelableArrayList(EXTRA_REMOTE_NOTIFICATION);
		sendNotificationPages(remoteNotificationPages);
	}

	/**
	 * Mirrors the current checkbox notes to the watch: it lists the note items already stored,
	 * writes a fresh item for each checkbox note EvernoteBridge returns when asked for 10, then
	 * deletes every stored item that no new note matched. Example: stored items A, B and C with
	 * new notes matching A and C leave only B to be deleted. Requires a connected client.
	 */
	private void sendCheckboxNotes() throws IOException, XmlPullParserException {

		List<Uri> dataItemUris = getDataItemUris();

		// Null means the listing failed; stopping here keeps every stored item from being treated
		// as stale and deleted.
		if (dataItemUris == null) {
			return;
		}

		List<NoteExtract> checkboxNotes = new ArrayList<NoteExtract>();
		EvernoteBridge.getCheckboxNotes(this, 10, checkboxNotes, false);
		for (NoteExtract noteExtract : checkboxNotes) {

			PutDataMapRequest putDataMapRequest = noteExtract.toPutDataMapRequest(false, null);

			Log.d(TAG, "Sending checkboxes");

			// Existing data items that match the new one are kept out of the
			// list of items deleted below
			PutDataRequest request = putDataMapRequest.asPutDataRequest();
			Uri newDataItemUri = request.getUri();
			List<Uri> matches = new ArrayList<Uri>();
			for (Uri dataItemUri : dataItemUris) {
				if (NoteExtract.urisMatch(newDataItemUri, dataItemUri)) {
					matches.add(dataItemUri);
					Log.d(TAG, "Found match: " + dataItemUri);
				} else {
					Log.d(TAG, dataItemUri + " no match for "
							+ request.getUri());
				}
			}

			// Matches are dropped before the put, so a matched item is kept even if this put
			// fails.
			dataItemUris.removeAll(matches);

			Log.d(TAG, "Generating DataItem: " + request);
			DataApi.DataItemResult result = Wearable.DataApi
					.putDataItem(apiClient, request).await();

			if (result.getStatus().isSuccess()) {
				Log.d(TAG, "Sent OK ...");
			} else {
				Log.e(TAG, "ERROR: failed to putDataItem: " + result.getStatus());
			}
		}

		// Then delete any remaining data items, since they had no match in
		// the latest pass
		deleteDataItems(dataItemUris);

	}

	public static void startRecentNotes(Context context) {
		startAction(context, ACTION_RECENT_NOTES);
	}

	public static void startSearch(Context context, byte[] bytes) {
		Bundle bundle = new Bundle();
		bundle.putByteArray(EXTRA_BYTES, bytes);
		startActionWithBundle(context, ACTION_SEARCH, bundle);
	}

	private void handleSearch(Bundle bundle) {
		if (!isEvernoteReady()) {
			return;
		}

		byte[] bytes = bundle.getByteArray(EXTRA_BYTES);
		// The query text is decoded with the platform default charset.
		String text = new String(bytes);

		List<NoteExtract> noteExtracts = new ArrayList<NoteExtract>();
		// Requests 3 results; every result becomes its own notification with ids counting up from
		// 3001.
		EvernoteBridge.searchNotes(this, text, 3, noteExtracts);
		if (noteExtracts.size() > 0) {
			sendNoteNotifications(noteExtracts, 3000 + 1, false);
		} else {
			// The no-match message reuses 3001, the id the first result would have taken.
			showNotification(getString(R.string.no_matches), 3000 + 1);
		}
	}

	private static final String TAG = "WearRequestHandlerService";
	/**
	 * Action names that onHandleIntent compares against; the EXTRA keys below name the bundle
	 * entries each handler reads back.
	 */
	private static final String ACTION_RECENT_NOTE = "com.evernote.wear.action.RECENT_NOTE";
	private static final String ACTION_RECENT_NOTES = "com.evernote.wear.action.RECENT_NOTES";
	private static final String ACTION_NEW_RECENT_NOTE = "com.evernote.wear.action.NEW_RECENT_NOTE";
	private static final String ACTION_NEARBY_NOTES = "com.evernote.wear.action.NEARBY_NOTES";
	private static final String EXTRA_BYTES = "com.evernote.wear.extra.BYTES";
	private static final String EXTRA_URI = "com.evernote.wear.extra.URI";
	private static final String EXTRA_REMOTE_NOTIFICATION = "com.evernote.wear.extra.EXTRA_REMOTE_NOTIFICATION";
	private static final String EXTRA_NOTE = "com.evernote.wear.extra.NOTE";
	private static final String ACTION_CREATE_NOTE = "com.evernote.wear.action.CREATE_NOTE";
	private static final String ACTION_SEARCH = "com.evernote.wear.action.SEARCH";
	private static final String ACTION_SEND_CHECKBOX_NOTES = "com.evernote.wear.action.SEND_CHECKBOX_NOTES";
	private static final String ACTION_SEND_REMOTE_NOTIFICATION = "com.evernote.wear.action.SEND_REMOTE_NOTIFICATION";
	private static final String ACTION_CHECKBOX_NOTE_UPDATED = "com.evernote.wear.action.CHECKBOX_NOTE_UPDATED";
	private static final String ACTION_CLEAR_RECENT_NOTE = "com.evernote.wear.action.CLEAR_RECENT_NOTE";

	/**
	 * Lists the URIs of stored data items that NoteExtract.isNoteDataItem recognises. Returns null
	 * when the fetch fails, so callers can tell failure apart from an empty list, which is a valid
	 * answer. The buffer is released whenever it was obtained, and an error during release is
	 * swallowed so it cannot replace the result.
	 */
	private List<Uri> getDataItemUris() {

		DataItemBuffer dataItems = null;
		List<Uri> dataItemUris = new ArrayList<Uri>();

		try {
			dataItems = Wearable.DataApi.getDataItems(
					apiClient).await();

			if (!dataItems.getStatus().isSuccess()) {
				Log.d(TAG, "handleActionRefresh couldn't get data items: "
						+ dataItems.getStatus());
				return null;
			}

			for (DataItem item : dataItems) {
				if (NoteExtract.isNoteDataItem(item)) {
					dataItemUris.add(item.getUri());
				}
			}

		} finally {
			try {
				if (dataItems != null) {
					dataItems.release();
				}
			} catch (Exception e) {

			}
		}

		return dataItemUris;
	}

	public static void startNearbyNotes(Context context) {
		Log.d(TAG, "Starting nearby notes action");
		startAction(context, ACTION_NEARBY_NOTES);
	}

	/**
	 * Nothing is sent back to the watch after the note is created.
	 */
	private void handleCreateNote(Bundle bundle) {
		if (!isEvernoteReady()) {
			return;
		}

		byte[] bytes = bundle.getByteArray(EXTRA_BYTES);
		EvernoteBridge.createNote(this, new String(bytes));
	}

	/**
	 * Stores the current time as the moment a new recent note appeared, under the same key
	 * handleRecentNote reads to decide whether the note is still fresh enough to show.
	 */
	private void handleNewRecentNote() {

		Calendar calendar = Calendar.getInstance();
		long millis = calendar.getTimeInMillis();

		Log.d(TAG, "handleActionNewRecentNote setting time to " + millis);

		Preferences prefs = Preferences.userRoot();
		prefs.putLong("PREFERENCE_LAST_RECENT_NOTE_TIME", millis);
	}

	public static void startNewRecentNote(Context context) {
		startAction(context, ACTION_NEW_RECENT_NOTE);
	}

	/**
	 * Applies a change made on the watch: updates the note through EvernoteBridge first, then
	 * connects and deletes the data item that carried the change. Because the update comes before
	 * connecting, a failed connection leaves the note updated but its incoming item still stored.
	 */
	private void handleCheckboxNoteChanged(Bundle bundle) {

		// The URI of the incoming data item is needed so it can be removed
		// once the change has been made.

		Uri incomingUri = bundle.getParcelable(EXTRA_URI);

		NoteExtract noteExtract = bundle.getParcelable(EXTRA_NOTE);

		try {
			Log.d(TAG, "handleActionCheckboxNoteChanged updating " + noteExtract.title);
			EvernoteBridge.updateNote(this, noteExtract);

			apiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
			if (!apiClient.isConnected()) {
				Log.e(TAG, "Cannot connect to google API client.");
				return;
			}

			// Now delete the incoming item, unless it comes from the local
			// node.
			if (localNodeId == null) {
				// Looked up only once and cached in localNodeId for later changes.
				NodeApi.GetLocalNodeResult getLocalNodeResult = Wearable.NodeApi.getLocalNode(apiClient)
						.await();

				localNodeId = getLocalNodeResult.getNode().getId();
				Log.d(TAG, "Got local node: id: " + localNodeId);
			}
			Log.d(TAG, "Got incoming url host: " + incomingUri.getHost());
			// The URI host names the node that wrote the item, so items written by this phone
			// itself are kept and only items from another node are deleted.
			if (!incomingUri.getHost().equals(localNodeId)) {
				DataApi.DeleteDataItemsResult deleteResult = Wearable.DataApi
						.deleteDataItems(apiClient, incomingUri)
						.await();

				if (!deleteResult.getStatus().isSuccess()) {
					Log.e(TAG,
							"Cannot delete node: " + deleteResult.getStatus());
				} else {
					Log.d(TAG, "Deleted " + incomingUri);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "Google API client suspended");
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "Google API client connected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "Google API client connection failed: " + connectionResult);
	}

	/**
	 * Runs once per service instance before its first intent; the client is only built here, and
	 * each handler connects it when needed.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		nearbyHelper = new NearbyNotesHelper(this);

		ScreenOffDetectorService.start(this);

		apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

	}

	/**
	 * IntentService hands intents over one at a time on its worker thread, so handlers never run
	 * concurrently and can share apiClient and localNodeId without locking. A null intent or an
	 * unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Log.d(TAG, "onHandleIntent for " + action);
			if (ACTION_RECENT_NOTE.equals(action)) {
				handleRecentNote();
			} else if (ACTION_RECENT_NOTES.equals(action)) {
				handleRecentNotes();
			} else if (ACTION_NEARBY_NOTES.equals(action)) {
				handleNearbyNotes();
			} else if (ACTION_NEW_RECENT_NOTE.equals(action)) {
				handleNewRecentNote();
			} else if (ACTION_SEND_CHECKBOX_NOTES.equals(action)) {
				handleSendCheckboxNotes();
			} else if (ACTION_CHECKBOX_NOTE_UPDATED.equals(action)) {
				handleCheckboxNoteChanged(intent.getExtras());
			} else if (ACTION_CREATE_NOTE.equals(action)) {
				handleCreateNote(intent.getExtras());
			} else if (ACTION_SEND_REMOTE_NOTIFICATION.equals(action)) {
				handleRemoteNotification(intent.getExtras());
			} else if (ACTION_SEARCH.equals(action)) {
				handleSearch(intent.getExtras());
			} else if (ACTION_CLEAR_RECENT_NOTE.equals(action)) {
				handleClearRecentNote();
			}
		}
	}

	/**
	 * Nearby notes come from EvernoteBridge with the arguments 3 and 500 and are shown with their
	 * distance in the title; an empty result shows a single message under id 2001.
	 */
	private void handleNearbyNotes() {

		if (!isEvernoteReady()) {
			return;
		}

		Log.d(TAG, "Handling nearby notes");

		List<NoteExtract> noteExtracts = new ArrayList<NoteExtract>();
		EvernoteBridge.getNearbyNotes(this, nearbyHelper, 3, 500, noteExtracts);

		Log.d(TAG, "Got " + noteExtracts.size() + " nearby notes");

		if (noteExtracts.size() > 0) {
			sendNoteNotifications(noteExtracts, 2000 + 1, true);
		} else {
			showNotification(getString(R.string.no_nearby_notes), 2000 + 1);
		}
	}

	public static void startSendCheckboxNotes(Context context) {

		// Send the check box notes
		startAction(context, ACTION_SEND_CHECKBOX_NOTES);

	}

	/**
	 * Returns true when the app is installed and logged in. Otherwise it sends one page explaining
	 * the problem to the watch and returns false. Installation is checked first, so a missing app
	 * gets id 4002 even if login would also fail. The prompt goes through sendNotificationPages,
	 * so calling this while the client is connected leaves it disconnected.
	 */
	private boolean isEvernoteReady() {

		// No account, not logged in: Tell the user
		String title = null;
		String text = null;
		int notificationId = -1;

		if (!EvernoteBridge.isEvernoteInstalled(this)) {
			title = getString(R.string.evernote_not_installed);
			text = getString(R.string.install_evernote);

			notificationId = 4000 + 2;
		} else if (!EvernoteBridge.isLoggedIn(this)) {
			title = getString(R.string.not_logged_on);
			text = getString(R.string.please_log_in);
			notificationId = 4000 + 1;
		}

		// Bail if Evernote not ready
		if (title == null) {
			return true;
		} else {
			showNotificationPage(title, text, notificationId);
			return false;
		}
	}

	/**
	 * Unlike search and nearby notes, an empty result shows nothing on the watch, because
	 * sendNoteNotifications returns early on an empty list.
	 */
	private void handleRecentNotes() {
		if (!isEvernoteReady()) {
			Log.e(TAG, "handleActionShowRecentNote: user not logged in");
			return;
		}

		ArrayList<NoteExtract> noteExtracts = new ArrayList<NoteExtract>();
		EvernoteBridge.getRecentNotes(this, 3, noteExtracts);

		sendNoteNotifications(noteExtracts, 1000 + 1, false);

	}

	/**
	 * Shows the single most recent note only when asked within one minute of the time stored by
	 * handleNewRecentNote. Example: with 12:00:00 stored, a request at 12:00:40 finds the deadline
	 * 12:01:00 not yet passed and sends the note, while a request at 12:01:30 returns.
	 */
	private void handleRecentNote() {
		if (!isEvernoteReady()) {
			Log.e(TAG, "handleActionShowRecentNote: user not logged in");
			return;
		}

		Preferences prefs = Preferences.userRoot();
		long lastRecentNoteMillis = prefs.getLong(
				"PREFERENCE_LAST_RECENT_NOTE_TIME", 0);

		// A stored 0 is the default from getLong, meaning no time was ever recorded.
		if (lastRecentNoteMillis == 0) {
			Log.e(TAG, "handleActionShowRecentNote: lastRecentNoteMillis is zero");
			return;
		}

		Calendar lastRecentNoteCalendar = Calendar.getInstance();
		lastRecentNoteCalendar.setTimeInMillis(lastRecentNoteMillis);

		lastRecentNoteCalendar.add(Calendar.MINUTE, 1);
		Calendar currentCalendar = Calendar.getInstance();

		// A deadline equal to the current time still counts as within the minute and lets the note
		// through.
		if (lastRecentNoteCalendar.compareTo(currentCalendar) < 0) {
			// It's passed one minute
			return;
		}

		ArrayList<NoteExtract> noteExtracts = new ArrayList<NoteExtract>();
		EvernoteBridge.getRecentNotes(this, 1, noteExtracts);

		sendNoteNotifications(noteExtracts, 1000 + 1, false);

	}

	/**
	 * Sends the recent-note notification id 1001 in a message on path clearNotification so the
	 * watch can dismiss that notification.
	 */
	private void handleClearRecentNote() {
		Uri.Builder builder = new Uri.Builder();
		builder.appendPath("clearNotification").appendPath(
				new Integer(1001).toString());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(baos);
		try {
			dataOut.writeInt(1001);
			// writeInt emits four big-endian bytes; flushing makes sure they have reached baos
			// before toByteArray reads it.
			dataOut.flush();
			MessageUtil.sendMessage(apiClient, "clearNotification",
					baos.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "Error clearing recent note", e);
		}

	}

}
