/*
 * Builds a screen that shows a WebView below a header with a back button. After XML inflation,
 * onFinishInflate adds status bar padding on Android 6.0 and later, finds the back button, creates
 * the WebView, adds it to the content container at full size and calls the inherited setupWebView.
 * setClickListener wires only the back button, so it must run after inflation and before
 * destroyWebView, which nulls that button.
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

public class DevCloudReceivingJob extends BaseLayout
{
    private Context context;

    /**
     * 返回按钮
     */
    private ImageButton backButton;

    public DevCloudReceivingJob(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public DevCloudReceivingJob(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public DevCloudReceivingJob(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    private void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        LinearLayout container = (LinearLayout) findViewById(R.id.devcloud_job_container);
        // 为Android 6.0及以上设备适配状态栏布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            WindowUtils.setStatusBarPadding(container, 0, 0, WindowUtils.getStatusBarHeight(getContext()),
                0);
        }
        backButton = (ImageButton) findViewById(R.id.devcloud_job_header_back);
        // Uses the application context so the WebView keeps no reference to the Activity that
        // hosts this layout.
        webView = new WebView(context.getApplicationContext());

        RelativeLayout contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        contentContainer.addView(webView);

        // Both dimensions are MATCH_PARENT, so the WebView fills the content container.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        setupWebView();
    }

    public void onLoad()
    {


    }

    public void setClickListener(View.OnClickListener listener)
    {
        backButton.setOnClickListener(listener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void destroyWebView()
    {
        super.destroyWebView();
        // With the button dropped after base teardown, a later setClickListener call throws
        // NullPointerException.
        backButton = null;
    }
}
