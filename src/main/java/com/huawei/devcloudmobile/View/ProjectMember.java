/*
 * Member management page built around a WebView. After inflation it offsets the content on API 23
 * and above and binds the back and add buttons. It then places a full-size WebView in the content
 * container and hands it to BaseLayout's setupWebView. setClickListener wires both buttons, and
 * destroyWebView releases them after the base cleanup.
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
 * 项目成员管理页面
 *
 */

public class ProjectMember extends BaseLayout {
    public ProjectMember(final Context context) {
        super(context);
        setContext(context);
    }

    public ProjectMember(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ProjectMember(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private RelativeLayout contentContainer;
    private Context context;
    private ImageButton backButton;
    private ImageButton addButton;

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // On Android M (API 23) and above, the status bar height is passed as the third margin
        // argument of WindowUtils.setMargins. Older versions keep the layout's own margins.
        LinearLayout contentView = (LinearLayout) findViewById(R.id.project_member_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(contentView, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = (ImageButton) findViewById(R.id.project_member_header_back);
        addButton = (ImageButton) findViewById(R.id.project_member_header_add);

        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // Assigns the inherited webView field. It is built on the application context rather than
        // on the view's own context.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        // Called last, once the WebView is attached and sized.
        setupWebView();
    }

    public void load() {

    }

    /**
     * Both buttons share one listener. Call this only between inflation and destroyWebView, since
     * the buttons are null outside that span.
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
        super.destroyWebView();
        backButton = null;
        addButton = null;
    }
}
