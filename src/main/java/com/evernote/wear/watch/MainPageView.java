package com.evernote.wear.watch;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.wear.R;

/**
 * Menu row whose title colour changes in a() and b(), and whose bullet is scaled by
 * setScalingAnimatorValue.
 */
class MainPageView extends FrameLayout implements android.support.wearable.view.u {
    final MainActivity activity;
    private final TextView titleView;
    private final ImageView bulletView;
    private float scale = 1f;
    /**
     * Defaults to 0 until setPosition is called. a() and b() index menuItems with it, so an index
     * outside the array throws.
     */
    private int position;

    public MainPageView(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
        inflate(context, R.layout.item, this);
        titleView = (TextView) findViewById(R.id.text);
        bulletView = (ImageView) findViewById(R.id.bullet);
    }

    @Override
    public void a() {
        titleView.setTextColor(activity.darkGray);
        bulletView.setImageResource(MainActivity.menuItems[position].getIconResId());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void b() {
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
        // Scale starts at 1, which lies between the reported minimum of 0.8 and this maximum.
        return 1.3f;
    }

    @Override
    public float getProximityMinValue() {
        return 0.8f;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        // Only the bullet is scaled and the title keeps its size. The value is stored so
        // getCurrentProximityValue reports the last scale applied.
        scale = value;
        bulletView.setScaleX(value);
        bulletView.setScaleY(value);
    }
}
