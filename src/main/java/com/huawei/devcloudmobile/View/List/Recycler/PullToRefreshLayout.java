/*
 * Moves its content with the finger to support pull-to-refresh and pull-to-load on top of a
 * scrolling child. onInterceptTouchEvent takes a vertical drag once it passes the touch slop and
 * the content view cannot scroll further that way. onTouchEvent then shifts every child by half
 * the finger distance. On release, going past a threshold of 60 dp starts a refresh or a load;
 * anything less animates back. While refreshing or isLoading is set, touches are not intercepted.
 * Those flags clear only through the finish methods, which also reset the translation.
 */
package com.huawei.devcloudmobile.View.List.Recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包裹PullableRecyclerView的下拉刷新、上拉加载布局。<br>
 * 列表在顶部时下拉超过阈值松手触发onRefresh，在底部时上拉超过阈值触发onLoadMore；
 * 调用方用refreshFinish/loadMoreFinish（或finishRefresh/finishLoadMore）结束，参数0成功、1失败。
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /* 已加载全部数据，不再上拉加载 */
    public boolean bottomReaching = false;
    /* 正在加载更多 */
    public boolean isLoading = false;
    /* 正在上拉 */
    public boolean isPullingUp = false;

    private OnPullListener listener;
    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    private boolean enable = true;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;
    private float offset;
    private final int touchSlop;
    /**
     * The threshold is 60 dp in pixels, for example 180 px at density 3. Because children move
     * half the finger distance, the finger must travel more than 360 px.
     */
    private final int threshold;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnable(boolean pullUpEnable) {
        this.pullUpEnable = pullUpEnable;
    }

    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setBottomReaching(boolean bottomReaching) {
        this.bottomReaching = bottomReaching;
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullableRecyclerView) {
                return getChildAt(i);
            }
        }
        // A PullableRecyclerView child is preferred; otherwise the first child is used, and null
        // when there are no children.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullDown() {
        View content = getContentView();
        // Pull-down is allowed only when the content cannot scroll further up, that is, it is at
        // the top.
        return pullDownEnable && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContentView();
        return pullUpEnable && !bottomReaching && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load is running, every touch passes to the children, so a second pull
        // cannot start.
        if (!enable || refreshing || isLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The drag begins only after the finger passes the slop in a direction the content
                // cannot scroll; dragging then stays true until release.
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the ACTION_DOWN point and halved to give pull
                // resistance; a negative offset means pulling up.
                offset = (ev.getY() - downY) / 2;
                isPullingUp = offset < 0;
                moveContent(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The edge checks run again on release, because the content's scroll state may
                // have changed during the drag.
                if (offset > threshold && canPullDown()) {
                    refreshing = true;
                    // The content stays held at the threshold while refreshing, until
                    // refreshFinish animates it back.
                    moveContent(threshold);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (offset < -threshold && canPullUp()) {
                    // The content keeps its last pulled-up translation until loadMoreFinish resets
                    // it.
                    loadMore();
                } else {
                    resetContent();
                }
                offset = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void moveContent(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    private void resetContent() {
        isPullingUp = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationY(0).setDuration(200).start();
        }
    }

    /**
     * 加载更多（上拉松手、滚到底部时自动调用）
     */
    public void loadMore() {
        // isLoading blocks interception and further autoLoad calls until loadMoreFinish clears it.
        isLoading = true;
        isPullingUp = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * 列表滚到底部时自动加载
     */
    public void autoLoad() {
        // No load starts if one is already running, if pull-up is off, or if bottomReaching marks
        // all data as loaded.
        if (!isLoading && pullUpEnable && !bottomReaching) {
            loadMore();
        }
    }

    public void refreshFinish(int result) {
        // Clearing refreshing lets the next gesture be intercepted again.
        refreshing = false;
        resetContent();
    }

    public void finishRefresh(int result) {
        refreshFinish(result);
    }

    public void loadMoreFinish(int result) {
        isLoading = false;
        resetContent();
    }

    public void finishLoadMore(int result) {
        loadMoreFinish(result);
    }
}
