/*
 * Hosts the detail screen for an iteration or module. After inflation it offsets the root
 * container for the system bar on API 23+. It then finds the back and delete buttons, chooses the
 * title from flags in UserInfoStorage, and attaches a full-size WebView before running the
 * inherited setupWebView. setClickListener then sends both buttons to one listener.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCloudIterationDetail extends BaseLayout {
    private Context context;
    private ImageButton backButton;
    private ImageButton deleteButton;
    private TextView titleView;

    public DevCloudIterationDetail(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudIterationDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudIterationDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout main = findViewById(R.id.devcloud_iteration_detail_container);
        // The system-bar height offset is applied only on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setOffsets(main, 0, 0, WindowUtils.getSystemBarHeight(getContext()), 0);
        }
        backButton = findViewById(R.id.devcloud_iteration_detail_header_back);
        titleView = findViewById(R.id.system_message_title);

        // A missing or non-"true" value reads as false, which keeps the title from the layout XML.
        String text = TextUtils.equals(UserInfoStorage.getString("iteration", ""), "true")?"true":"false";
        if(TextUtils.equals(text, "true")){
            titleView.setText(R.string.project_iteration_detail);
        }
        // Evaluated after the iteration check, so if both flags are "true" the module detail title
        // is the one shown.
        String module = TextUtils.equals(UserInfoStorage.getString("module", ""), "true")?"true":"false";
        if(TextUtils.equals(module, "true")){
            titleView.setText(R.string.project_moudle_detail);
        }

        // Must be found here, before setClickListener runs, or registering the listener fails with
        // NullPointerException.
        deleteButton = findViewById(R.id.project_iteration_detail_delete);

        // The application context keeps the WebView from holding the Activity that inflated this
        // view.
        webView = new WebView(context.getApplicationContext());
        // add a webview to the parent layout
        final RelativeLayout mWebParentLayout = findViewById(R.id.devcloud_content_container);
        mWebParentLayout.addView(webView);

        // add layout parameters to webview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setupWebView();
    }

    /**
     * Back and delete share the listener, so the handler must branch on view id.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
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
        // With backButton cleared, any later setClickListener call throws NullPointerException.
        super.destroyWebView();
        backButton = null;
    }
}
