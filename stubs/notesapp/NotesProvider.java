/*
 * Stand-in for the phone's notes app (stubs/, see README): its content provider, over an
 * in-memory SQLite database with a table of notes (ENML content, times, place, picture) and one
 * of shortcuts. The start example and the tests register it under EvernoteBridge.AUTHORITY and
 * play the rest of the host's part: its package, its account, the phone's location.
 */
package notesapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NotesProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE notes (guid TEXT PRIMARY KEY, title TEXT, content TEXT,"
                + " created INTEGER, updated INTEGER, latitude REAL, longitude REAL, picture BLOB)");
        database.execSQL("CREATE TABLE shortcuts (_id INTEGER PRIMARY KEY, type INTEGER, guid TEXT, title TEXT)");
        return true;
    }

    /** The table is the uri's first path segment: notes or shortcuts. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
