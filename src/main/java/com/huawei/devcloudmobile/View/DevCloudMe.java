/*
 * Backs the "me" tab. onFinishInflate only binds the menu rows and the region button, and
 * setClickListener routes all nine of them to one listener; this class creates no WebView.
 * loadData refreshes the region label and requests the current user's info. It also fetches the
 * class list and the pipeline list through MobileHttpService, each only when PreferencesUtils has
 * not already recorded it, and otherwise just shows the matching row. onResume and onPause bracket
 * the page for StatisticsManager under the same page name.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.MeHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.UnderlineTextView;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

public class DevCloudMe extends BaseLayout {
    /**
     * Needed by loadData for the preference reads and the callback; destroyWebView sets it to
     * null.
     */
    private Context context;

    /**
     * Replaced with a new instance, built from this view and the context, on every loadData call.
     */
    private MeHttpRequestCallback callback;

    private RelativeLayout aboutLayout;
    private RelativeLayout regionLayout;
    private UnderlineTextView logoutView;
    private UnderlineTextView settingsView;
    private UnderlineTextView helpView;
    private UnderlineTextView feedbackView;
    private UnderlineTextView classroomView;
    private UnderlineTextView pipelineView;
    private TextView regionButton;

    public DevCloudMe(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudMe(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudMe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        regionLayout = findViewById(R.id.rl_region);
        feedbackView = findViewById(R.id.tv_feedback);
        classroomView = findViewById(R.id.tv_classroom);
        pipelineView = findViewById(R.id.tv_pipeline);
        settingsView = findViewById(R.id.tv_settting);
        helpView = findViewById(R.id.tv_devcloud_help);
        aboutLayout = findViewById(R.id.rl_about);
        logoutView = findViewById(R.id.tv_logout);
        regionButton = findViewById(R.id.btn_region);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * All nine views share one listener, which must switch on view id. Calling this before
     * onFinishInflate throws NullPointerException.
     */
    public void setClickListener(View.OnClickListener listener) {
        regionLayout.setOnClickListener(listener);
        feedbackView.setOnClickListener(listener);
        regionButton.setOnClickListener(listener);
        logoutView.setOnClickListener(listener);
        settingsView.setOnClickListener(listener);
        classroomView.setOnClickListener(listener);
        pipelineView.setOnClickListener(listener);
        helpView.setOnClickListener(listener);
        aboutLayout.setOnClickListener(listener);
    }

    /**
     * Reads context, so it must run before destroyWebView clears it.
     */
    public void loadData() {
        updateRegionLabel();
        callback = new MeHttpRequestCallback(this, context);
        Utils.resetWorkItems();
        Map info = new HashMap();
        // Each handler is tagged with the same string as the request key it is sent with; the
        // user-info request carries an empty parameter map.
        MeHttpRequestCallback.MeInfoImpl meinfo = new MeHttpRequestCallback.MeInfoImpl("hGetCurrentUserInfo");
        MobileHttpService.getInstance().request(meinfo,"hGetCurrentUserInfo", info);

        // A stored true shows the classroom row straight away and skips the request. False or no
        // stored value sends the class-list request instead, and the row keeps its current
        // visibility here.
        if (PreferencesUtils.getBoolean(context, "hasMyClassRoom")) {
            classroomView.setVisibility(VISIBLE);
        } else {
            Map classroom = new HashMap();
            MeHttpRequestCallback.MyClassRoomImpl classroomImpl = new MeHttpRequestCallback.MyClassRoomImpl("hGetClasses");
            MobileHttpService.getInstance().request(classroomImpl,"hGetClasses", classroom);
        }

        if (PreferencesUtils.getBoolean(context, "hasPipelineListData")) {
            pipelineView.setVisibility(VISIBLE);
        } else {
            Map pipeLine = new HashMap();
            // Asks for page index 0 with a record count of 20; the pipeline row is not made
            // visible on this branch.
            pipeLine.put("recordNum", 20);
            pipeLine.put("pageIndex", 0);
            MeHttpRequestCallback.PipeLineImpl pipeLineImpl = new MeHttpRequestCallback.PipeLineImpl("hGetPipelineFilter");
            MobileHttpService.getInstance().request(pipeLineImpl,"hGetPipelineFilter", pipeLine);

        }
    }

    public void updateRegionLabel() {
        int env = Constants.getEnvironment();
        // Every code except 4 gets the drop-down icon; code 4 has its compound drawables cleared.
        if (env != 4) {
            Drawable dw = getResources().getDrawable(R.mipmap.pulldown);
            // setCompoundDrawables draws with the drawable's current bounds, so without this call
            // the icon would have zero size. Here the bounds are set to its minimum width and
            // height.
            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
            // The arguments run left, top, right, bottom, so the icon sits to the right of the
            // text.
            regionButton.setCompoundDrawables(null, null, dw, null);
        } else {
            regionButton.setCompoundDrawables(null, null, null, null);
        }

        // Codes 0 to 3 map to the four region labels and 4 to the self-use environment label; for
        // example, env 2 shows the east label with the drop-down icon. Any other code leaves the
        // text unchanged but, not being 4, still shows the icon.
        switch (env) {
            case 0:
                regionButton.setText(R.string.region_northeast);
                break;
            case 1:
                regionButton.setText(R.string.region_north);
                break;
            case 2:
                regionButton.setText(R.string.region_east);
                break;
            case 3:
                regionButton.setText(R.string.region_south);
                break;
            case 4:
                regionButton.setText(R.string.self_use_environment);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        // After this, loadData would build its callback and read preferences with a null context.
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so the tracker can pair the start and
        // end of the visit.
        StatisticsManager.create(getContext()).trackPageStart("我的详情页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsManager.create(getContext()).trackPageEnd("我的详情页面");
    }
}
