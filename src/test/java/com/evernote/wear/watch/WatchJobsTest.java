/*
 * Tests the watch screens end to end against Host. Activities are built with Robolectric, their
 * requests run through the started services on both sides, and results are checked on screen, in
 * the provider's note content or in posted notifications. Speech input is simulated by answering
 * an activity's recognizer request with a result Intent built by spoken.
 */
package com.evernote.wear.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.wear.Host;
import com.evernote.wear.R;
import com.evernote.wear.phone.EvernoteBridge;
import com.evernote.wear.phone.WearRequestHandlerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    private Host host;

    @Before
    public void setUp() {
        // Shopping, a checkbox note updated at 1, and Trip, a plain note updated at 2 and so the
        // newer of the two.
        host = new Host();
        host.addNote("shopping", "Shopping", Host.SHOPPING, 1, null);
        host.addNote("trip", "Trip", "<div>Pack the charger</div>", 2, null);
    }

    /**
     * A recognizer reply holding one phrase under EXTRA_RESULTS, the list whose first entry
     * SpeechUtils reads.
     */
    private static Intent spoken(String text) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(text)));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void menuListsFourScreensAndOpensTheTappedOne() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the menu starts the watch's service; peek leaves that intent queued.
        assertEquals(EvernoteService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        ListView rows = (ListView) menu.findViewById(R.id.list_view);
        assertEquals(4, rows.getChildCount());
        assertEquals("Search", text(rows.getChildAt(0)));
        assertEquals("Recent notes", text(rows.getChildAt(3)));
        // The first two rows are expected in different text colours.
        assertEquals(Color.parseColor("#434343"), ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#a2a2a2"), ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
        assertNotNull(((ImageView) rows.getChildAt(2).findViewById(R.id.bullet)).getDrawable());

        // Row 1 opens the checkbox notes screen, and the menu finishes once it does.
        shadowOf(rows).performItemClick(1);
        assertTrue(host.openStartedActivity() instanceof CheckboxNotesActivity);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void voiceSearchSendsThePhraseAndClosesOnCancelOrNoText() throws Exception {
        // Cancelling, or answering with only a space, must close the screen without sending a
        // search.
        for (Intent result : new Intent[] {null, spoken(" ")}) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
            shadowOf(search).receiveResult(request, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertTrue(search.isFinishing());
        }
        // Neither attempt started a service.
        assertNull(shadowOf(host.app).peekNextStartedService());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The recognizer covers the screen; coming back from it opens no second one.
        controller.pause().stop().restart();
        assertNull(shadowOf(search).getNextStartedActivityForResult());
        // charger matches only Trip, whose result is posted as 3001.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, spoken("charger"));
        host.runServices();
        assertEquals("Trip: Pack the charger", host.shown(3001));
        assertTrue(search.isFinishing());
    }

    @Test
    public void checkboxNotesShowThePhonesNotesAndAddASpokenCheckbox() throws Exception {
        CheckboxNotesActivity notes = Robolectric.buildActivity(CheckboxNotesActivity.class).setup().get();
        // Lets the phone send the checkbox notes so that the pager fills.
        host.runServices();
        ViewGroup page = (ViewGroup) notes.pager.getChildAt(0);
        assertEquals("Shopping\n\u2611 Milk\n\u2610 Bread", ((TextView) page.getChildAt(0)).getText().toString());
        // Once a note has arrived, the progress bar and the fetching message are both hidden.
        assertEquals(View.GONE, notes.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, notes.findViewById(R.id.fetching_checkboxes_message).getVisibility());

        // Child 1 is the page's add button; the recognizer's result comes back to the activity,
        // which adds Eggs unchecked to Shopping.
        page.getChildAt(1).performClick();
        Intent request = shadowOf(notes).getNextStartedActivityForResult().intent;
        shadowOf(notes).receiveResult(request, Activity.RESULT_OK, spoken("Eggs"));
        host.runServices();
        assertTrue(host.noteContent("shopping").contains("<en-todo checked=\"false\" />Eggs"));
        // The page is read again rather than reusing the old view.
        page = (ViewGroup) notes.pager.getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().endsWith("\u2610 Eggs"));
    }

    @Test
    public void checkboxNotesResolveConnectionFailuresAfterARestartAndAfterAResolution() throws Exception {
        ActivityController<CheckboxNotesActivity> controller = Robolectric.buildActivity(CheckboxNotesActivity.class).setup();
        CheckboxNotesActivity notes = controller.get();
        ConnectionResult failure = new ConnectionResult(PendingIntent.getActivity(host.app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        // The connection fails after a stop and restart, and a resolution must still start with
        // request code 1000.
        controller.pause().stop().restart().resume();
        notes.onConnectionFailed(failure);
        assertEquals(1000, shadowOf(notes).getLastIntentSenderRequest().requestCode);

        // The resolution screen covers this one, and its result comes back before it resumes.
        controller.pause().stop().restart();
        // The resolution's result is delivered while the screen is stopped, before it resumes.
        shadowOf(notes).callOnActivityResult(1000, Activity.RESULT_OK, null);
        controller.resume();
        ShadowActivity.IntentSenderRequest resolution = shadowOf(notes).getLastIntentSenderRequest();
        notes.onConnectionFailed(failure);
        // A later failure must start a new resolution, not be ignored.
        assertNotSame(resolution, shadowOf(notes).getLastIntentSenderRequest());
    }

    @Test
    public void checkboxNotesShowTheEmptyStateThenTheTimeout() throws Exception {
        // With the provider emptied, the pager stays empty, so the message and the progress bar
        // stay visible.
        host.app.getContentResolver().delete(EvernoteBridge.NOTES, null, null);
        CheckboxNotesActivity notes = Robolectric.buildActivity(CheckboxNotesActivity.class).setup().get();
        host.runServices();
        assertEquals(View.VISIBLE, notes.findViewById(R.id.fetching_checkboxes_message).getVisibility());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.progress).getVisibility());
        // Advances the main looper by 20 seconds so the delayed timeout runs; it hides the
        // progress bar and changes the message.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, notes.findViewById(R.id.progress).getVisibility());
        assertEquals("No checkbox notes", ((TextView) notes.findViewById(R.id.fetching_checkboxes_message)).getText().toString());
    }

    @Test
    public void checkboxNotesCloseWhenThePhoneCannotServeThem() throws Exception {
        // Without an account, the phone cannot serve the notes and the screen closes.
        shadowOf(android.accounts.AccountManager.get(host.app)).removeAllAccounts();
        CheckboxNotesActivity notes = Robolectric.buildActivity(CheckboxNotesActivity.class).setup().get();
        host.runServices();
        assertTrue(notes.isFinishing());
    }

    @Test
    public void checkboxListTogglesAddsRedrawsAndClosesOnDeletion() throws Exception {
        CheckboxNotesActivity notes = Robolectric.buildActivity(CheckboxNotesActivity.class).setup().get();
        host.runServices();
        ((ViewGroup) notes.pager.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the page text opens CheckboxesActivity for Shopping.
        CheckboxesActivity checkboxes = (CheckboxesActivity) host.openStartedActivity();
        host.runServices();
        ListView rows = (ListView) checkboxes.findViewById(R.id.list_view);
        // Milk, Bread and the add row.
        assertEquals(3, rows.getChildCount());
        assertEquals("Add checkbox", text(rows.getChildAt(2)));

        // Row 1 toggles Bread: the phone stores it as checked, and the row's bullet becomes the
        // checked icon.
        shadowOf(rows).performItemClick(1);
        host.runServices();
        assertTrue(host.noteContent("shopping").contains("<en-todo checked=\"true\" />Bread"));
        assertEquals(R.drawable.ic_checkbox_checked, shadowOf(((ImageView) rows.getChildAt(1)
                .findViewById(R.id.bullet)).getDrawable()).getCreatedFromResId());

        // Row 2, the add row, starts speech input; Jam is added and the list grows to four rows.
        shadowOf(rows).performItemClick(2);
        Intent request = shadowOf(checkboxes).getNextStartedActivityForResult().intent;
        shadowOf(checkboxes).receiveResult(request, Activity.RESULT_OK, spoken("Jam"));
        host.runServices();
        assertTrue(host.noteContent("shopping").contains("Jam"));
        assertEquals(4, rows.getChildCount());

        // Deleting the note and resending the checkbox notes removes its item, which closes the
        // open list.
        host.app.getContentResolver().delete(EvernoteBridge.NOTES, "guid = ?", new String[] {"shopping"});
        WearRequestHandlerService.startSendCheckboxNotes(host.app);
        host.runServices();
        assertTrue(checkboxes.isFinishing());
    }

    @Test
    public void nearbyAndRecentScreensSendTheirRequestAndClose() throws Exception {
        // The phone is located, but no note has coordinates, so nearby answers with the empty
        // page.
        host.locate(51.5, -0.12);
        for (Class<? extends Activity> screen : Arrays.asList(NearbyNotesActivity.class, RecentNotesActivity.class)) {
            // Both screens only send their request and then finish at once.
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
            host.runServices();
        }
        assertEquals("No nearby notes: null", host.shown(2001));
        // Trip, the newer note, comes first.
        assertEquals("Trip: Pack the charger", host.shown(1001));
        assertEquals("Shopping: Milk\n\nBread", host.shown(1002));
    }

    @Test
    public void notificationShowsPictureExtraPageAndOpensTheNoteOnThePhone() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG stored in the note's picture column.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues picture = new ContentValues();
        picture.put("picture", png.toByteArray());
        host.addNote("photo", "Photo", "<div>Sunset</div>", 3, picture);
        WearRequestHandlerService.startRecentNotes(host.app);
        host.runServices();

        Notification notification = host.notification(1001);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The notification carries the picture and exactly one extra wearable page.
        assertEquals(1, new NotificationCompat.WearableExtender(notification).getPages().size());
        assertEquals("Open on phone", notification.actions[0].title.toString());
        // Recent notes leave no data items behind.
        assertTrue(host.paths().isEmpty());

        // Firing the action opens the screen that finishes at once; the service then opens the
        // note, by guid, in the notes app's package.
        notification.actions[0].actionIntent.send();
        assertTrue(host.openStartedActivity().isFinishing());
        host.runServices();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(EvernoteBridge.PACKAGE, view.getPackage());
        assertEquals("photo", view.getData().getLastPathSegment());
    }

    @Test
    public void peerConnectionAsksThePhoneForARefresh() throws Exception {
        // A connected peer makes the watch ask for a refresh, which puts Shopping's checkbox item
        // in the data layer.
        host.watchListener.onPeerConnected(Wearable.NodeApi.getConnectedNodes(host.client).await().getNodes().get(0));
        host.runServices();
        assertTrue(host.paths().contains("/checkboxes/shopping"));
    }

    @Test
    public void createNoteReachesThePhone() throws Exception {
        // Creating a note from the watch must leave exactly one note with that title on the phone.
        EvernoteService.startCreateNote(host.app, "Call the bank");
        host.runServices();
        try (android.database.Cursor note = host.app.getContentResolver().query(EvernoteBridge.NOTES, null,
                "title = ?", new String[] {"Call the bank"}, null)) {
            assertEquals(1, note.getCount());
        }
    }
}
