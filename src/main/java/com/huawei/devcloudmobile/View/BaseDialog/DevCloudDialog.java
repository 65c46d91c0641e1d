/*
 * Alert dialog with a title-less window, a fixed 280 dp width and the layout_dialog content, all
 * built in the constructor so that the setters work before show(). The chained setters set the
 * message and up to three buttons. Each button forwards clicks to a
 * DialogInterface.OnClickListener with a which code: 1 for left, 2 for middle or third, 3 for
 * right. The setters change each other's visibility. Left and right hide the third button and its
 * separator, and middle hides the positive button. So setThirdButton must be called after
 * setLeftButton or setRightButton, or the third button ends up hidden.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;

public class DevCloudDialog extends Dialog implements DialogInterface {

    public DevCloudDialog(Context context) {
        this(context, R.style.devcloud_dialog_baseDialog);
    }

    private DevCloudDialog(Context context, int theme) {
        super(context, theme);
        // Runs in the constructor so requestWindowFeature comes before setContentView, which
        // Android requires.
        setupWindow();
    }


    private TextView negativeButton;
    private TextView positiveButton;
    private TextView thirdButton;
    private LinearLayout layoutBottom;
    private View bottomSeparator;
    private LinearLayout bottomContainer;
    private TextView titleView;
    private TextView messageView;


    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title.
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_dialog, null, false);
        setContentView(contentView);
        // The width is converted with the application context's density, for example 280 dp at
        // density 3.0 gives 840 px, and is applied after the content is set.
        setDialogWidth(280);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        negativeButton = (TextView) findViewById(R.id.dialog_negative_button);
        positiveButton = (TextView) findViewById(R.id.dialog_positive_button);
        thirdButton = (TextView) findViewById(R.id.dialog_third_button);
        bottomSeparator = findViewById(R.id.dialog_bottom_separator_btn_line2);
        // Reads the same view id as layoutBottom, so both fields point to one view.
        bottomContainer = (LinearLayout) findViewById(R.id.layout_bottom);


    }

    private void setDialogWidth(int widthDp) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int px = DisplayUtils.dip2px(SystemUtil.getApplicationContext(), widthDp);
        layoutParams.width = px;
        getWindow().setAttributes(layoutParams);
    }



    public DevCloudDialog setLeftButton(CharSequence text, final OnClickListener listener){
        // Empty text is only logged; the text and listener are still applied.
        if (TextUtils.isEmpty(text)){
            Log.e("DevCloudDialog" ,  "[Method]setLeftButton: text is null.");
        }
        if (negativeButton.getVisibility() != View.VISIBLE){
            negativeButton.setVisibility(View.VISIBLE);
        }
        // Showing the left button hides the third button and its separator, which undoes an
        // earlier setThirdButton.
        thirdButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(DevCloudDialog.this, 1);
                }
            }
        });
        return this;
    }

    public DevCloudDialog setMiddleButton(CharSequence text, final OnClickListener listener){
        // Empty text or a hidden bottom bar only produces a debug log, and the method carries on.
        if (TextUtils.isEmpty(text)|| layoutBottom.getVisibility() != View.VISIBLE){
            String errorMessage = "";
            if(TextUtils.isEmpty(text)){
                errorMessage = "button text is null.";
            }else if (layoutBottom.getVisibility() != View.VISIBLE){
                errorMessage = "mLayoutBottom is invisible.";
            }
            DevCloudLog.debug("DevCloudDialog" ,  "[Method]setMiddleButton: " +  errorMessage);
        }
        // The middle button reuses negativeButton as the only button, and its visibility is left
        // unchanged.
        negativeButton.setText(text);
        positiveButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Reports 2, the same code setThirdButton uses, so a listener cannot tell
                    // these two buttons apart by which.
                    listener.onClick(DevCloudDialog.this, 2);
                }
            }
        });
        return this;
    }

    public DevCloudDialog setThirdButton(CharSequence text, final OnClickListener listener){
        if (TextUtils.isEmpty(text)){

            Log.e("DevCloudDialog", "[Method]setThirdButton: button text is null.");
        }
        // The third button and its separator always appear together.
        if (thirdButton.getVisibility() != View.VISIBLE){
            thirdButton.setVisibility(View.VISIBLE);
            bottomSeparator.setVisibility(View.VISIBLE);
        }
        thirdButton.setText(text);
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(DevCloudDialog.this, 2);
                }
            }
        });
        return this;
    }

    public DevCloudDialog setRightButton(CharSequence text, final OnClickListener listener){
        if (TextUtils.isEmpty(text)){
            Log.e("DevCloudDialog", "[Method]setRightButton: button text is null.");
        }

        if (positiveButton.getVisibility() != View.VISIBLE){
            positiveButton.setVisibility(View.VISIBLE);
        }
        // Like setLeftButton, this hides the third button and separator.
        thirdButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(DevCloudDialog.this, 3);
                }
            }
        });
        return this;

    }

    /**
     * An empty message is only logged and is still set.
     */
    public DevCloudDialog setBodyText(CharSequence text) {
        if (TextUtils.isEmpty(text)){

            Log.e("DevCloudDialog", "[Method]setBodyText: text is null.");
        }

        messageView.setText(text);

        return this;
    }





}
