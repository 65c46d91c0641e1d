/*
 * Layout for the screen that adds members from another corporation. It is built like AddMember but
 * has only a back button. After inflation it applies a status bar margin on 6.0 and later, creates
 * a WebView from the application context inside the content container, and hands it to the base
 * setup. destroyWebView clears only the back button, so the context and content container
 * references stay set.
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

public class AddMemberOfOtherCorporation extends BaseLayout {

    private Context context;

    private ImageButton backButton;
    private RelativeLayout contentContainer;

    public AddMemberOfOtherCorporation(Context context) {
        super(context);
        setContext(context);
    }

    public AddMemberOfOtherCorporation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public AddMemberOfOtherCorporation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout container = (LinearLayout) findViewById(R.id.add_member_of_other_corporation_container);
        // On 6.0 and later the status bar height is applied to the container as a margin; on older
        // versions no margin is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int top =  WindowUtils.getStatusBarHeight(this.getContext());
            WindowUtils.setMargins(container, 0, 0, top, 0);
        }

        backButton = (ImageButton) findViewById(R.id.add_member_of_other_corporation_header_back);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);


        // 初始化WebView
        webView = new WebView(context.getApplicationContext());
        // Attached before its MATCH_PARENT params are set, and setupWebView runs only after both
        // steps.
        contentContainer.addView(webView);
        //  设置Web视图
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        setupWebView();
    }

    public void reset() {
    }

    /**
     * Needs onFinishInflate to have run; before that, or after destroyWebView, backButton is null.
     */
    public void setClickListener(View.OnClickListener l) {
        backButton.setOnClickListener(l);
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
}
