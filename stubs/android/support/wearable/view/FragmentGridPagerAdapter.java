/*
 * Stand-in for the wearable support library's FragmentGridPagerAdapter (stubs/, see README): gives
 * a GridViewPager the fragment of each row and column, and tells its observers of a change.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class FragmentGridPagerAdapter {
    final FragmentManager fragmentManager;
    private final DataSetObservable observers = new DataSetObservable();

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        observers.notifyChanged();
    }
}
