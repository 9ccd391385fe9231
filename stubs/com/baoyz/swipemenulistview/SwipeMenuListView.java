/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry
 * reachable here serves: a small working replacement written from the app's calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show a menu when swiped in the set direction. Each row view of the
 * app's adapter is laid in a row that holds the menu beside it; tapping a menu item calls the
 * listener with the row's position, and the menu closes when the listener returns false.
 */
public class SwipeMenuListView extends ListView {
    // a swipe with the finger moving left; any other direction opens with the finger moving right
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    if (row instanceof MenuRow) {
                        ((MenuRow) row).showMenu(direction == DIRECTION_LEFT ? dx < 0 : dx > 0);
                    }
                    // the list stops tracking the gesture, so it is no tap and no scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    /**
     * Hands the app's adapter on, laying each of its row views in a MenuRow; a recycled MenuRow
     * hands its own row view back to the app's adapter.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) row = new MenuRow(getContext());
            row.bind(position, content);
            return row;
        }
    }

    private class MenuRow extends LinearLayout {
        private final SwipeMenu menu = new SwipeMenu();
        private final LinearLayout menuView;
        private View content;
        private int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            if (menuCreator != null) menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                menuView.addView(itemView(menu.items.get(i), i));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        private View itemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setTextSize(item.titleSize);
            view.setTextColor(item.titleColor);
            view.setGravity(Gravity.CENTER);
            if (item.background != 0) view.setBackgroundResource(item.background);
            // Each item is a plain TextView here, with its width in pixels and its title only; the
            // stub offers no icon, unlike the library's menu items.
            view.setLayoutParams(new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        showMenu(false);
                    }
                }
            });
            return view;
        }

        void bind(int position, View content) {
            this.position = position;
            if (this.content != content) {
                if (this.content != null) removeView(this.content);
                this.content = content;
                // The row content always goes at index 0, so this stub places the menu to the
                // right of the content whichever swipe direction is set. The library instead shows
                // the menu on the side the row is swiped open from.
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            showMenu(false);
        }

        void showMenu(boolean show) {
            if (show && openRow != null && openRow != this) openRow.showMenu(false);
            // In this stub the menu appears or disappears at once by switching its visibility,
            // with no sliding animation, whereas the library slides the row content aside to
            // reveal the menu.
            menuView.setVisibility(show ? VISIBLE : GONE);
            if (show) openRow = this;
            else if (openRow == this) openRow = null;
        }
    }
}
