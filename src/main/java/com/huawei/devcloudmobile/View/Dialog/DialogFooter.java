/*
 * Footer bar whose text is fixed at inflation to the devcloud_cancle string, centred in the
 * default text colour. DevCloudDialog puts its dismiss click listener on the inner background
 * layout returned by getDialogFooterItem, not on the footer itself.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;

public class DialogFooter extends RelativeLayout {

    private RelativeLayout backgroundLayout;

    private TextView textView;

    public DialogFooter(Context context) {
        super(context);
    }

    public DialogFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be present in the footer's layout, since textView is used straight away.
        backgroundLayout = (RelativeLayout) findViewById(R.id.dialog_footer_background);
        textView = (TextView) findViewById(R.id.dialog_footer_text);
        textView.setTextColor(this.getResources().getColor(R.color.default_text_col));
        textView.setText(this.getResources().getString(R.string.devcloud_cancle));
        textView.setGravity(Gravity.CENTER);
    }

    public RelativeLayout getDialogFooterItem() {
        return backgroundLayout;
    }
}
