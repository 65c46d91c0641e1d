/*
 * Builds a full-screen popup whose content view comes from a subclass and slides in and out
 * vertically. The constructor gets the view from inflate and calls initUi. It then installs the
 * view as content over a half-transparent black background and makes a tap on it dismiss the
 * popup. showAtLocation waits for the first layout to learn the view height, then starts the enter
 * slide. dismiss runs the exit slide and removes the window only when that animation ends, and the
 * isTop flag picks whether both slides travel above or below the final position.
 */
package com.huawei.it.w3m.widget.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.huawei.it.w3m.core.system.SystemUtil;

/**
 * 内容区域为自定义样式的PopupWindow
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected Context mContext;

    protected LayoutInflater layoutInflater;

    protected View mMenuView;

    /**
     * Read each time an animation starts, so setIsTop must be called before showing or dismissing;
     * the default false makes the view move from below.
     */
    private boolean isTop;

    /**
     * Kept so that a dismiss arriving while the exit slide is still running is ignored rather than
     * starting a second exit.
     */
    private ValueAnimator exitAnim;

    /**
     * 构造器
     *
     * @param context Context
     */
    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        layoutInflater = LayoutInflater.from(SystemUtil.getApplicationContext());
        mMenuView = inflate(layoutInflater);
        // A subclass returning null leaves the popup with no content, no size, no background and
        // no click handling.
        if (mMenuView == null) {
            return;
        }
        // initUi runs before setContentView, so subclasses can already look up children through
        // findViewById here.
        initUi();
        setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        // Clicks that reach the root view go through this class's dismiss, so they play the exit
        // slide instead of closing at once.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 创建popwindow页面
     * @param inflater inflater
     * @return View
     */
    public abstract View inflate(LayoutInflater inflater);

    /**
     * 初始化popwindow页面
     */
    public abstract void initUi();

    /**
     * popwindow显示
     * @param parent parent
     * @param gravity gravity
     * @param x x
     * @param y y
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The enter animation starts once the content is laid out, just before the first frame is
        // drawn, so the first frame already has the start offset.
        super.showAtLocation(parent, gravity, x, y);
        mMenuView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call so the enter slide starts once, with the real laid-out
                // height, and not again on every later redraw.
                mMenuView.getViewTreeObserver().removeOnPreDrawListener(this);
                enterAnim(mMenuView.getHeight());
                return true;
            }
        });
    }

    /**
     * 设置通知栏位置
     * @param isNotiTop isNotiTop
     */
    public void setIsTop(boolean isNotiTop) {
        isTop = isNotiTop;
    }

    /**
     * findViewById
     * @param resId resId
     * @return 返回控件
     */
    public View findViewById(int resId) {
        if (mMenuView != null) {
            return mMenuView.findViewById(resId);
        }
        return null;
    }

    /**
     * 透明度
     * @param activity 当前Activity
     * @param bgAlpha bgAlpha
     */
    protected void setBackgroundAlpha(android.app.Activity activity, float bgAlpha) {
        // Sets the alpha of the activity's own window and adds the dim-behind flag; a null
        // activity does nothing.
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 入场动画
     * @param height height
     */
    protected void enterAnim(final int height) {
        ValueAnimator valueAnimator;
        // With height 300, a top popup moves its content from -300 to 0, otherwise from 300 to 0,
        // over 500 ms.
        if (isTop) {
            valueAnimator = ValueAnimator.ofInt(-height, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(height, 0);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                mMenuView.setTranslationY(offset);
                mMenuView.invalidate();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void dismiss() {
        exitAnim();
    }

    /**
     * 出场动画
     */
    protected void exitAnim() {
        // Reverses the enter path in 250 ms, for example from 0 to -300 for a top popup of height
        // 300.
        if (exitAnim == null || !exitAnim.isRunning()) {
            if (isTop) {
                exitAnim = ValueAnimator.ofInt(0, -mMenuView.getHeight());
            } else {
                exitAnim = ValueAnimator.ofInt(0, mMenuView.getHeight());
            }
            exitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (int) animation.getAnimatedValue();
                    mMenuView.setTranslationY(offset);
                    mMenuView.invalidate();
                }
            });
            exitAnim.setDuration(250);
            exitAnim.start();
            exitAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Calling the PopupWindow dismiss only here keeps the window on screen while
                    // the view slides out; calling this class's dismiss would just re-enter
                    // exitAnim.
                    BasePopupWindow.super.dismiss();
                }
            });
        }
    }
}
