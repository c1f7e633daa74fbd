/*
 * Backs the activity's WearableListView by reading the activity's current note on every count, and
 * binds each recycled CheckboxItemView by its position alone.
 */
package com.evernote.wear.watch;

import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

/**
 * The rows of CheckboxesActivity: the checkboxes of its current note, then the add row.
 */
class CheckboxesAdapter extends WearableListView.Adapter {
    final CheckboxesActivity activity;

    CheckboxesAdapter(CheckboxesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One row per checkbox plus the add row at index size: two checkboxes give three rows, at
        // positions 0 and 1 and then the add row at 2.
        return activity.noteExtract.todos.size() + 1;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(new CheckboxItemView(activity));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
        ((CheckboxItemView) viewHolder.itemView).setRow(position);
    }
}
