/*
 * One row of the shortcuts list, driven by WearableListView through the Item interface. The
 * adapter sets the bullet icon, title and position; this view swaps title colours from
 * ShortcutsActivity as the row scales up or down, and setScalingAnimatorValue resizes only the
 * bullet while storing the value that getCurrentProximityValue returns.
 */
package com.evernote.wear.watch;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.wear.R;

/**
 * Like MainPageView, except onScaleUpStart() and onScaleDownStart() change only the title colour
 * and leave the adapter's bullet icon in place.
 */
class ShortcutPageView extends FrameLayout implements WearableListView.Item {
    final ShortcutsActivity activity;
    private final TextView titleView;
    private final ImageView bulletView;
    private float scale = 1f;
    /**
     * Set by the adapter during binding and only read back through getPosition; it stays 0 until
     * then.
     */
    private int position;

    public ShortcutPageView(ShortcutsActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // Inflation has to come before the lookups that fill titleView and bulletView.
        inflate(context, R.layout.item, this);
        titleView = (TextView) findViewById(R.id.text);
        bulletView = (ImageView) findViewById(R.id.bullet);
    }

    @Override
    public void onScaleUpStart() {
        titleView.setTextColor(activity.darkGrayColor);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onScaleDownStart() {
        titleView.setTextColor(activity.lightGrayColor);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public float getCurrentProximityValue() {
        return scale;
    }

    @Override
    public float getProximityMaxValue() {
        return 1.3f;
    }

    @Override
    public float getProximityMinValue() {
        return 0.8f;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        this.scale = value;
        bulletView.setScaleX(value);
        bulletView.setScaleY(value);
    }
}
