/*
 * Adapter that fills the main menu list from the static MainActivity.menuItems array, one row per
 * entry, creating a MainPageView for each holder and binding each row's label and index.
 */
package com.evernote.wear.watch;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.wear.R;

class MainPagerAdapter extends WearableListView.Adapter {
    final MainActivity mainActivity;

    MainPagerAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() {
        return MainActivity.menuItems.length;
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
        final MainPageView childView = (MainPageView) viewHolder.itemView;
        final TextView text = (TextView) childView.findViewById(R.id.text);
        // getItemCount returns menuItems.length, so the positions the list binds stay within the
        // array.
        text.setText(MainActivity.menuItems[position].getLabel());
        // The view keeps its index because onScaleUpStart() and onScaleDownStart() look up its
        // icon in menuItems with it.
        childView.setPosition(position);
    }

    public WearableListView.ViewHolder createView(ViewGroup parent, int position) {
        // The parent and position are unused; the activity serves both as the row's owner, for its
        // colours, and as its Context.
        final View view = new MainPageView(mainActivity, mainActivity);
        return new WearableListView.ViewHolder(view);
    }
}
