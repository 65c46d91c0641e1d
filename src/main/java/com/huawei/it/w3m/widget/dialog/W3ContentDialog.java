/*
 * Rounded, untitled alert dialog whose body and bottom bar can take caller-supplied views and
 * whose bottom bar holds two text buttons. The constructors request no title and a transparent
 * window, then setupDialog inflates the layout and caches its views, so every setter relies on
 * setupDialog having run. Setters return this for chaining. Button setters wrap the caller's
 * DialogInterface.OnClickListener and pass BUTTON_LEFT, BUTTON_MIDDLE or BUTTON_RIGHT as its which
 * argument. The middle button is not a view of its own: it reuses the left TextView and hides the
 * right one.
 */
package com.huawei.it.w3m.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;
import com.huawei.it.w3m.widget.R;

public class W3ContentDialog extends Dialog implements DialogInterface {
    /**
     * These are positive custom codes, not the negative DialogInterface.BUTTON_* constants, so
     * listeners must compare which against these values.
     */
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_MIDDLE = 2;
    public static final int BUTTON_RIGHT = 3;
    /**
     * 主体内容布局
     */
    private LinearLayout bodyLayout;
    /**
     * 分割线
     */
    private View separatorLine;
    /**
     * 底部布局
     */
    private LinearLayout bottomLayout;
    /**
     * 左按钮
     */
    private TextView leftButton;
    /**
     * 右按钮
     */
    private TextView rightButton;
    /**
     * 对话框布局
     */
    private LinearLayout dialogLayout;
    /**
     * 提示内容
     */
    private TextView dialogContent;
    /**
     * 打印TAG
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * 底部布局显示标记
     */
    private int bottomLayoutShow = View.VISIBLE;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public W3ContentDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // setupDialog's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 使圆角背景生效
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With both flags off, back presses and outside touches do nothing, so the dialog closes
        // only through dismiss or cancel called in code, such as from a button listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupDialog();
    }

    protected W3ContentDialog(Context context, boolean cancelable,
                              OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 使圆角背景生效
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This overrides the cancelable argument given to super, while the cancelListener stays
        // registered and still fires on a cancel() call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupDialog();
    }

    /**
     * 初始化对话框布局
     */
    protected void setupDialog() {
        // Inflates with the application context rather than the dialog's own, and with a null
        // root, so the views join a parent only through setContentView.
        Context context = SystemUtil.getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(mInflater.inflate(R.layout.w3_widget_dialog_new_no_title, null));

        // These lookups work only after setContentView; before it findViewById returns null.
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        // Default width of 280 dp; subclasses can call setDialogWidth again afterwards to change
        // it.
        setDialogWidth(280);

        bodyLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        separatorLine = findViewById(R.id.dialog_bottom_separator_line);

        bottomLayout = (LinearLayout) findViewById(R.id.dialog_bottom_layout);
        leftButton = (TextView) findViewById(R.id.dialog_negative_button);
        rightButton = (TextView) findViewById(R.id.dialog_positive_button);

        dialogContent = (TextView) findViewById(R.id.dialog_content);
    }

    /**
     * 设置左侧按钮
     *
     * @param text     text
     * @param listener onclick
     */
    public W3ContentDialog setLeftButton(final CharSequence text,
                                         final OnClickListener listener) {
        // Empty or null text is only logged; the button is still shown with that text.
        if (TextUtils.isEmpty(text)) {
            Log.e(TAG, "setLeftButton: text is null.");
        }

        // Shows the button again if the layout or an earlier setMiddleButton left it hidden.
        if (leftButton.getVisibility() == View.GONE
                || leftButton.getVisibility() == View.INVISIBLE) {
            leftButton.setVisibility(View.VISIBLE);
        }
        leftButton.setText(text);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the click do nothing; no button click dismisses the dialog
                // by itself.
                if (listener != null) {
                    listener.onClick(W3ContentDialog.this, BUTTON_LEFT);
                }
            }
        });
        return this;
    }

    /**
     * 设置中间按钮
     *
     * @param text     text
     * @param listener onclick
     */
    public W3ContentDialog setMiddleButton(final CharSequence text,
                                           final OnClickListener listener) {
        // Both checks only log; the text and listener are applied either way.
        if (TextUtils.isEmpty(text)
                || bottomLayoutShow != View.VISIBLE) {
            Log.e(TAG, "setMiddleButton: "
                    + (TextUtils.isEmpty(text) ? "button text is null." : "bottomLayoutShow is invisible."));
        }

        // The middle button is the left view relabeled. Its visibility is not changed here, so it
        // shows only if the left view is already visible. The right view stays hidden until
        // setRightButton shows it again.
        leftButton.setText(text);
        rightButton.setVisibility(View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(W3ContentDialog.this, BUTTON_MIDDLE);
                }
            }
        });
        return this;
    }

    /**
     * 设置右侧按钮
     *
     * @param text     text
     * @param listener onclick
     */
    public W3ContentDialog setRightButton(final CharSequence text,
                                          final OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            Log.e(TAG, "setRightButton: button text is null.");
        }
        if (rightButton.getVisibility() == View.GONE
                || rightButton.getVisibility() == View.INVISIBLE) {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setText(text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(W3ContentDialog.this, BUTTON_RIGHT);
                }
            }
        });
        return this;
    }

    /**
     * 设置中间Button颜色
     *
     * @param color color
     */
    public W3ContentDialog setMiddleButtonColor(int color) {
        // Same view as setLeftButtonColor, so whichever of the two is called last decides the
        // color.
        leftButton.setTextColor(color);
        return this;
    }

    /**
     * 设置左部Button颜色
     *
     * @param color color
     */
    public W3ContentDialog setLeftButtonColor(int color) {
        leftButton.setTextColor(color);
        return this;
    }

    /**
     * 设置右部Button颜色
     *
     * @param color color
     */
    public W3ContentDialog setRightButtonColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    /**
     * 设置提示框主体内容布局
     *
     * @param contentView   contentView
     * @param layoutParams layoutParams
     */
    public W3ContentDialog setBodyContentView(View contentView,
                                              ViewGroup.LayoutParams layoutParams) {
        if (contentView == null) {
            Log.e(TAG, "setBodyContentView: contentView is null.");
        }
        // Replaces whatever the body held before with the one given view; a null layoutParams lets
        // addView use the view's own or default params.
        bodyLayout.removeAllViews();
        if (layoutParams == null) {
            bodyLayout.addView(contentView);
        } else {
            bodyLayout.addView(contentView, layoutParams);
        }
        return this;
    }

    /**
     * 设置主体内容布局是否可见
     *
     * @param visibility visibility
     */
    public W3ContentDialog setBodyVisibility(int visibility) {
        bodyLayout.setVisibility(visibility);
        return this;
    }

    /**
     * 设置提示内容
     *
     * @param text text
     */
    public W3ContentDialog setBodyText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            Log.e(TAG, "setBodyText: text is null.");
        }
        dialogContent.setText(text);
        return this;
    }

    /**
     * 设置提示内容样式
     *
     * @param gravity gravity
     */
    public W3ContentDialog setBodyTextGravity(int gravity) {
        // The gravity applies to the body layout's children as a group, not to the text inside
        // dialogContent.
        bodyLayout.setGravity(gravity);
        return this;
    }

    /**
     * 设置底部布局
     *
     * @param contentView   contentView
     * @param layoutParams layoutParams
     */
    public W3ContentDialog setBottomContentView(View contentView,
                                                ViewGroup.LayoutParams layoutParams) {
        if (contentView == null) {
            Log.e(TAG, "setBottomContentView: contextView is null.");
        }
        // Clearing first means repeated calls replace the bottom bar's content instead of stacking
        // views.
        bottomLayout.removeAllViews();
        if (layoutParams == null) {
            bottomLayout.addView(contentView);
        } else {
            bottomLayout.addView(contentView, layoutParams);
        }
        return this;
    }

    /**
     * 设置底部布局是否可见
     *
     * @param visibility visibility
     */
    public W3ContentDialog setBottomVisibility(int visibility) {
        // Stored so that setMiddleButton can log when the bar is not visible.
        this.bottomLayoutShow = visibility;
        bottomLayout.setVisibility(visibility);
        return this;
    }

    @Override
    public Window getWindow() {
        return super.getWindow();
    }

    /**
     * 设置分割线是否可见
     *
     * @param visibility visibility
     */
    public void setSeparatorLineVisibility(int visibility) {
        separatorLine.setVisibility(visibility);
    }

    public LinearLayout getBodyLayout() {
        return bodyLayout;
    }

    public void setDialogWidth(int width) {
        // The cast requires dialogLayout's parent to be a FrameLayout. The width argument is in dp
        // and is converted to pixels through the application context.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        // 宽度单位为dp
        layoutParams.width = DisplayUtils.dip2px(SystemUtil.getApplicationContext(), width);
        dialogLayout.setLayoutParams(layoutParams);
    }
}
