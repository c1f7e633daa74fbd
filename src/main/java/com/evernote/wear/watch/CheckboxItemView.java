/*
 * Draws one row of the watch's checkbox list and follows the list's focus scaling. setRow shows
 * either the checkbox at that row of the activity's note, with a checked or unchecked bullet, or,
 * for any row past the last checkbox, the add entry. The list drives scaling through the proximity
 * methods, and the stored scale is reported back as the current value.
 */
package com.evernote.wear.watch;

import android.support.wearable.view.WearableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.wear.R;
import com.evernote.wear.shared.TodoElement;

import java.util.List;

/**
 * A row of CheckboxesActivity: one checkbox of the note, or, past the last, the add row. Like
 * MainPageView, its title is dark in the centre and light elsewhere, and its bullet scales.
 */
class CheckboxItemView extends FrameLayout implements WearableListView.Item {
    final CheckboxesActivity activity;
    private final TextView titleView;
    private final ImageView bulletView;
    private float scale = 1f;
    private int row;

    CheckboxItemView(CheckboxesActivity activity) {
        super(activity);
        this.activity = activity;
        inflate(activity, R.layout.item, this);
        titleView = (TextView) findViewById(R.id.text);
        bulletView = (ImageView) findViewById(R.id.bullet);
    }

    void setRow(int row) {
        this.row = row;
        List<TodoElement> todos = activity.noteExtract.todos;
        if (row < todos.size()) {
            titleView.setText(todos.get(row).text);
            bulletView.setImageResource(todos.get(row).checked
                    ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
        } else {
            titleView.setText(R.string.add_checkbox);
            bulletView.setImageResource(R.drawable.ic_add_checkbox);
        }
    }

    int getRow() {
        return row;
    }

    @Override
    public void onScaleUpStart() {
        titleView.setTextColor(activity.darkGray);
    }

    @Override
    public void onScaleDownStart() {
        titleView.setTextColor(activity.lightGray);
    }

    @Override
    public float getCurrentProximityValue() {
        return scale;
    }

    @Override
    public float getProximityMaxValue() {
        // The list animates the bullet's scale between this maximum of 1.3 and the 0.8 minimum
        // through setScalingAnimatorValue.
        return 1.3f;
    }

    @Override
    public float getProximityMinValue() {
        return 0.8f;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        // Storing the value lets getCurrentProximityValue report the scale the animation last set.
        scale = value;
        bulletView.setScaleX(value);
        bulletView.setScaleY(value);
    }
}
