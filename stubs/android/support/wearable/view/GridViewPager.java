/*
 * Stand-in for the wearable support library's GridViewPager (stubs/, see README), on a framework
 * FrameLayout. It shows the fragment that its adapter gives for the current row and column, shows
 * it anew when the adapter tells of a change, and a horizontal swipe moves it to the next or the
 * previous column.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    private final GestureDetector swipes;
    private FragmentGridPagerAdapter adapter;
    private int row;
    private int column;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                int next = column + (velocityX < 0 ? 1 : -1);
                if (adapter == null || Math.abs(velocityX) < Math.abs(velocityY)
                        || next < 0 || next >= adapter.getColumnCount(row)) {
                    return false;
                }
                column = next;
                showPage();
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showPage();
            }
        });
        showPage();
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipes.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    private void showPage() {
        row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
        int columns = adapter.getRowCount() == 0 ? 0 : adapter.getColumnCount(row);
        column = Math.max(0, Math.min(column, columns - 1));
        FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
        Fragment shown = adapter.fragmentManager.findFragmentById(getId());
        if (columns > 0) {
            transaction.replace(getId(), adapter.getFragment(row, column));
        } else if (shown != null) {
            transaction.remove(shown);
        }
        transaction.commitAllowingStateLoss();
    }
}
