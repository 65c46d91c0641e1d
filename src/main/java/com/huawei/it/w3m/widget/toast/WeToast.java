package com.huawei.it.w3m.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.tsnackbar.Prompt;

import java.lang.reflect.Field;

/**
 * WeToast
 */
public class WeToast {

    /**
     * Makes a standard UI toast that just contains a text view.
     *
     * @param context The context to use.  Usually your {@link android.app.Application}
     *                or {@link android.app.Activity} object.
     * @param text    The text to show.  Can be formatted text.
     * @param prompt  the type of toast info
     * @return the toast object that can be shown.
     */
    public static Toast makeText(Context context, CharSequence text, Prompt prompt) {
        // The toast uses the caller's context, but its view is inflated with the application
        // context.
        Toast result = new Toast(context);
        View view = View.inflate(SystemUtil.getApplicationContext(), R.layout.we_toast_view_layout, null);
        final ImageView imgView = view.findViewById(R.id.toast_img);
        final TextView hintText = view.findViewById(R.id.toast_hint);
        // The toast sits at the top of the screen, spans the full width and has no margins.
        result.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        result.setMargin(0, 0);
        // Only WARNING shows the icon. Any other prompt, including null, hides it.
        if (Prompt.WARNING == prompt) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.GONE);
        }
        hintText.setText(text);
        result.setView(view);
        // 修改WindowManager的windowAnimations参数
        try {
            Field field = result.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            Object obj = field.get(result);
            Field tnField = obj.getClass().getDeclaredField("mParams");
            tnField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnField.get(obj);
            params.windowAnimations = R.style.Wetoast_Animation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取状态栏高度
     *
     * @return 高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = SystemUtil.getApplicationContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // The result is in pixels. It stays 0 when the platform defines no status_bar_height
        // dimension.
        if (resourceId > 0) {
            result = SystemUtil.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
