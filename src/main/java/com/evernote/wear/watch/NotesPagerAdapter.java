/*
 * Keeps an ordered list of checkbox notes from the Wearable data layer and shows each as one
 * column of a single-row grid. loadNotes replaces the whole list from a blocking query, and
 * handleDataChanged patches it from change events. Both end by notifying the pager, so the columns
 * are rebuilt. Each column's fragment gets its note as a Parcelable argument, and its page opens
 * the note's checkbox list or starts speech input for a new checkbox.
 */
package com.evernote.wear.watch;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.wear.R;
import com.evernote.wear.shared.NoteExtract;
import com.evernote.wear.shared.TodoElement;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row with a column for each checkbox note that the phone has put in the data layer.
 */
class NotesPagerAdapter extends FragmentGridPagerAdapter {
    /**
     * Index equals column; getNote, getFragment and getColumnCount all read this list.
     */
    private final List<NoteExtract> notes = new ArrayList<NoteExtract>();

    NotesPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    void loadNotes(GoogleApiClient apiClient) {
        // await blocks the calling thread until the data layer returns its items.
        DataItemBuffer dataItems = Wearable.DataApi.getDataItems(apiClient).await();
        try {
            // Cleared before refilling, so notes no longer in the data layer lose their columns.
            notes.clear();
            for (DataItem item : dataItems) {
                if (NoteExtract.isNoteDataItem(item)) {
                    notes.add(new NoteExtract(apiClient, item));
                }
            }
        } finally {
            // In finally, so the buffer is released even if building a NoteExtract throws.
            dataItems.release();
        }
        notifyDataSetChanged();
    }

    /**
     * A changed note takes the place of its old version, or comes last; a deleted one goes.
     */
    void handleDataChanged(GoogleApiClient apiClient, DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            String guid = NoteExtract.getGuid(event.getDataItem());
            if (guid == null) {
                continue;
            }
            // Linear search by guid; when nothing matches, column ends at notes.size().
            int column = 0;
            while (column < notes.size() && !guid.equals(notes.get(column).guid)) {
                column++;
            }
            // Removing and then inserting at the same column keeps a changed note in place. For
            // [a, b, c], a change to b gives [a, b', c], a new d lands at index 3 (the end), and
            // deleting a gives [b, c]; deleting an unknown guid changes nothing.
            if (column < notes.size()) {
                notes.remove(column);
            }
            if (event.getType() != DataEvent.TYPE_DELETED) {
                notes.add(column, new NoteExtract(apiClient, event.getDataItem()));
            }
        }
        // A single notification for the whole buffer, after every event has been applied.
        notifyDataSetChanged();
    }

    /**
     * The note of the column, or null when there is none.
     */
    NoteExtract getNote(int column) {
        return column < notes.size() ? notes.get(column) : null;
    }

    @Override
    public Fragment getFragment(int row, int column) {
        NotePageFragment fragment = new NotePageFragment();
        Bundle arguments = new Bundle();
        // Stored under the same key that CheckboxesActivity reads, and read back in
        // NotePageFragment.onCreateView.
        arguments.putParcelable(CheckboxesActivity.EXTRA_NOTE, notes.get(column));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        // Zero until a note arrives, which leaves the pager empty.
        return notes.size();
    }

    /**
     * A note's page: its title and checkboxes, which open CheckboxesActivity on a tap, and a
     * button that adds a checkbox by speech.
     */
    public static class NotePageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final NoteExtract note = getArguments().getParcelable(CheckboxesActivity.EXTRA_NOTE);
            StringBuilder text = new StringBuilder(note.title);
            for (TodoElement todo : note.todos) {
                // Puts each checkbox on its own line after the title, ☑ when checked and ☐ when
                // not, for example Shopping\n☑ Milk\n☐ Bread.
                text.append(todo.checked ? "\n\u2611 " : "\n\u2610 ").append(todo.text);
            }
            TextView noteView = new TextView(getActivity());
            noteView.setText(text);
            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), CheckboxesActivity.class)
                            .putExtra(CheckboxesActivity.EXTRA_NOTE, note));
                }
            });
            Button addButton = new Button(getActivity());
            addButton.setText(R.string.add_checkbox);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started from the hosting activity, so the recognizer's result reaches that
                    // activity's onActivityResult rather than this fragment.
                    SpeechUtils.startSpeechRecognition(getActivity());
                }
            });
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            // Text first and button second; callers reach them as children 0 and 1 of the page.
            page.addView(noteView);
            page.addView(addButton);
            return page;
        }
    }
}
