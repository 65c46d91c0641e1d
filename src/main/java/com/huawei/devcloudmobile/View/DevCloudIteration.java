/*
 * Hosts the list screen for iterations, modules or domains. onFinishInflate picks the title and
 * the add button's visibility from three flags in UserInfoStorage. It then attaches a WebView that
 * fills the content container and runs the inherited setupWebView. The host afterwards routes the
 * back and add buttons to a single listener through setClickListener.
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

public class DevCloudIteration extends BaseLayout {
    private Context context;
    private ImageButton backButton;
    private TextView addButton;
    private TextView titleView;

    public DevCloudIteration(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudIteration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudIteration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout main = findViewById(R.id.devcloud_iteration_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setOffsets(main, 0, 0, WindowUtils.getSystemBarHeight(getContext()), 0);
        }
        backButton = findViewById(R.id.devcloud_iteration_header_back);
        addButton = findViewById(R.id.devcloud_iteration_header_add);
        titleView = findViewById(R.id.system_message_title);

        // The flags are read in the order iteration, module, domains, and each one set to "true"
        // overwrites the title chosen before it. A missing key reads as "" and counts as not set.
        String text = TextUtils.equals(UserInfoStorage.getString("iteration", ""), "true")?"true":"false";
        if(TextUtils.equals(text, "true")){
            titleView.setText(R.string.project_iteration);
            // Only these branches make the add button visible; when no flag is "true" it keeps the
            // visibility declared in the layout.
            addButton.setVisibility(VISIBLE);
        }
        String module = TextUtils.equals(UserInfoStorage.getString("module", ""), "true")?"true":"false";
        if(TextUtils.equals(module, "true")){
            titleView.setText(R.string.project_module);
            addButton.setVisibility(VISIBLE);
        }
        String domain = TextUtils.equals(UserInfoStorage.getString("domains", ""), "true")?"true":"false";
        // Checked last, so with domains set to "true" the domain title wins and the add button is
        // hidden, even if iteration or module was also "true".
        if(TextUtils.equals(domain, "true")){
            titleView.setText(R.string.project_domain);
            addButton.setVisibility(GONE);
        }
        // WebView
        webView = new WebView(context.getApplicationContext());
        // add a webview to the parent layout
        final RelativeLayout mWebParentLayout = findViewById(R.id.devcloud_content_container);
        mWebParentLayout.addView(webView);

        // add layout parameters to webview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Called only after the WebView is in the container and sized to match its parent.
        setupWebView();
    }

    /**
     * The add button gets the listener even when it is GONE; a GONE view receives no touches, so
     * only back can fire then. This must run after onFinishInflate.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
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
        // Once backButton is cleared, setClickListener would throw NullPointerException.
        super.destroyWebView();
        backButton = null;
    }
}
