package com.evernote.wear.watch;

import android.support.v7.widget.ap;
import android.support.wearable.view.y;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.wear.R;

/**
 * Adapter with one page per entry of MainActivity.menuItems.
 */
class MainPagerAdapter extends android.support.wearable.view.s {
    final MainActivity mainActivity;

    MainPagerAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public int a() {
        return MainActivity.menuItems.length;
    }

    @Override
    public ap a(ViewGroup container, int position) {
        return createView(container, position);
    }

    @Override
    public void a(ap viewHolder, int position) {
        bindView((y) viewHolder, position);
    }

    public void bindView(y viewHolder, int position) {
        final MainPageView childView = (MainPageView) viewHolder.a;
        final TextView text = (TextView) childView.findViewById(R.id.text);
        text.setText(MainActivity.menuItems[position].getLabel());
        // The view keeps its index because a() and b() look up its icon in menuItems with it.
        childView.setPosition(position);
    }

    public y createView(ViewGroup parent, int position) {
        // A new view is made on each call. The position argument is unused here and is applied
        // later in bindView.
        final View view = new MainPageView(mainActivity, mainActivity);
        return new y(view);
    }
}
