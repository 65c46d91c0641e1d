/*
 * Project settings page shown in a WebView. It is built like ProjectMember but has only a back
 * button. After inflation it applies the status bar margin on API 23 and above, adds a full-size
 * WebView to the content container and runs BaseLayout's setupWebView. destroyWebView drops the
 * back button after the base cleanup.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

/**
 * 项目设置页面
 *
 */

public class ProjectSetting extends BaseLayout {
    public ProjectSetting(final Context context) {
        super(context);
        setContext(context);
    }

    public ProjectSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ProjectSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private RelativeLayout contentContainer;
    private Context context;
    private ImageButton backButton;

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout contentView = (LinearLayout) findViewById(R.id.project_setting_container);
        // Applies the status bar height as the third margin argument, on API 23 and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(contentView, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = (ImageButton) findViewById(R.id.project_setting_header_back);

        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // The WebView gets the application context, not the view's. It fills the container through
        // the MATCH_PARENT params set below.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        setupWebView();
    }

    public void load() {

    }

    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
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
        // After this, setClickListener would fail on the null button, so wire listeners before
        // destruction.
        backButton = null;
    }
}
