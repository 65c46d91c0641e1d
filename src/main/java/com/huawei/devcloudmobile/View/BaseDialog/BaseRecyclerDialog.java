/*
 * Base class for dialogs pinned to the bottom of the screen. onCreate runs three steps in a fixed
 * order: the subclass supplies the data binding, a hidden loading view is appended to that
 * binding's root, and then initRecycler runs. show() widens the window to full width and anchors
 * it at the bottom.
 */
package com.huawei.devcloudmobile.View.BaseDialog;

import android.app.Dialog;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.LoadingDialog.DevCloudLoadingView;

public abstract class BaseRecyclerDialog extends Dialog{

    private ViewDataBinding mViewDataBinding;
    protected DevCloudLoadingView mLoadingView;

    public BaseRecyclerDialog(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseRecyclerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before initLoadingView, because that method casts its root to
        // LinearLayout and adds the loading view to it; a root of any other type throws
        // ClassCastException.
        mViewDataBinding = initViewDataBinding();
        initLoadingView();
        initRecycler();
    }

    /**
     * 初始化loadingView
     */
    private void initLoadingView() {

        // The loading view is built with the application context, and its height is half the
        // screen height, for example 960 px on a 1920 px screen.
        mLoadingView = new DevCloudLoadingView(DevCloudApp.getInstance());
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                WindowUtils.getScreenHeight(getContext()) / 2);

        relativeLayoutParams.gravity = Gravity.CENTER;
        mLoadingView.setLayoutParams(relativeLayoutParams);
        ((LinearLayout)mViewDataBinding.getRoot()).addView(mLoadingView);
        // The view starts hidden, and subclasses show it through the protected mLoadingView.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void show() {

        super.show();
        // Window attributes are changed after super.show(); removing the decor view padding lets
        // the content reach both screen edges.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Must return a binding whose root is a LinearLayout.
     */
    protected abstract ViewDataBinding initViewDataBinding();


    /**
     * Called last, after the loading view has been attached.
     */
    protected abstract void initRecycler();


}
