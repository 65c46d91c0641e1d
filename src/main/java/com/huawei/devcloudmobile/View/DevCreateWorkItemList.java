/*
 * Hosts a selection list in a WebView under a header whose title depends on the field being
 * chosen. onFinishInflate binds the header and attaches a full-size WebView, built on the
 * application context, to the content container. It then sets the title from the "entry_page"
 * value in UserInfoStorage and finally runs the base class's setupWebView. The title is read once
 * at inflation, so a later change to "entry_page" doesn't update it.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCreateWorkItemList extends BaseLayout {
    private ImageButton backButton; // 返回按钮
    private TextView titleText;
    private Context context;

    public DevCreateWorkItemList(Context context) {
        super(context);
        initContext(context);
    }

    public DevCreateWorkItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCreateWorkItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout mworkItemListLayout = (LinearLayout) findViewById(R.id.devcloud_workitemlist_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mworkItemListLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) findViewById(R.id.devcloud_workitemlist_header_back);
        titleText = (TextView) findViewById(R.id.devcloud_workitemlist_title);
        // The inherited webView field is built from the application context and fills its
        // container through MATCH_PARENT params.
        webView = new WebView(context.getApplicationContext());
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        contentView.addView(webView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        updateTitle();
        setupWebView();
    }

    /**
     * Picks the header title from the entry page key. "project", "type", "finishtime" and
     * "personliable" each select their own string resource; an empty or unknown key leaves the
     * title the layout set.
     */
    private void updateTitle() {
        String entry_page_arg = UserInfoStorage.getString("entry_page", "");

        switch (entry_page_arg) {
            case "project":
                titleText.setText(R.string.choose_project);
                break;
            case "type":
                titleText.setText(R.string.choose_type);
                break;
            case "finishtime":
                titleText.setText(R.string.choose_plan_time);
                break;
            case "personliable":
                titleText.setText(R.string.choose_person_liable);
                break;
        }
    }

    public void setClickListener(OnClickListener listener) {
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
        // Cleared after the base class releases the web view; setClickListener after this throws
        // NullPointerException.
        backButton = null;
    }
}
