/*
 * Layout for the add-member screen. After inflation it finds the back and complete buttons,
 * creates a WebView inside the content container and hands it to the base layout's setup. The host
 * wires clicks through setClickListener and switches the complete button with
 * setCompleteClickable, whose label shows a member count read from UserInfoStorage. destroyWebView
 * clears the view and context references after the base class has torn down its WebView.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class AddMember extends BaseLayout {

    private RelativeLayout contentContainer;
    private ImageButton backButton;
    private Button completeButton;
    private Context context;

    public AddMember(Context context) {
        super(context);
        setContext(context);
    }

    public AddMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public AddMember(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout container = (LinearLayout) findViewById(R.id.add_member_container);
        // On 6.0 and later the status bar height is applied to the container as a margin through
        // WindowUtils.setMargins; on older versions no margin is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int top =  WindowUtils.getStatusBarHeight(this.getContext());
            WindowUtils.setMargins(container, 0, 0, top, 0);
        }

        backButton = (ImageButton) findViewById(R.id.add_member_header_back);
        completeButton = (Button) findViewById(R.id.add_member_header_complete);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);

        // 初始化WebView
        webView = new WebView(context.getApplicationContext());
        // The WebView is built from the application context, not the view's context, and fills the
        // container through the MATCH_PARENT params set next.
        contentContainer.addView(webView);
        //  设置Web视图
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        // Runs last, once webView has been created, attached and sized.
        setupWebView();
    }

    public void reset() {
    }

    /**
     * Works only after onFinishInflate has found the buttons. Both buttons share one listener,
     * which receives the clicked view.
     */
    public void setClickListener(View.OnClickListener l) {
        backButton.setOnClickListener(l);
        completeButton.setOnClickListener(l);
    }

    /**
     * Only the exact string "true" enables the button; null or any other value, such as "TRUE",
     * disables it and shows the grey plain label. Example: with member_count stored as 3 the
     * enabled label reads 添加(3), and with the default it reads 添加(0).
     */
    public void setCompleteClickable(String isSelectedMember){
        if(TextUtils.equals(isSelectedMember,"true")) {
            DevCloudLog.debug("AddMember","setCompleteClickable true");
            String completeString = "添加(" + UserInfoStorage.getString("member_count", "0") + ")";
            completeButton.setText(completeString);
            completeButton.setClickable(true);
            completeButton.setTextColor(Color.parseColor("#48cfad"));
        }else {
            DevCloudLog.debug("AddMember","setCompleteClickable false");
            completeButton.setText("添加");
            completeButton.setClickable(false);
            completeButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }

    public void setActivity(DevCloudBaseActivity activity) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After this the button and container fields are null, so setClickListener and
     * setCompleteClickable must not be called again.
     */
    @Override
    public void destroyWebView() {
        super.destroyWebView();
        context = null;
        backButton = null;
        completeButton = null;
        contentContainer = null;
    }
}
