package com.evernote.wear.watch;

import android.app.Activity;

/**
 * One row of the menu: its label, its icon and the screen that it opens.
 */
class MenuEntry {
    private final int labelResId;
    private final int iconResId;
    private final Class<? extends Activity> activityClass;

    MenuEntry(int labelResId, int iconResId, Class<? extends Activity> activityClass) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.activityClass = activityClass;
    }

    int getLabel() {
        return labelResId;
    }

    int getIconResId() {
        return iconResId;
    }

    Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
