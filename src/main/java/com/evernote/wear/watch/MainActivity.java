/*
 * Shows the watch's start menu: a WearableListView whose entries open one of four screens (search,
 * checkbox notes, nearby notes and recent notes), all listed in the static menuItems table.
 * onCreate requests a refresh through EvernoteService and sets a MainPagerAdapter on the list. A
 * click opens the chosen entry's activity and finishes this one.
 */
package com.evernote.wear.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;

import com.evernote.wear.R;

public class MainActivity extends android.app.Activity implements WearableListView.ClickListener,
        WearableListView.OnScrollListener {

    /**
     * onClick indexes this array with the clicked view's position, so a clicked position must be 0
     * to 3.
     */
    static final MenuEntry[] menuItems;

    final int darkGray;
    final int lightGray;

    static {
        // Prepare the menu items
        menuItems = new MenuEntry[4];
        menuItems[0] = new MenuEntry(R.string.title_search, R.drawable.ic_search, SearchActivity.class);
        menuItems[1] = new MenuEntry(R.string.title_activity_checkbox_notes, R.drawable.ic_note_checkmark, CheckboxNotesActivity.class);
        menuItems[2] = new MenuEntry(R.string.title_activity_nearby_notes, R.drawable.ic_note_nearby, NearbyNotesActivity.class);
        menuItems[3] = new MenuEntry(R.string.title_activity_recent_notes, R.drawable.ic_note_recent, RecentNotesActivity.class);
    }

    public MainActivity() {
        darkGray = Color.parseColor("#434343");
        lightGray = Color.parseColor("#a2a2a2");
    }


    /* WearableListView.ClickListener methods */

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        MainPageView mainPageView = (MainPageView) viewHolder.itemView;
        // The activity class comes from the menu entry at the clicked position.
        startActivity(new Intent(this, menuItems[mainPageView.getPosition()].getActivityClass()));
        // finish removes the menu from the back stack, so leaving the chosen screen does not
        // return to it.
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {
        // Do nothing
    }

    /* WearableListView.OnScrollListener methods */

    @Override
    public void onCentralPositionChanged(int i) {
        // Do nothing
    }

    @Override
    public void onAbsoluteScrollChange(int i) {
        // Do nothing
    }

    @Override
    public void onScroll(int i) {
        // Do nothing
    }

    @Override
    public void onScrollStateChanged(int i) {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckboxesActivity uses the same layout, and both find their list through
        // R.id.list_view.
        setContentView(R.layout.activity_main);

        // Ask the phone for a refresh
        EvernoteService.startRefresh(this);

        WearableListView listView = (WearableListView) findViewById(R.id.list_view);
        listView.setClipChildren(false);
        listView.setGreedyTouchMode(true);

        listView.setClickListener(this);

        listView.setAdapter(new MainPagerAdapter(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
