/*
 * Builds a settings screen with a back button, a push notification toggle, a clear-data row and
 * help, about and privacy links. onFinishInflate finds these views and sets the toggle's selected
 * state from a per-user preference. It only reads that preference and never writes it, and the
 * toggle is not flipped here. setClickListener needs inflation to have finished, because it uses
 * the views found there.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.UnderlineTextView;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCloudSetting extends BaseLayout
{
    private Context context;

    /**
     * 返回按钮
     */
    private ImageButton backButton;
    private ImageButton pushSwitchButton;

    private RelativeLayout clearDataLayout;
    private UnderlineTextView helpText,aboutText,privacyText;

    public DevCloudSetting(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public DevCloudSetting(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public DevCloudSetting(Context context, AttributeSet attrs, int defStyleAttr)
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
        LinearLayout container = (LinearLayout) findViewById(R.id.devcloud_setting_container);
        // 为Android 6.0及以上设备适配状态栏布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            WindowUtils.setStatusBarPadding(container, 0, 0, WindowUtils.getStatusBarHeight(getContext()),
                0);
        }
        helpText = (UnderlineTextView) findViewById(R.id.tv_devcloud_help);
        aboutText = (UnderlineTextView) findViewById(R.id.tv_about);
        privacyText = (UnderlineTextView) findViewById(R.id.tv_privacy);
        backButton = (ImageButton) findViewById(R.id.devcloud_setting_header_back);
        pushSwitchButton = (ImageButton) findViewById(R.id.push_authority_button);
        clearDataLayout = (RelativeLayout) findViewById(R.id.rl_clear_data);
        RelativeLayout pushLayout = (RelativeLayout) findViewById(R.id.rl_push);
        // Falls back to "-1" when no user id is stored, so the key below becomes "-1push" instead
        // of failing.
        String userId = UserInfoStorage.getString("user_id", "-1");
        // The key is the lowercased user id followed by "push": user id "AB12" reads "ab12push",
        // and a missing key yields -1.
        int pushInt = PreferencesUtils.getIntWithDefault(getContext(),
            userId.toLowerCase() + "push", -1);
        // Both -1 (never set) and 1 show the toggle selected, so push reads as on by default. A
        // stored 0 shows it off, and any other value leaves the state the layout gave it.
        switch (pushInt)
        {
            case -1:
                pushSwitchButton.setSelected(true);
                break;
            case 0:
                pushSwitchButton.setSelected(false);
                break;
            case 1:
                pushSwitchButton.setSelected(true);
                break;
                default:
                    break;
        }
    }

    public void onLoad()
    {

    }

    /**
     * One listener serves all six controls, so its onClick has to branch on which view was
     * clicked.
     */
    public void setClickListener(View.OnClickListener listener)
    {
        backButton.setOnClickListener(listener);
        pushSwitchButton.setOnClickListener(listener);
        clearDataLayout.setOnClickListener(listener);
        helpText.setOnClickListener(listener);
        aboutText.setOnClickListener(listener);
        privacyText.setOnClickListener(listener);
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
        // Only the back button is cleared. The toggle, the clear-data row and the text links keep
        // their references.
        backButton = null;
    }
}
