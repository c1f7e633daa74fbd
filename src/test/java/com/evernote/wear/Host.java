package com.evernote.wear;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evernote.wear.phone.EvernoteBridge;
import com.evernote.wear.phone.WearListenerService;
import com.evernote.wear.watch.DataLayerListenerService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import notesapp.NotesProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part under Robolectric: the notes app (its provider, package and account) and the
 * phone's location; the two listener services, created as Play services would; the services that
 * the app starts, run as Android would. AsyncTasks run at once on the caller's thread.
 */
public final class Host {
    /** A checkbox note's ENML body: Milk checked, Bread not. */
    public static final String SHOPPING = "<div><en-todo checked=\"true\"/>Milk</div><div><en-todo/>Bread</div>";
    public final Application app = RuntimeEnvironment.getApplication();
    public final DataLayerListenerService watchListener;
    public final GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
    private final Set<String> running = new HashSet<String>();

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(NotesProvider.class, EvernoteBridge.AUTHORITY);
        PackageInfo notesApp = new PackageInfo();
        notesApp.packageName = EvernoteBridge.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(notesApp);
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", EvernoteBridge.ACCOUNT_TYPE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(WearListenerService.class).create();
        watchListener = Robolectric.buildService(DataLayerListenerService.class).create().get();
    }

    /** Puts the phone at the given place. */
    public void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Adds a note to the notes app, body being its ENML within en-note; extra holds more columns. */
    public void addNote(String guid, String title, String body, long updated, ContentValues extra) {
        ContentValues values = extra == null ? new ContentValues() : extra;
        values.put("guid", guid);
        values.put("title", title);
        values.put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>" + body + "</en-note>");
        values.put("updated", updated);
        app.getContentResolver().insert(EvernoteBridge.NOTES, values);
    }

    public List<String> paths() {
        List<String> paths = new ArrayList<String>();
        for (DataItem item : Wearable.DataApi.getDataItems(client).await()) {
            paths.add(item.getUri().getPath());
        }
        return paths;
    }

    /** The data layer's item at the path, or null. */
    public DataItem item(String path) {
        return Wearable.DataApi.getDataItem(client, android.net.Uri.parse("wear:" + path)).await().getDataItem();
    }

    public String noteContent(String guid) {
        try (android.database.Cursor cursor = app.getContentResolver().query(EvernoteBridge.NOTES,
                new String[] {"content"}, "guid = ?", new String[] {guid}, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    /**
     * Runs each service that the app has started until none is left: an IntentService handles its
     * intent and stops, any other starts once and keeps running.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runServices() throws ClassNotFoundException {
        for (Intent intent = nextService(); intent != null; intent = nextService()) {
            Class type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            } else if (running.add(type.getName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    private Intent nextService() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Opens the activity that the app started last, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity openStartedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return (Activity) Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()),
                intent).setup().get();
    }

    public Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The title and text of the notification with the id, or null when there is none. */
    public String shown(int id) {
        Notification notification = notification(id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
