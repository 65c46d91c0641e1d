/*
 * Builds a screen with a back button and a complete button over a WebView. Inflation wires the
 * header, attaches a full-size WebView made from the application context to the content container,
 * and configures it through the base class's setupWebView. One listener receives both button
 * clicks, and setCompleteClickable toggles whether the complete button responds. Teardown lets the
 * base class release the web view before clearing the context and every held view.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class ProjectInsertion extends BaseLayout {
    private Context context;
    private ImageButton backButton; // 返回按钮
    private Button completeButton;
    private RelativeLayout contentContainer;

    public ProjectInsertion(Context context) {
        super(context);
        initContext(context);
    }

    public ProjectInsertion(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public ProjectInsertion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.prject_insertion_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(linearLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) findViewById(R.id.project_insertion_header_back);
        completeButton = (Button) findViewById(R.id.project_insertion_header_complete);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // The inherited webView field is made from the application context, then added and sized
        // to fill the container before setupWebView runs.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setupWebView();
    }

    public void loadContent() {
    }

    /**
     * Attaching the listener makes the complete button clickable, so the caller should follow with
     * setCompleteClickable to set its actual state.
     */
    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        completeButton.setOnClickListener(listener);
    }

    /**
     * Anything but the exact string "true", null included, disables the button. Each call logs its
     * choice at debug level and recolors the text so the state is visible.
     */
    public void setCompleteClickable(String arg) {
        if (TextUtils.equals(arg, "true")) {
            DevCloudLog.debug("ProjectInsertion", "setCompleteClickable true");
            completeButton.setClickable(true);
            completeButton.setTextColor(Color.parseColor("#48cfad"));
        } else {
            DevCloudLog.debug("ProjectInsertion", "setCompleteClickable false");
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

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        // Cleared only after super.destroyWebView has run; later calls to setClickListener or
        // setCompleteClickable throw NullPointerException.
        context = null;
        backButton = null;
        completeButton = null;
        contentContainer = null;
    }
}
