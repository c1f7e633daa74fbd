package com.evernote.wear.phone;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.Shortcut;
import com.evernote.wear.shared.TodoElement;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The phone's way into the notes app: its package, its account, and its content provider, whose
 * notes keep their content as ENML.
 */
public final class EvernoteBridge {
    public static final String PACKAGE = "com.evernote";
    public static final String ACCOUNT_TYPE = "com.evernote";
    public static final String AUTHORITY = "com.evernote.notes";
    /**
     * Rows with guid, title, content (ENML), picture, latitude, longitude, created and updated
     * columns, as the queries and inserts below use them.
     */
    public static final Uri NOTES = Uri.parse("content://" + AUTHORITY + "/notes");
    public static final Uri SHORTCUTS = Uri.parse("content://" + AUTHORITY + "/shortcuts");

    private EvernoteBridge() {
    }

    /**
     * The package lookup throws NameNotFoundException when the package is absent, which becomes
     * false; flags 0 asks for no extra details.
     */
    static boolean isEvernoteInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logged in here means at least one account of this type exists on the device.
     */
    static boolean isLoggedIn(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    /**
     * With no selection, this is the newest max notes of all, as plain text.
     */
    static void getRecentNotes(Context context, int max, List<NoteExtract> noteExtracts) {
        addAsText(readNotes(context, null, null, null), max, noteExtracts);
    }

    static void searchNotes(Context context, String text, int max, List<NoteExtract> noteExtracts) {
        // Wrapping in % makes LIKE match the text anywhere, and the same pattern is bound to both
        // placeholders; for example "milk" becomes "%milk%". Content is matched as raw ENML.
        String pattern = "%" + text + "%";
        addAsText(readNotes(context, "title LIKE ? OR content LIKE ?", new String[] {pattern, pattern},
                null), max, noteExtracts);
    }

    /**
     * The notes within rangeMetres of the phone, nearest first, each with its distance in metres.
     */
    static void getNearbyNotes(Context context, NearbyNotesHelper helper, int max, int rangeMetres,
            List<NoteExtract> noteExtracts) {
        Location here = helper.getLocation();
        // Without any last known fix there is nothing to measure from, so the list is left
        // unchanged.
        if (here == null) {
            return;
        }
        List<NoteExtract> nearby = new ArrayList<NoteExtract>();
        // Only rows with both coordinates are read, and passing here makes readNotes fill in each
        // note's distance.
        for (NoteExtract note : readNotes(context, "latitude IS NOT NULL AND longitude IS NOT NULL",
                null, here)) {
            // A note exactly at the range is kept. With rangeMetres 500, a note at 500.0 m stays
            // and one at 500.1 m is dropped.
            if (note.distance <= rangeMetres) {
                nearby.add(note);
            }
        }
        // readNotes returns newest first, so the list is re-sorted by ascending distance to put
        // the nearest notes first.
        Collections.sort(nearby, new Comparator<NoteExtract>() {
            @Override
            public int compare(NoteExtract a, NoteExtract b) {
                return Float.compare(a.distance, b.distance);
            }
        });
        // Capping after the sort keeps the max nearest notes, not the max newest.
        addAsText(nearby, max, noteExtracts);
    }

    static void createNote(Context context, String text) {
        // One timestamp serves both created and updated, so the new note sorts as newest in
        // readNotes.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A random UUID string becomes the guid, the key that loadNote, updateNote and viewNote
        // look notes up by.
        values.put("guid", UUID.randomUUID().toString());
        values.put("title", text);
        // The text is HTML-escaped before it goes into the ENML body. For example, "a<b" is stored
        // as <div>a&lt;b</div>, so the markup stays well formed.
        values.put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note><div>" + TextUtils.htmlEncode(text) + "</div></en-note>");
        values.put("created", now);
        values.put("updated", now);
        context.getContentResolver().insert(NOTES, values);
    }

    static void saveNoteText(Context context, String text) {
        createNote(context, text);
    }

    static void getShortcuts(Context context, int max, List<Shortcut> shortcuts) {
        // Shortcuts come in _id order, and a null cursor leaves the list as it is.
        Cursor cursor = context.getContentResolver().query(SHORTCUTS, null, null, null, "_id");
        if (cursor == null) {
            return;
        }
        try {
            // The size check runs before moveToNext, so no row is consumed once the list holds max
            // entries. That count includes anything the caller already put in the list.
            while (shortcuts.size() < max && cursor.moveToNext()) {
                shortcuts.add(new Shortcut(cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        string(cursor, "guid"), string(cursor, "title")));
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            cursor.close();
        }
    }

    /**
     * Fills in the title, text and picture of the note with the extract's guid.
     */
    static void loadNote(Context context, NoteExtract noteExtract) {
        List<NoteExtract> notes = new ArrayList<NoteExtract>();
        // Reusing addAsText with max 1 delivers the content as plain text, like the other lists.
        addAsText(readNotes(context, "guid = ?", new String[] {noteExtract.guid}, null), 1, notes);
        // When no note has the guid, the extract keeps its old fields.
        if (!notes.isEmpty()) {
            noteExtract.title = notes.get(0).title;
            noteExtract.content = notes.get(0).content;
            noteExtract.bitmap = notes.get(0).bitmap;
        }
    }

    /**
     * The newest notes that hold checkboxes, each with its checkboxes in the order of its content.
     */
    static void getCheckboxNotes(Context context, int max, List<NoteExtract> noteExtracts,
            boolean withBitmap) throws IOException, XmlPullParserException {
        for (NoteExtract note : readNotes(context, "content LIKE ?", new String[] {"%<en-todo%"}, null)) {
            // max counts what the caller's list already holds, so a list that is partly filled
            // gets fewer additions.
            if (noteExtracts.size() >= max) {
                break;
            }
            walkEnml(note.content, note.todos, false);
            if (!withBitmap) {
                // Dropping the decoded picture when it is not wanted keeps it out of the extract
                // that is sent on.
                note.bitmap = null;
            }
            noteExtracts.add(note);
        }
    }

    /**
     * Writes the extract's checked states into the note's checkboxes and appends the checkboxes
     * that the note does not have yet.
     */
    static void updateNote(Context context, NoteExtract noteExtract)
            throws IOException, XmlPullParserException {
        // The one-element array serves both the lookup and the where clause of the update.
        String[] guid = {noteExtract.guid};
        List<NoteExtract> notes = readNotes(context, "guid = ?", guid, null);
        // A missing note gives null, and update mode also returns null when no state differs and
        // nothing is appended. In both cases the provider is not written.
        String content = notes.isEmpty() ? null : walkEnml(notes.get(0).content, noteExtract.todos, true);
        if (content != null) {
            ContentValues values = new ContentValues();
            values.put("content", content);
            // Bumping updated moves the note to the front of readNotes' newest-first order.
            values.put("updated", System.currentTimeMillis());
            context.getContentResolver().update(NOTES, values, "guid = ?", guid);
        }
    }

    /**
     * Opens the note in the notes app.
     */
    static void viewNote(Context context, String guid) {
        // The note's URI is the notes URI with the guid appended as one path segment.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(NOTES, guid));
        // Setting the package limits the intent to the notes app.
        intent.setPackage(PACKAGE);
        // NEW_TASK lets the activity start from a context that is not an activity, such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Walks a note's ENML. Without update it reads each en-todo, with the text that follows it
     * in its element, into todos. With update it sets each en-todo's checked state from todos and
     * appends the todos past the note's last one, then returns the new ENML, or null when nothing
     * changed.
     */
    private static String walkEnml(String enml, List<TodoElement> todos, boolean update)
            throws IOException, XmlPullParserException {
        // Each token of the ENML is pulled and re-serialized into out, so the result mirrors the
        // input apart from checked attributes and appended checkboxes.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(enml));
        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        // The XML declaration is written anew with UTF-8 rather than copied from the input.
        serializer.startDocument("UTF-8", null);
        boolean changed = false;
        int index = 0;
        TodoElement todo = null;
        int todoDepth = 0;
        // nextToken, unlike next, reports DOCDECL, entity references and ignorable whitespace so
        // they can be copied. Comments and processing instructions fall to default and are
        // dropped.
        for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
            switch (event) {
                case XmlPullParser.DOCDECL:
                    serializer.docdecl(parser.getText());
                    break;
                case XmlPullParser.START_TAG:
                    boolean isTodo = "en-todo".equals(parser.getName());
                    serializer.startTag(null, parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (!isTodo || !"checked".equals(parser.getAttributeName(i))) {
                            serializer.attribute(null, parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                    if (isTodo) {
                        // Only the exact string "true" counts as checked; a missing attribute or
                        // any other value counts as false.
                        boolean checked = "true".equals(parser.getAttributeValue(null, "checked"));
                        todo = null;
                        if (!update) {
                            todo = new TodoElement();
                            todo.index = index;
                            todo.checked = checked;
                            todo.text = "";
                            todos.add(todo);
                            todoDepth = parser.getDepth();
                        } else if (index < todos.size() && todos.get(index).checked != checked) {
                            checked = !checked;
                            changed = true;
                        }
                        serializer.attribute(null, "checked", String.valueOf(checked));
                        index++;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (update && "en-note".equals(parser.getName())) {
                        for (; index < todos.size(); index++) {
                            serializer.startTag(null, "div").startTag(null, "en-todo")
                                    .attribute(null, "checked", String.valueOf(todos.get(index).checked))
                                    .endTag(null, "en-todo").text(todos.get(index).text).endTag(null, "div");
                            changed = true;
                        }
                    }
                    serializer.endTag(null, parser.getName());
                    if (parser.getDepth() < todoDepth) {
                        todo = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.ENTITY_REF:
                case XmlPullParser.CDSECT:
                case XmlPullParser.IGNORABLE_WHITESPACE:
                    // Text tokens are copied to the output and, while a checkbox is open, appended
                    // to its label.
                    serializer.text(parser.getText());
                    if (todo != null) {
                        todo.text += parser.getText();
                    }
                    break;
                default:
                    break;
            }
        }
        serializer.endDocument();
        for (TodoElement element : todos) {
            element.text = element.text.trim();
        }
        // Only update mode sets changed, so read mode always returns null.
        return changed ? out.toString() : null;
    }

    /**
     * The notes that the selection picks, newest first, their content as ENML; with a place, each
     * with its distance from there.
     */
    private static List<NoteExtract> readNotes(Context context, String selection,
            String[] selectionArgs, Location from) {
        List<NoteExtract> notes = new ArrayList<NoteExtract>();
        // A null projection fetches every column, and rows come newest first by updated.
        Cursor cursor = context.getContentResolver().query(NOTES, null, selection, selectionArgs,
                "updated DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return notes;
        }
        try {
            while (cursor.moveToNext()) {
                NoteExtract note = new NoteExtract();
                note.guid = string(cursor, "guid");
                note.title = string(cursor, "title");
                note.content = string(cursor, "content");
                // A null picture leaves bitmap null; decodeByteArray itself returns null for bytes
                // it cannot decode.
                byte[] picture = cursor.getBlob(cursor.getColumnIndexOrThrow("picture"));
                if (picture != null) {
                    note.bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
                if (from != null) {
                    float[] metres = new float[1];
                    // distanceBetween writes the distance in metres into the array's first slot.
                    Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), metres);
                    note.distance = metres[0];
                }
                notes.add(note);
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    /**
     * Adds up to max of the notes, their ENML content turned into plain text.
     */
    private static void addAsText(List<NoteExtract> notes, int max, List<NoteExtract> noteExtracts) {
        // The first max notes are taken in list order, so a max of 0 adds none. A negative max
        // makes subList throw IndexOutOfBoundsException.
        for (NoteExtract note : notes.subList(0, Math.min(max, notes.size()))) {
            // Html.fromHtml parses the ENML as HTML, which drops the tags, and trim strips the
            // surrounding whitespace. The note object itself is changed in place.
            note.content = note.content == null ? null : Html.fromHtml(note.content).toString().trim();
            noteExtracts.add(note);
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column does not exist.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
