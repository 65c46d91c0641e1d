/*
 * Extends ListView with pull-edge checks and optional left-swipe menus. setAdapter wraps every
 * adapter in SwipeAdapter, which puts each row view inside a SwipeRow whose menu buttons come from
 * the SwipeMenuCreator. Touch handling runs only while a creator is set. ACTION_DOWN records the
 * start point and row. A sideways move beyond touch slop becomes a swipe that slides that row by
 * setOffset. On release the row snaps open or shut at half the menu width. openRow holds the
 * single open row, and touching any other row closes it first.
 */
package com.huawei.devcloudmobile.View.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenu;
import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenuCreator;
import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenuItem;

/**
 * PullToRefreshLayout的列表：到顶时可下拉刷新，到底时可上拉加载。<br>
 * 设置了SwipeMenuCreator时，列表项左滑露出菜单按钮。每一行都包在一个SwipeRow里，
 * 所以行视图的getParent().getParent()就是本列表。
 */
public class PullableListView extends ListView implements Pullable {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener menuStateChangeListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private SwipeRow touchRow;
    private int touchPosition = INVALID_POSITION;
    private SwipeRow openRow;
    private SwipeAdapter swipeAdapter;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 空列表，或第一项完全显示在顶部时
     */
    public boolean canPullDown() {
        // When empty, both pull directions report true so the list can still be refreshed.
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    /**
     * 空列表，或最后一项完全显示在底部时
     */
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        // Visible children are indexed from the first visible position: with first 5 and last 9,
        // the last row is child 4.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old wrapped adapter so it stops notifying a wrapper
        // that is no longer in use.
        if (swipeAdapter != null) {
            swipeAdapter.wrapped.unregisterDataSetObserver(swipeAdapter.observer);
        }
        swipeAdapter = adapter == null ? null : new SwipeAdapter(adapter);
        super.setAdapter(swipeAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start point is recorded here as well as in onTouchEvent, because a row child that
        // takes ACTION_DOWN keeps the list's onTouchEvent from seeing it.
        if (menuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        }
        // A row that takes clicks holds the gesture: a sideways drag is taken back here to swipe
        if (menuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchRow != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            // With no menu creator, touches go to ListView unchanged and rows never slide.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only once the horizontal distance passes the slop and beats the
                // vertical distance over a SwipeRow; a mostly vertical drag stays a scroll.
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                }
                if (swiping) {
                    // An open row starts from its full menu width. For example, with a 200 px
                    // menu, a closed row moved 80 px left gets offset 80, and an open row moved 50
                    // px right gets offset 150; setOffset clamps to 0..200.
                    int base = touchRow == openRow ? touchRow.getMenuWidth() : 0;
                    touchRow.setOffset((int) (base - dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens only past half the menu width; for a 200 px menu, offset 101
                    // opens and 100 closes.
                    boolean open = touchRow.getOffset() > touchRow.getMenuWidth() / 2;
                    if (open) {
                        openMenu(touchRow);
                    } else {
                        // closeMenu resets only openRow, which may be null or another row, so the
                        // swiped row is also reset here.
                        closeMenu();
                        touchRow.setOffset(0);
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    // ListView receives this gesture's end as a cancel, not a release, so its own
                    // press and click handling for the row is dropped.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        // The child index is the position minus the first visible position; a child that is not a
        // SwipeRow leaves touchRow null and so cannot be swiped.
        View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // Touching the open row keeps it open so a swipe can start from its open state; touching
        // anywhere else closes it.
        if (openRow != null && openRow != touchRow) {
            closeMenu();
        }
    }

    private void openMenu(SwipeRow row) {
        row.setOffset(row.getMenuWidth());
        // The listener fires only when a different row becomes open, not when an already open row
        // is snapped back open.
        if (openRow != row) {
            openRow = row;
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuOpen(row.position);
            }
        }
    }

    private void closeMenu() {
        if (openRow != null) {
            SwipeRow row = openRow;
            // openRow is cleared before notifying, so a listener sees no open row.
            openRow = null;
            row.setOffset(0);
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuClose(row.position);
            }
        }
    }

    /**
     * 一行：内容占满宽度，菜单按钮排在其右侧，offset为向左滑出的距离
     */
    private class SwipeRow extends ViewGroup {
        private final View content;
        private final LinearLayout menuView;
        private int offset;
        /**
         * This is set by SwipeAdapter.getView each time the row is bound, so button clicks report
         * the row's current position.
         */
        int position;

        SwipeRow(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setImageDrawable(item.getIcon());
                button.setBackground(item.getBackground());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        closeMenu();
                    }
                });
                // Each button uses its item's width and fills the row height, so the menu is as
                // wide as all item widths summed.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        View getContent() {
            return content;
        }

        int getMenuWidth() {
            // The width is 0 until the row has been measured, so setOffset clamps any offset to 0
            // before the first layout.
            return menuView.getMeasuredWidth();
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the full row width with free height, and the menu is then measured
            // at that height so the buttons match the row.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // The content slides left by offset and the menu follows it. For a 1080 px row with
            // offset 200, the content spans -200..880 and the menu starts at 880.
            content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    /**
     * 把每一行包进SwipeRow，其余都交给原adapter
     */
    private class SwipeAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        private final DataSetObserver observer;

        SwipeAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if the wrapped adapter returns the same content view
            // from it; otherwise a new SwipeRow is built.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = wrapped.getView(position, row != null ? row.getContent() : null, parent);
            if (row == null || row.getContent() != content) {
                // A view can have only one parent, so content still attached elsewhere is detached
                // before the new row adds it.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                // Each new row gets its own menu; with no creator the menu stays empty and the row
                // cannot open wider than 0.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(parent.getContext(), content, menu);
            } else if (row != openRow) {
                row.setOffset(0);
            } else if (row.position != position) {
                closeMenu();
            }
            row.position = position;
            return row;
        }
    }
}
