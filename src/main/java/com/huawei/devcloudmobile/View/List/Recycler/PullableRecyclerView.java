/*
 * Tells whether the list rests at its top or bottom edge, so a pull-to-refresh container can
 * decide when a drag should refresh or load instead of scrolling.
 */
package com.huawei.devcloudmobile.View.List.Recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler.PullToRefreshLayout中的列表
 */
public class PullableRecyclerView extends RecyclerView {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* 已在顶部，可下拉刷新 */
    public boolean canPullDown() {
        // canScrollVertically(-1) is false whenever nothing lies above, so an empty or short list
        // is at the top and the bottom at once.
        return !canScrollVertically(-1);
    }

    /* 已在底部，可上拉加载 */
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
