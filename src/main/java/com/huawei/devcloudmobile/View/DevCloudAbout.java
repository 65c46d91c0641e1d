/*
 * Shows the About screen: a layout with a back button and a WebView that is created in code and
 * fills the content container. On Android M and later, the root is offset by the status bar height
 * through WindowUtils.setMargins. The WebView is configured by BaseLayout.setupWebView, and
 * destroyWebView releases it together with the back button.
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

public class DevCloudAbout extends BaseLayout {
    private RelativeLayout contentContainer;

    private Context context;
    private ImageButton backButton;

    public DevCloudAbout(Context context) {
        super(context);
        setContext(context);
    }

    public DevCloudAbout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public DevCloudAbout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout root = (LinearLayout) findViewById(R.id.devcloud_about_container);
        // The status bar offset applies only from API 23 (M) up; older versions keep the layout's
        // own margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(root, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) findViewById(R.id.devcloud_qrcode_header_back);
        // Created from the application context, so the WebView does not hold a reference to the
        // Activity context.
        webView = new WebView(context.getApplicationContext());
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        contentContainer.addView(webView);
        LayoutParams mParams;
        mParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(mParams);
        // Runs last, because setupWebView does nothing until webView is assigned.
        setupWebView();
    }

    public void onLoad() {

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
        // The back button reference is dropped too, so setClickListener and setpic must not be
        // called after this.
        backButton = null;
    }

    public void setpic(Bitmap bitmap) {
        // Replaces the back button's background with the given bitmap.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        backButton.setBackground(bd);
    }
}
