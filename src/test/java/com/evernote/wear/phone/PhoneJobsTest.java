/*
 * Tests the phone side under Robolectric. Each test seeds the Host's notes provider, starts a
 * request the way the watch would and runs the started services to the end. It then inspects the
 * data layer paths, the posted notifications or the provider's rows. Notification ids group the
 * replies: 1001 onward for recent notes, 2001 onward for nearby notes, 3001 for search, and 4001
 * and 4002 for the two setup notices.
 */
package com.evernote.wear.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evernote.wear.Host;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.RemoteNotificationPage;
import com.evernote.wear.shared.TodoElement;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    private Host host;

    @Before
    public void setUp() {
        // Every test starts with Shopping, a checkbox note updated at 1, and Ideas, a plain note
        // updated at 2.
        host = new Host();
        host.addNote("shopping", "Shopping", Host.SHOPPING, 1, null);
        host.addNote("ideas", "Ideas", "<div>Plain</div>", 2, null);
    }

    /**
     * Extra provider columns that give a note a place, for the nearby test.
     */
    private ContentValues place(double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        return values;
    }

    @Test
    public void refreshSendsShortcutsAndCheckboxNotesAndDeletesStaleOnes() throws Exception {
        // Two shortcut rows, one of them pointing at the Ideas note.
        for (Object[] shortcut : new Object[][] {{1, "ideas", "Ideas"}, {2, "nb", "Work"}}) {
            ContentValues values = new ContentValues();
            values.put("type", (Integer) shortcut[0]);
            values.put("guid", (String) shortcut[1]);
            values.put("title", (String) shortcut[2]);
            host.app.getContentResolver().insert(EvernoteBridge.SHORTCUTS, values);
        }
        // A checkbox-note item for a guid that the provider does not hold; the refresh must delete
        // it.
        NoteExtract gone = new NoteExtract();
        gone.guid = "gone";
        Wearable.DataApi.putDataItem(host.client, gone.toPutDataMapRequest(false, null).asPutDataRequest());
        WearRequestHandlerService.startSendCheckboxNotes(host.app);
        host.runServices();

        // The list is compared exactly, so a leftover gone item fails, as does a plain note sent
        // as a checkbox note; Ideas appears only as its own note item.
        assertEquals(Arrays.asList("/shortcuts", "/note/ideas", "/checkboxes/shopping"), host.paths());
        assertEquals(2, DataMapItem.fromDataItem(host.item("/shortcuts")).getDataMap().getInt("COUNT"));
        assertEquals("Ideas", DataMapItem.fromDataItem(host.item("/note/ideas")).getDataMap().getString("TITLE"));
        // Decoded with the constructor the watch uses, so this checks that title, text and checked
        // state survive the round trip.
        NoteExtract note = new NoteExtract(host.client, host.item("/checkboxes/shopping"));
        assertEquals("Shopping", note.title);
        assertEquals("Bread", note.todos.get(1).text);
        assertTrue(note.todos.get(0).checked);
        assertFalse(note.todos.get(1).checked);
    }

    @Test
    public void recentNotesSendsTheThreeNewest() throws Exception {
        // With updated values 1 to 4, the three newest are B, A and Ideas; Shopping, at 1, is left
        // out, so 1004 stays empty.
        host.addNote("a", "A", "<div>a</div>", 3, null);
        host.addNote("b", "B", "<div>b</div>", 4, null);
        WearRequestHandlerService.startRecentNotes(host.app);
        host.runServices();
        assertEquals("B: b", host.shown(1001));
        assertEquals("Ideas: Plain", host.shown(1003));
        assertNull(host.shown(1004));
    }

    @Test
    public void screenOffSendsTheNoteSavedWithinTheLastMinute() throws Exception {
        // Sets the stored time 61 seconds back, one second past the minute, so the first
        // screen-off notifies nothing.
        Preferences.userRoot().putLong("PREFERENCE_LAST_RECENT_NOTE_TIME", System.currentTimeMillis() - 61000);
        ScreenOffDetectorService.start(host.app);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.runServices();
        assertNull(host.shown(1001));

        // Recording a new recent note first makes the next screen-off send the newest note, Ideas.
        WearRequestHandlerService.startNewRecentNote(host.app);
        host.runServices();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.runServices();
        assertEquals("Ideas: Plain", host.shown(1001));
    }

    @Test
    public void nearbyNotesWithinRangeNearestFirstInMilesOrKilometres() throws Exception {
        // The phone is at 51.5 N, and a thousandth of a degree of latitude is about 111 m. Cafe is
        // therefore about 0.10 km (0.06 mi) away, Park about 0.30 km and Far about 1.1 km.
        host.addNote("far", "Far", "<div>far</div>", 3, place(51.51, -0.12));
        host.addNote("park", "Park", "<div>park</div>", 4, place(51.5027, -0.12));
        host.addNote("cafe", "Cafe", "<div>cafe</div>", 5, place(51.5009, -0.12));
        host.locate(51.5, -0.12);
        // The default locale is restored in finally, so later tests do not run in US or UK.
        Locale locale = Locale.getDefault();
        try {
            for (Locale here : new Locale[] {Locale.US, Locale.UK}) {
                Locale.setDefault(here);
                WearRequestHandlerService.startNearbyNotes(host.app);
                host.runServices();
                // US shows miles to two decimals; UK shows kilometres to one.
                assertEquals(here == Locale.US ? "0.06 mi: Cafe: cafe" : "0.1 km: Cafe: cafe", host.shown(2001));
            }
        } finally {
            Locale.setDefault(locale);
        }
        // Checked after the loop, so in the UK locale; Far, about 1.1 km off, gets no
        // notification.
        assertEquals("0.3 km: Park: park", host.shown(2002));
        assertNull(host.shown(2003));
    }

    @Test
    public void searchSendsMatchesOrTheNoMatchesPage() throws Exception {
        for (String text : new String[] {"bread", "zebra"}) {
            WearRequestHandlerService.startSearch(host.app, text.getBytes());
            host.runServices();
            // The no-match page has no text, so Host.shown joins a null, which prints as the
            // string null.
            assertEquals(text.equals("bread") ? "Shopping: Milk\n\nBread" : "No matching notes: null", host.shown(3001));
        }
    }

    @Test
    public void requestsStopAtAMissingNotesAppOrAccount() throws Exception {
        // With no account, the reply is the sign-in notice and no recent notes are posted.
        shadowOf(AccountManager.get(host.app)).removeAllAccounts();
        WearRequestHandlerService.startRecentNotes(host.app);
        host.runServices();
        assertEquals("Not signed in: Sign in to the notes app on your phone.", host.shown(4001));
        assertNull(host.shown(1001));

        // Removing the package as well yields the not-installed notice, under its own id.
        shadowOf(host.app.getPackageManager()).removePackage(EvernoteBridge.PACKAGE);
        WearRequestHandlerService.startRecentNotes(host.app);
        host.runServices();
        assertEquals("The notes app is not installed: Install the notes app on your phone.", host.shown(4002));
    }

    @Test
    public void savedTextBecomesANote() throws Exception {
        // No services run, so the note is already written when this call returns; the markup
        // characters come back as typed.
        WearRequestHandlerService.saveNoteText(host.app, "Buy <tape> & glue".getBytes());
        List<NoteExtract> found = new ArrayList<NoteExtract>();
        EvernoteBridge.searchNotes(host.app, "tape", 3, found);
        assertEquals("Buy <tape> & glue", found.get(0).content);
    }

    @Test
    public void remoteNotificationPagesReachTheWatch() throws Exception {
        // Three pages share id 5001: the first gives the notification its title and text, the
        // other two become its wearable pages, and no action is added.
        ArrayList<RemoteNotificationPage> pages = new ArrayList<RemoteNotificationPage>(Arrays.asList(
                new RemoteNotificationPage("Title", "Text", null, 1, 5001),
                new RemoteNotificationPage("More", "Second", null, 2, 5001),
                new RemoteNotificationPage("Photo", "Third", new byte[] {1, 2}, 3, 5001)));
        WearRequestHandlerService.sendRemoteNotification(host.app, pages);
        host.runServices();
        Notification notification = host.notification(5001);
        assertEquals("Title: Text", host.shown(5001));
        assertEquals(2, new NotificationCompat.WearableExtender(notification).getPages().size());
        assertEquals(0, notification.actions == null ? 0 : notification.actions.length);
    }

    @Test
    public void checkboxesAreReadFromTheirElementsAndWrittenBackOnlyWhenChanged() throws Exception {
        // Updated at 3, so it is listed first; it mixes a checkbox with bold text, a plain line
        // and a second checkbox.
        host.addNote("mixed", "Mixed", "<div><en-todo checked=\"true\"/><b>Buy</b> milk</div><div>Note</div>"
                + "<div><en-todo/>Bread</div>", 3, null);
        List<NoteExtract> notes = new ArrayList<NoteExtract>();
        // Shopping and Mixed come back; Ideas has no checkbox.
        EvernoteBridge.getCheckboxNotes(host.app, 10, notes, false);
        assertEquals(2, notes.size());
        NoteExtract mixed = notes.get(0);
        assertEquals("Buy milk", mixed.todos.get(0).text);
        assertEquals("Bread", mixed.todos.get(1).text);
        // index counts checkboxes only, so the plain line between them does not move Bread off 1.
        assertEquals(1, mixed.todos.get(1).index);

        // An update with nothing changed must leave the stored content identical.
        String before = host.noteContent("mixed");
        EvernoteBridge.updateNote(host.app, mixed);
        assertEquals(before, host.noteContent("mixed"));

        mixed.todos.get(0).checked = false;
        TodoElement added = new TodoElement();
        added.text = "Salt & pepper";
        mixed.todos.add(added);
        EvernoteBridge.updateNote(host.app, mixed);
        notes.clear();
        // A limit of 1 returns only the newest checkbox note, Mixed.
        EvernoteBridge.getCheckboxNotes(host.app, 1, notes, false);
        assertEquals(1, notes.size());
        assertEquals(3, notes.get(0).todos.size());
        assertFalse(notes.get(0).todos.get(0).checked);
        assertEquals("Salt & pepper", notes.get(0).todos.get(2).text);
        // Rewriting the checkboxes keeps the other markup on their lines.
        assertTrue(host.noteContent("mixed").contains("<b>Buy</b> milk"));
    }
}
