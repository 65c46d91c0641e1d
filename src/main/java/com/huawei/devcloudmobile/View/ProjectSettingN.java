/*
 * Native project settings page. loadDetails fetches the project named by the project_uuid in
 * UserInfoStorage, and its callback fills in the name, description, type and watch icon. The
 * callback then uses the user's role to decide which edit controls appear. toggleWatch and
 * updateProjectInfo send changes through MobileHttpService, and their inner callbacks touch the
 * views only on a "success" status. On success they also set UserInfoStorage flags such as
 * needRequestProject so that other screens reload. watched and projectId are written by the
 * details callback and read by toggleWatch, so the details must arrive before watching is toggled.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.UnderlineTextView;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目设置页面
 */

public class ProjectSettingN extends BaseLayout {
    public ProjectSettingN(final Context context) {
        super(context);
        setContext(context);
    }

    public ProjectSettingN(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ProjectSettingN(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private Context context;

    private void setContext(Context context) {
        this.context = context;
    }

    private ImageButton backButton;
    private TextView subjectView;
    private TextView descriptionView;
    private RelativeLayout modelLayout;
    private UnderlineTextView milestoneView;
    private UnderlineTextView moduleView;
    private UnderlineTextView domainView;
    private UnderlineTextView assignerView;
    private UnderlineTextView authorityView;
    private TextView deleteView;
    private TextView projectTypeView;
    /**
     * Public flag: showEditFields sets it to true and restoreAssignerLayout sets it to false,
     * depending on the role in the details response.
     */
    public boolean editable = false;
    private ImageView watchIcon;
    /**
     * Written by the details and watch callbacks, and false until the details response arrives.
     */
    private boolean watched;
    /**
     * Project id from the details response. It stays 0 until that response arrives, and
     * toggleWatch sends it as project_id.
     */
    private int projectId;
    private String projectType;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout contentView = (LinearLayout) findViewById(R.id.project_setting_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(contentView, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = (ImageButton) findViewById(R.id.project_setting_header_back);
        subjectView = (TextView)findViewById(R.id.tv_subject);
        descriptionView = (TextView)findViewById(R.id.tv_description);
        watchIcon = (ImageView)findViewById(R.id.iv_iswatch);
        modelLayout = (RelativeLayout)findViewById(R.id.rl_model);
        milestoneView = (UnderlineTextView)findViewById(R.id.tv_milestone);
        moduleView = (UnderlineTextView)findViewById(R.id.tv_module);
        domainView = (UnderlineTextView) findViewById(R.id.tv_domain);
        assignerView = (UnderlineTextView)findViewById(R.id.tv_assigner);
        authorityView = (UnderlineTextView)findViewById(R.id.tv_authority);
        deleteView = (TextView)findViewById(R.id.tv_delete_project);
        projectTypeView = (TextView)findViewById(R.id.tv_project_type);
    }

    /**
     * Only sends the request. The views change later in GetProjectDetailsCallback, which also
     * hides the loading indicator.
     */
    public void loadDetails(){
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        MobileHttpService.getInstance().request(new GetProjectDetailsCallback(),"hGetProjectDetails", params);
    }
    /**
     * One listener handles every interactive view, including the watch icon and the editable
     * fields. Call this after inflation.
     */
    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        modelLayout.setOnClickListener(listener);
        milestoneView.setOnClickListener(listener);
        moduleView.setOnClickListener(listener);
        domainView.setOnClickListener(listener);
        assignerView.setOnClickListener(listener);
        authorityView.setOnClickListener(listener);
        watchIcon.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
        subjectView.setOnClickListener(listener);
        descriptionView.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Picks the endpoint from the current watched state. For example, watched true sends type
     * "un-watch" to hWatchProjectCancel. The icon stays unclickable until the callback's response
     * or failure re-enables it, so taps on it do nothing while the request is pending.
     */
    public void toggleWatch(){
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", projectId);
        if (watched) {
            params.put("type","un-watch");
            MobileHttpService.getInstance().request(new watchProjectCallBack("un-watch"),"hWatchProjectCancel", params);
        } else {
            params.put("type","watch");
            MobileHttpService.getInstance().request(new watchProjectCallBack("watch"),"hWatchProject", params);
        }
        watchIcon.setClickable(false);
    }

    /**
     * Empty arguments fall back to what is on screen. An empty name keeps the current subject
     * text. An empty description becomes "" when DescriptionClickFinish reads "true", and
     * otherwise keeps the current text.
     */
    public void updateProjectInfo(String name, String description){
        if (TextUtils.isEmpty(name)){
            name = subjectView.getText().toString();
        }
        if (TextUtils.isEmpty(description)){
            if("true".equals(UserInfoStorage.getString("DescriptionClickFinish","false"))){
                description = "";
            }else{
                description = descriptionView.getText().toString();
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        params.put("name",name);
        params.put("description",description);
        // The callback receives the final name and description and shows them only after the
        // server reports success.
        MobileHttpService.getInstance().request(new updateProjectInfoCallBack(name, description),"hUpdateProject",params);
    }

    /**
     * Used for roles -1, 3 and 5. It reveals the five underlined option rows and enables editing
     * of the name and description.
     */
    private void showEditFields() {
        editable = true;
        milestoneView.setVisibility(View.VISIBLE);
        moduleView.setVisibility(View.VISIBLE);
        domainView.setVisibility(View.VISIBLE);
        assignerView.setVisibility(View.VISIBLE);
        authorityView.setVisibility(View.VISIBLE);
        subjectView.setEnabled(true);
        descriptionView.setEnabled(true);
    }

    /**
     * Used for every other role. It sets the assigner row's top margin to 39 raw pixels
     * (setMargins takes pixels) and keeps the row visible, without enabling the name and
     * description fields.
     */
    private void restoreAssignerLayout(){
        editable = false;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)assignerView.getLayoutParams();
        lp.setMargins(0,39,0,0);
        assignerView.setLayoutParams(lp);
        assignerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        backButton = null;
    }

    /**
     * Parses result.project from the details response. A status other than "success" leaves the
     * views untouched. A JSONException is only logged, so fields such as watched that were
     * assigned before the failing key keep their new values.
     */
    private class GetProjectDetailsCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> baseResponse) {
            super.onResponse(baseResponse);
            // Hides the indicator before parsing, so it goes away even if the body fails to parse.
            if (MobileHttpService.getInstance().canHideLoadingPage()) {
                ViewController.getInstance().hideLoading();
            }
            String response = baseResponse.getBody();

            try {
                JSONObject object = new JSONObject(response);
                if (TextUtils.equals(object.getString("status"), "success")) {
                    String subject = object.getJSONObject("result").getJSONObject("project").getString("name");
                    watched = object.getJSONObject("result").getJSONObject("project").getBoolean("is_watch");
                    String description = "";
                    // isNull guards against a JSON null description, which getString would turn
                    // into text. The empty default is shown instead.
                    if (!object.getJSONObject("result").getJSONObject("project").isNull("description")) {
                        description = object.getJSONObject("result").getJSONObject("project").getString("description");
                    }
                    int role = object.getJSONObject("result").getJSONObject("project").getInt("role");
                    projectId = object.getJSONObject("result").getJSONObject("project").getInt("id");
                    projectType = object.getJSONObject("result").getJSONObject("project").getString("type");
                    // Only "normal" gets the first label; every other type is shown as Scrum.
                    if ("normal".equals(projectType)) {
                        projectTypeView.setText("精简");
                    } else {
                        projectTypeView.setText("Scrum");
                    }
                    subjectView.setText(subject);
                    descriptionView.setText(description);
                    watchIcon.setVisibility(View.VISIBLE);

                    // Roles -1, 3 and 5 get the edit rows, and any other role goes through
                    // restoreAssignerLayout. Only role -1 also sees the delete entry; for other
                    // roles it keeps its layout visibility.
                    if (role == -1 || role == 3 || role ==5) {
                        showEditFields();
                    } else {
                        restoreAssignerLayout();
                    }

                    if (role == -1) {
                        deleteView.setVisibility(View.VISIBLE);
                    }

                    // After this, the icon and watched agree, and toggleWatch reads watched to
                    // choose the endpoint.
                    if (watched) {
                        watchIcon.setImageResource(R.mipmap.pipeline_watch);
                    }else {
                        watchIcon.setImageResource(R.mipmap.pipeline_unwatch);
                    }

                }
            } catch (JSONException e) {
                DevCloudLog.error("ProjectSetting", e.getMessage());
            }

        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    /**
     * Handles both watch and un-watch replies. action records which one was sent, because the
     * response is not checked for it.
     */
    private class watchProjectCallBack extends MobileHttpService.BaseHttpCallback {
        private final String action;

        public watchProjectCallBack(final String action) {
            this.action = action;
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            watchIcon.setClickable(true);
        }

        @Override
        public void onResponse(RetrofitResponse<String> baseResponse) {
            super.onResponse(baseResponse);
            // Re-enabled before any early return, so an empty or unparseable body still leaves the
            // icon usable.
            watchIcon.setClickable(true);
            String response = baseResponse.getBody();
            if (TextUtils.isEmpty(response)) {
                return;
            }

            try {
                JSONObject object = new JSONObject(response);
                if (TextUtils.equals(object.getString("status"), "success")) {
                    if ("watch".equals(action)) {
                        watchIcon.setImageResource(R.mipmap.pipeline_watch);
                        watched = true;
                    } else {
                        watchIcon.setImageResource(R.mipmap.pipeline_unwatch);
                        watched = false;
                    }
                    // Marks the project list stale, so ProjectListView.loadProjectList requests it
                    // again on its next call.
                    UserInfoStorage.putString("needRequestProject","true");
                } else {
                    // On a non-success status, the server's error.reason is shown and the watch
                    // state stays as it was.
                    ViewController.getInstance().showMessage(object.getJSONObject("error").getString("reason"));
                }
            } catch (JSONException e) {
                DevCloudLog.error("ProjectSetting", e.getMessage());
            }
        }
    }

    /**
     * Carries the name and description that were sent, so they can be applied to the views on
     * success.
     */
    private class updateProjectInfoCallBack extends MobileHttpService.BaseHttpCallback {

        private final String name;
        private final String description;

        public updateProjectInfoCallBack(String name, String description){
            this.name = name;
            this.description = description;
        }

        @Override
        public void onResponse(RetrofitResponse<String> baseResponse) {
            // Decrements the shared MobileHttpService.taskCounts directly on both response and
            // failure. It does not call the base onResponse or onFailure.
            MobileHttpService.taskCounts--;
            String response = baseResponse.getBody();
            if (TextUtils.isEmpty(response)){
                return;
            }
            try {
                JSONObject object = new JSONObject(response);

                if(TextUtils.equals(object.getString("status"), "success")){
                    descriptionView.setText(description);
                    subjectView.setText(name);
                    // Flags other screens to refresh: pending work items, the project list, and
                    // the stored project_updated and project_subject values.
                    UserInfoStorage.putString("needRequestAwaitWorkItem","true");
                    UserInfoStorage.putString("needRequestProject","true");
                    UserInfoStorage.putString("project_updated", "true");
                    UserInfoStorage.putString("project_subject", name);
                }else {
                        // Error code DEV_21_61056 shows a toast saying the project name already
                        // exists and clears TitleContentStr. Any other error shows the server's
                        // reason.
                        if ("DEV_21_61056".equals(object.getJSONObject("error").getString("code"))) {
                            Toast.makeText(context, "项目名称已存在", Toast.LENGTH_SHORT).show();
                            UserInfoStorage.putString("TitleContentStr","");
                        }else {
                            ViewController.getInstance().showMessage(object.getJSONObject("error").getString("reason"));
                    }

                }
            } catch (JSONException e) {
                DevCloudLog.error("ProjectSetting",e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            MobileHttpService.taskCounts--;
        }
    }
}
