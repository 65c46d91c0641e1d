package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.huawei.devcloudmobile.R;

/**
 * Footer of the comment list: loading, failed (tap to retry) or no more comments.
 */
public class CustomLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.comment_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
