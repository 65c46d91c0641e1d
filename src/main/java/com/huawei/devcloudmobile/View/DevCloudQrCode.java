/*
 * Builds a screen that hosts a WebView below a header with a back button, laid out from XML. After
 * inflation, onFinishInflate looks up the layout's views, creates the WebView, adds it to the
 * content container at full size and passes it to the inherited setupWebView, while lifecycle and
 * teardown calls go to BaseLayout. setClickListener and setpic both act on the back button, so
 * they need inflation to have finished and destroyWebView not yet to have run.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class DevCloudQrCode extends BaseLayout
{
    private Context context;

    /**
     * 返回按钮
     */
    private ImageButton backButton;

    private RelativeLayout contentContainer;

    public DevCloudQrCode(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public DevCloudQrCode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public DevCloudQrCode(Context context, AttributeSet attrs, int defStyleAttr)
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


        LinearLayout container = (LinearLayout) findViewById(R.id.devcloud_qrcode_container);
        // 为Android 6.0及以上设备适配状态栏布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            WindowUtils.setStatusBarPadding(container, 0, 0, WindowUtils.getStatusBarHeight(getContext()),
                0);
        }
        backButton = (ImageButton) findViewById(R.id.devcloud_qrcode_header_back);
        // Built from the application context rather than this view's context, so the WebView holds
        // no reference to the hosting Activity.
        webView = new WebView(context.getApplicationContext());

        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        contentContainer.addView(webView);

        // MATCH_PARENT on both axes makes the WebView fill the content container, and the params
        // are in place before setupWebView runs.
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
        // Cleared after the base teardown, so a later call to setClickListener or setpic throws
        // NullPointerException.
        backButton = null;
    }
    /**
     * Wraps the bitmap in a drawable and sets it as the back button's background, replacing the
     * background the layout gave it.
     */
    public void setpic(Bitmap pic){
        //创建一个 BitmapDrawable对象
        BitmapDrawable bp=new BitmapDrawable(pic);
        backButton.setBackground(bp);
    }
}
