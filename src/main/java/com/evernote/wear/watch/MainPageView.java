/*
 * One row of the main menu list, driven by WearableListView through the Item interface. The list
 * animates a value between getProximityMinValue and getProximityMaxValue and passes it to
 * setScalingAnimatorValue, while the adapter sets the title text and position when binding. The
 * scale field is the shared state: setScalingAnimatorValue stores it and getCurrentProximityValue
 * reports it back, so the next animation starts from the bullet's current size.
 */
package com.evernote.wear.watch;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.wear.R;

/**
 * Menu row whose title colour changes in onScaleUpStart() and onScaleDownStart(), and whose
 * bullet is scaled by setScalingAnimatorValue.
 */
class MainPageView extends FrameLayout implements WearableListView.Item {
    final MainActivity activity;
    private final TextView titleView;
    private final ImageView bulletView;
    private float scale = 1f;
    /**
     * Defaults to 0 until setPosition is called. onScaleUpStart() and onScaleDownStart() index
     * menuItems with it, so an index outside the array throws.
     */
    private int position;

    public MainPageView(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // Inflates the item layout into this frame, which has to happen before the findViewById
        // calls that fill titleView and bulletView.
        inflate(context, R.layout.item, this);
        titleView = (TextView) findViewById(R.id.text);
        bulletView = (ImageView) findViewById(R.id.bullet);
    }

    @Override
    public void onScaleUpStart() {
        titleView.setTextColor(activity.darkGray);
        bulletView.setImageResource(MainActivity.menuItems[position].getIconResId());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onScaleDownStart() {
        titleView.setTextColor(activity.lightGray);
        bulletView.setImageResource(MainActivity.menuItems[position].getIconResId());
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
        // Only the bullet grows, up to 1.3 times its size; the title is never scaled.
        return 1.3f;
    }

    @Override
    public float getProximityMinValue() {
        return 0.8f;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        scale = value;
        bulletView.setScaleX(value);
        bulletView.setScaleY(value);
    }
}
