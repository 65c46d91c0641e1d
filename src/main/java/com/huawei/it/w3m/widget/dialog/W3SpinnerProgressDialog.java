/*
 * Shows a modal loading spinner (a WeLoadingView inflated from a layout) with no dimming behind it
 * by default. Both constructors run setupDialog, which inflates the layout, keeps the loading
 * view, sets the cancel behavior and sets up a zero-strength background dim. The text setters and
 * the visibility getter pass straight through to that loading view, so they depend on setupDialog
 * having run during construction. setBgTranslucent switches the backdrop to a half-strength dim
 * and turns the text white.
 */
package com.huawei.it.w3m.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.we.WeLoadingView;

public class W3SpinnerProgressDialog extends W3Dialog {

    private static final String TAG = "W3SpinnerProgressDialog";

    /**
     * Assigned only in setupDialog, which every constructor calls, so it is non-null whenever the
     * public methods run.
     */
    private WeLoadingView weLoadingView;

    /**
     * 核心构造函数
     *
     */
    public W3SpinnerProgressDialog(Context context) {
        super(context);
        setupDialog();
    }

    /**
     * 核心构造函数
     *
     */
    public W3SpinnerProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
        super.setCancelable(cancelable);
    }

    private void setupDialog() {
        // Uses the application context's inflater, not the dialog's own context; the null root
        // means the layout has no parent at inflation time.
        LayoutInflater inflater = (LayoutInflater) SystemUtil.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.w3_widget_dialog_progress_layout, null);
        weLoadingView = (WeLoadingView) view.findViewById(R.id.wlv_loading_view);

        super.setContentView(view);
        // The second constructor then applies its cancelable argument; otherwise back cancels,
        // touching outside never does.
        super.setCancelable(true);
        super.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With FLAG_DIM_BEHIND set, a dim amount of 0.0 leaves the content behind fully visible;
        // setBgTranslucent raises it to 0.5 later.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 设置进度文字
     *
     * @param progressText 进度文字
     */
    public void setProgressText(String progressText) {
        weLoadingView.setText(progressText);
    }

    /**
     * 设置进度字体颜色
     *
     * @param color 进度文字颜色
     */
    public void setProgressTextColor(int color) {
        weLoadingView.setTextColor(color);
    }

    /**
     * 设置进度字体大小
     *
     * @param size 进度文字大小
     */
    public void setProgressTextSize(float size) {
        weLoadingView.setTextSize(size);
    }

    /**
     * 设置进度文字可见性
     *
     * @param visibility {@link android.view.View#VISIBLE}/{@link android.view.View#INVISIBLE}/{@link android.view.View#GONE}
     */
    public void setProgressVisible(int visibility) {
        weLoadingView.setTextViewVisible(visibility);
    }

    /**
     * Delegates to the loading view's text visibility and pairs with setProgressVisible.
     */
    public int getProgressTextVisibility() {
        return weLoadingView.getTextViewVisibility();
    }

    /**
     * 设置背景透明度
     */
    public void setBgTranslucent() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Overwrites any color set earlier through setProgressTextColor; a later call to that
        // setter replaces the white again.
        weLoadingView.setTextColor(SystemUtil.getApplicationContext().getResources().getColor(R.color.w3_widget_white));
    }
}
