/*
 * A one-time overlay laid over an activity's content view. Builder gathers the activity, layout,
 * close-view id, background and a required tag. build() inflates the layout, wires the close
 * view's click and a touch listener, and returns the page; show() must still be called to add it.
 * dismiss() removes the overlay and records the tag through GuidePageManager, after which
 * shouldShow returns false for that tag.
 */
package com.huawei.devcloudmobile.GuidePage;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.devcloudmobile.R;

/**
 * 新功能引导页
 *
 * @see GuidePageManager#shouldShow(Activity, String)
 */

public class GuidePage {


    /**
     * 该布局的一个触摸控件，用于点击退出引导层
     */
    private int clickViewId;

    /**
     * 引导布局
     */
    private int layoutId;


    /**
     * 在引导页背景执行触摸操作时是否退出引导页。true表示退出引导页，false表示不退出
     */
    private boolean dismissOnTouch = false;


    private Activity activity;

    private FrameLayout container;

    private View guideView;

    private String pageTag;

    private int backgroundRes;

    /**
     * 加载引导页布局，获取Android根视图并设置引导图背景
     */
    public void inflateView() {
        // The activity's content root, so the overlay is drawn above the whole screen layout.
        container = (FrameLayout) activity.findViewById(android.R.id.content);
        guideView = View.inflate(activity, layoutId, null);
        // The layout must contain iv_guide_create_workitem, because the lookup result is used
        // without a null check.
        ImageView view = (ImageView) guideView.findViewById(R.id.iv_guide_create_workitem);
        view.setBackgroundResource(backgroundRes);
    }

    /**
     * 绑定引导页关闭按钮的点击事件
     */
    public void bindClick() {
        if (guideView == null) {
            return;
        }
        // clickViewId must name a view inside the inflated layout, since the result is not
        // checked.
        guideView.findViewById(clickViewId)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    /**
     * 绑定引导页触摸操作，由全局变量dismissOnTouch决定点击退出
     */
    public void bindTouch() {
        if (guideView == null) {
            return;
        }
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With dismissOnTouch false, touches on the overlay are swallowed but do not close
                // it.
                if (dismissOnTouch) {
                    dismiss();
                }
                //消耗本次触摸的事件
                return true;
            }
        });
    }

    /**
     * 显示引导页
     */
    public void show() {
        // Expects build() to have run so container is set. A second call adds a view that already
        // has a parent, which Android rejects with an exception.
        container.addView(guideView);
    }

    /**
     * 关闭引导页
     */
    public void dismiss() {
        if (container != null && guideView != null) {
            // Removing a view that is not a child does nothing, but the tag is still recorded as
            // shown.
            container.removeView(guideView);
            GuidePageManager.setPageShown(activity, pageTag, true);
        }
    }

    public static class Builder {

        /**
         * Each builder fills and returns one page instance by writing its private fields directly.
         */
        private GuidePage page = new GuidePage();

        public Builder(Activity activity) {
            page.activity = activity;
        }

        public Builder setLayoutId(@LayoutRes int layoutId) {
            page.layoutId = layoutId;
            return this;
        }

        public Builder setClickViewId(@IdRes int clickViewId) {
            page.clickViewId = clickViewId;
            return this;
        }

        public Builder setPageTag(String pageTag) {
            page.pageTag = pageTag;
            return this;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            page.backgroundRes = backgroundRes;
            return this;
        }

        public GuidePage build() {
            // The tag is required because dismiss stores the shown flag under it.
            if (TextUtils.isEmpty(page.pageTag)) {
                throw new RuntimeException("the guide page must set page tag");
            }
            page.inflateView();
            page.bindClick();
            page.bindTouch();
            return page;
        }
    }
}
