/*
 * Adapter for the shortcuts list that reads rows from the activity's shortcuts list, whose size is
 * the item count. Each holder gets a ShortcutPageView. Binding sets the shortcut title, chooses a
 * bullet drawable from the shortcut's numeric type and records the position in the view. Changes
 * to the shortcuts list show up once the adapter is notified, as ShortcutsDataChangedNotifier
 * does.
 */
package com.evernote.wear.watch;

import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.wear.R;
import com.evernote.wear.shared.Shortcut;

class ShortcutsPagerAdapter extends WearableListView.Adapter {
    final ShortcutsActivity shortcutsActivity;

    ShortcutsPagerAdapter(ShortcutsActivity shortcutsActivity) {
        this.shortcutsActivity = shortcutsActivity;
    }

    @Override
    public int getItemCount() {
        return shortcutsActivity.shortcuts.size();
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup container, int position) {
        return createView(container, position);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
        bindView(viewHolder, position);
    }

    public void bindView(WearableListView.ViewHolder viewHolder, int position) {
        final ShortcutPageView childView = (ShortcutPageView) viewHolder.itemView;

        // The position comes from the list and must be below shortcuts.size(), the count that
        // getItemCount reported.
        final Shortcut shortcut = shortcutsActivity.shortcuts.get(position);
        Log.d("CheckboxesActivity", "Initializing shortcut " + shortcut.getTitle());
        final TextView text = (TextView) childView.findViewById(R.id.text);
        text.setText(shortcut.getTitle());
        // Pick the bullet icon by shortcut type.
        int bulletResId;
        switch (shortcut.getType()) {
            case 1:
                bulletResId = R.drawable.ic_shortcuts_note;
                break;
            case 2:
                bulletResId = R.drawable.ic_shortcuts_notebook;
                break;
            case 3:
                bulletResId = R.drawable.ic_shortcuts_stack_add;
                break;
            case 4:
                bulletResId = R.drawable.ic_shortcuts_tag;
                break;
            case 5:
                bulletResId = R.drawable.ic_shortcuts_search;
                break;
            // For an unknown type the title is already set, but the method returns before the
            // bullet image and position are updated.
            default:
                Log.e("CheckboxesActivity", "Unknown shortcut type: " + shortcut.getType());
                return;
        }
        final ImageView bullet = (ImageView) childView.findViewById(R.id.bullet);
        bullet.setImageResource(bulletResId);
        childView.setPosition(position);
    }

    public WearableListView.ViewHolder createView(ViewGroup parent, int position) {
        // The activity serves both as the row's owner, for its colours, and as its Context; parent
        // and position are unused.
        final View view = new ShortcutPageView(shortcutsActivity, shortcutsActivity);
        return new WearableListView.ViewHolder(view);
    }
}
