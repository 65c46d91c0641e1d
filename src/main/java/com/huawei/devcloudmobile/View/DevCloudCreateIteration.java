/*
 * Hosts the create-iteration or create-module screen. Once the XML has inflated, onFinishInflate
 * finds the header views and picks the title from flags stored in UserInfoStorage. It then creates
 * a WebView that fills the content container and hands it to the inherited setupWebView. The host
 * wires one click listener to the back and complete buttons through setClickListener and turns the
 * complete button on or off with setCompleteClickable, so both calls are valid only after
 * inflation.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudCreateIteration extends BaseLayout{
    /**
     * Set by every constructor and read later for its application context when the WebView is
     * built.
     */
    private Context context;
    private ImageButton backButton;
    private Button completeButton;
    private TextView titleView;

    public DevCloudCreateIteration(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudCreateIteration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudCreateIteration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout main = findViewById(R.id.devcloud_create_iteration_container);
        // Only on API 23 (M) and above is the system-bar height passed to WindowUtils.setOffsets
        // for the root container; older versions keep the positions from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setOffsets(main, 0, 0, WindowUtils.getSystemBarHeight(getContext()), 0);
        }
        backButton = findViewById(R.id.devcloud_create_iteration_header_back);
        completeButton = findViewById(R.id.project_iteration_header_complete);
        titleView = findViewById(R.id.system_message_title);

        // Built from the application context, so the WebView holds no reference to the Activity
        // context that inflated this layout.
        webView = new WebView(context.getApplicationContext());
        // Any stored value other than exactly "true" leaves the title from the layout XML,
        // including a missing key, which reads as "".
        String text = TextUtils.equals(UserInfoStorage.getString("iteration", ""), "true")?"true":"false";
        if(TextUtils.equals(text, "true")){
            titleView.setText(R.string.create_project_iteration);
        }
        // Checked after the iteration flag, so when both flags are "true" the module title
        // replaces the iteration title.
        String module = TextUtils.equals(UserInfoStorage.getString("module", ""), "true")?"true":"false";
        if(TextUtils.equals(module, "true")){
            titleView.setText(R.string.crete_project_module);
        }
        // add a webview to the parent layout
        RelativeLayout mWebParentLayout = findViewById(R.id.devcloud_content_container);
        mWebParentLayout.addView(webView);

        // add layout parameters to webview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Runs only after the WebView has been attached and given match-parent size.
        setupWebView();
    }

    /**
     * One listener serves both buttons, so it must tell them apart by view id. Calling this before
     * onFinishInflate, or after destroyWebView has cleared backButton, throws
     * NullPointerException.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        completeButton.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        backButton = null;
    }

    /**
     * Only the exact string "true" enables the button and sets the active text color; null or any
     * other text disables it and applies the grey color. View.setOnClickListener makes a view
     * clickable again, so calling setClickListener after disabling restores clicks.
     */
    public void setCompleteClickable(String isClickable) {
        if (TextUtils.equals(isClickable, "true")) {
            DevCloudLog.debug("DevCloudIteration", "setCompleteClickable true");
            completeButton.setClickable(true);
            completeButton.setTextColor(
                    Color.parseColor("#48cfad"));
        } else {
            DevCloudLog.debug("DevCloudIteration", "setCompleteClickable false");
            completeButton.setClickable(false);
            completeButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }
}
