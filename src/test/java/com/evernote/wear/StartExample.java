/*
 * Runs the app end to end under Robolectric, with Host standing in for the phone. It prints the
 * menu rows and the returned notifications and asserts only that one notification arrived.
 */
package com.evernote.wear;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.wear.watch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the host holds a few notes, the watch's menu opens and the Recent notes row
 * is tapped; prints the menu rows and the notifications that come back to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Three notes updated at 1 to 3, so Trip is the newest.
        Host host = new Host();
        host.addNote("shopping", "Shopping", Host.SHOPPING, 1, null);
        host.addNote("ideas", "Ideas", "<div>A watch that knows my notes</div>", 2, null);
        host.addNote("trip", "Trip", "<div>Pack the charger</div>", 3, null);

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the service that opening the menu started run before the rows are read.
        host.runServices();
        ListView rows = (ListView) menu.findViewById(R.id.list_view);
        System.out.println("Menu:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText());
        }

        // Position 3 is the Recent notes row.
        shadowOf(rows).performItemClick(3);
        host.openStartedActivity();
        // Runs the request and the services that bring its notifications back to the watch.
        host.runServices();

        System.out.println("Notifications:");
        for (Notification notification : shadowOf((NotificationManager) host.app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Only 1001 is checked; the recent-notes reply posts its newest note there.
        assertNotNull(host.notification(1001));
    }
}
