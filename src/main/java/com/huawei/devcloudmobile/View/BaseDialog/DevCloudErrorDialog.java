/*
 * Error dialog with a title-less window and a fixed 280 dp width. The back key can cancel it, but
 * a touch outside it does not. Both buttons only dismiss the dialog, and callers set only the
 * title and body text through chained setters.
 */
package com.huawei.devcloudmobile.View.BaseDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;

public class DevCloudErrorDialog extends Dialog implements DialogInterface {


    public DevCloudErrorDialog(Context context) {
        this(context, R.style.devcloud_dialog_baseDialog);
    }


    private TextView negativeButton;
    private TextView positiveButton;
    private View bottomLayout;
    private TextView titleView;
    private TextView messageView;

    private DevCloudErrorDialog(Context context, int theme) {

        super(context, theme);
        setupWindow();
    }

    private void setupWindow() {
        // The feature request comes before initViews calls setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        // The inflater comes from the application context, not the dialog's context, so the layout
        // does not inflate against the dialog theme.
        LayoutInflater inflater = (LayoutInflater) SystemUtil.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.devcloud_dialog_error, null, false);
        setContentView(contentView);
        // The width is converted to pixels with the application density, for example 280 dp at
        // density 2.0 gives 560 px.
        setDialogWidth(280);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        negativeButton = (TextView) findViewById(R.id.dialog_negative_button);
        positiveButton = (TextView) findViewById(R.id.dialog_positive_button);
        bottomLayout = findViewById(R.id.layout_bottom);
        // Neither button takes a caller's listener; each one just closes the dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setDialogWidth(int widthDp) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int px = DisplayUtils.dip2px(SystemUtil.getApplicationContext(), widthDp);
        layoutParams.width = px;
        getWindow().setAttributes(layoutParams);
    }


    public DevCloudErrorDialog setTitleText(CharSequence text){

        // Empty text is only logged and is still set on the view.
        if (TextUtils.isEmpty(text)){
            Log.e("DevCloudErrorDialog", "setTitleText: title is null.");
        }
        titleView.setText(text);
        return this;
    }

    public DevCloudErrorDialog setBodyText(CharSequence text) {
        if (TextUtils.isEmpty(text)){

            Log.e("DevCloudErrorDialog", "setBodyText: text is null.");
        }

        messageView.setText(text);

        return this;
    }


}
