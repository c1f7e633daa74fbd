/*
 * Stand-in for the wearable support library's WearableListView (stubs/, see README), on a
 * framework ListView. Its rows are the views of its Adapter's view holders; a tap on a row goes to
 * the ClickListener with the row's holder. The list's first visible row stands in its centre: that
 * row is scaled up, the others down.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class WearableListView extends ListView {
    private ClickListener clickListener;
    private boolean greedyTouchMode;
    private int centralPosition;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onClick((ViewHolder) view.getTag());
                }
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (first != centralPosition) {
                    centralPosition = first;
                    for (int i = 0; i < getChildCount(); i++) {
                        scale(getChildAt(i), first + i);
                    }
                }
            }
        });
    }

    public void setAdapter(final Adapter adapter) {
        adapter.host = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView == null
                        ? adapter.onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                adapter.onBindViewHolder(holder, position);
                scale(holder.itemView, position);
                return holder.itemView;
            }
        };
        super.setAdapter(adapter.host);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** In greedy touch mode the list keeps a touch to itself, away from the views around it. */
    public void setGreedyTouchMode(boolean greedy) {
        greedyTouchMode = greedy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (greedyTouchMode && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scaling is set at once to the item's maximum or minimum proximity value, while the library
     * animates it there; getCurrentProximityValue is never read in this stub.
     */
    private void scale(View view, int position) {
        if (view instanceof Item) {
            Item item = (Item) view;
            if (position == centralPosition) {
                item.onScaleUpStart();
                item.setScalingAnimatorValue(item.getProximityMaxValue());
            } else {
                item.onScaleDownStart();
                item.setScalingAnimatorValue(item.getProximityMinValue());
            }
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick, while the library calls it for a tap above
         * the first row.
         */
        void onTopEmptyRegionClick();
    }

    /**
     * Nothing in this stub takes or calls this listener, so none of its methods is ever invoked.
     */
    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    /** A row's view that is told when it comes to the centre and when it leaves it. */
    public interface Item {
        float getProximityMinValue();

        float getProximityMaxValue();

        float getCurrentProximityValue();

        void setScalingAnimatorValue(float value);

        void onScaleUpStart();

        void onScaleDownStart();
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter {
        private BaseAdapter host;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public final void notifyDataSetChanged() {
            if (host != null) {
                host.notifyDataSetChanged();
            }
        }
    }
}
