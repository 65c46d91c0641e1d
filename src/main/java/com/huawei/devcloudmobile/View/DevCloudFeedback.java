/*
 * Hosts the feedback screen. After inflation it offsets the root container for the system bar on
 * API 23+, finds the back and submit buttons, and adds a WebView that fills the content container
 * before calling the inherited setupWebView. setClickListener shares one listener between both
 * buttons, and setSubmitButtonClickable enables or greys the submit button, so both depend on
 * onFinishInflate having run first.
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

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCloudFeedback extends BaseLayout {
    private Context context;
    private ImageButton backButton;
    private Button submitButton;

    public DevCloudFeedback(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudFeedback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout main = findViewById(R.id.devcloud_feedback_container);
        // The system-bar height is applied to the root container only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setOffsets(main, 0, 0, WindowUtils.getSystemBarHeight(getContext()), 0);
        }
        backButton = findViewById(R.id.devcloud_feedback_header_back);
        submitButton = findViewById(R.id.devcloud_feedback_submit);
        // Uses the application context, so the WebView is not bound to the Activity that inflated
        // this layout.
        webView = new WebView(context.getApplicationContext());
        // add a webview to the parent layout
        RelativeLayout mWebParentLayout = findViewById(R.id.devcloud_content_container);
        mWebParentLayout.addView(webView);
        // add layout parameters to webview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setupWebView();
    }

    /**
     * A null or non-"true" argument disables submit and greys its text; "true" restores the active
     * color. setOnClickListener re-enables clicking, so the listener has to be wired before the
     * button is disabled.
     */
    public void setSubmitButtonClickable(String isClickable) {
        if (TextUtils.equals(isClickable, "true")) {
            submitButton.setClickable(true);
            submitButton.setTextColor(
                    Color.parseColor("#48cfad"));
        } else {
            submitButton.setClickable(false);
            submitButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public void prepare() {
    }

    /**
     * The one listener must switch on view id to separate back from submit.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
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
        // After this both buttons are null, so setClickListener and setSubmitButtonClickable throw
        // NullPointerException if called again.
        super.destroyWebView();
        backButton = null;
        submitButton = null;
    }
}
