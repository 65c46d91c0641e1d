/*
 * Shows a popup, inflated from a given layout, centred on the fragment's activity window. Building
 * the popup dims that window to alpha 0.8 even before show is called. Dismissing it restores alpha
 * 1.0, clears the dim flag and navigates the fragment to the work item list. The fragment must be
 * attached to an activity whenever these steps run.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;

public class BasePopupWindow {

    private PopupWindow popupWindow;
    private CreateWorkItemFragment fragment;

    public BasePopupWindow(Context context, int layoutId, CreateWorkItemFragment fragment) {
        this.fragment = fragment;
        popupWindow = new PopupWindow();
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        // A transparent background, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Runs at construction, not in show, so the window is dimmed as soon as the popup object
        // exists.
        setBackgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
                // The dim flag added by setBackgroundAlpha is removed here, after the alpha has
                // been restored to 1.0.
                BasePopupWindow.this.fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                BasePopupWindow.this.fragment.navigateToWorkItemList();
            }
        });
    }

    /**
     * 弹出泡泡窗口
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(fragment.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 设置窗口背景透明度
     */
    private void setBackgroundAlpha(Float bgAlpha) {
        WindowManager.LayoutParams lp = fragment.getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        fragment.getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 关闭窗口，释放资源
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // The reference is dropped after dismissing, so later show or dismiss calls do
            // nothing.
            popupWindow = null;
        }
    }
}
