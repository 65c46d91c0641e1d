package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目权限：当前项目（project_uuid）的成员加入是否需要审核（hGetAuthorityStatus/hSetAuthorityStatus）。
 */
public class ProjectAuthorityFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ProjectAuthorityFragment";
    private Switch auditSwitch;
    private boolean binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_authority, container, false);
        view.findViewById(R.id.project_authority_header_back).setOnClickListener(this);
        auditSwitch = (Switch) view.findViewById(R.id.project_authority_audit_switch);
        auditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding) {
                    Map<String, Object> params = projectParams();
                    params.put("audit_status", isChecked);
                    MobileHttpService.getInstance().request(new AuditStatusCallback(!isChecked), "hSetAuthorityStatus", params);
                }
            }
        });
        MobileHttpService.getInstance().request(new AuditStatusCallback(null), "hGetAuthorityStatus", projectParams());
        return view;
    }

    private Map<String, Object> projectParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.project_authority_header_back) {
            closePage();
        }
    }

    /**
     * 两个请求的回复都带当前的audit_status，用它刷新开关
     */
    private class AuditStatusCallback extends MobileHttpService.BaseHttpCallback {
        private final Boolean previous;

        AuditStatusCallback(Boolean previous) {
            this.previous = previous;
        }

        private void revert() {
            if (previous != null) {
                binding = true;
                auditSwitch.setChecked(previous);
                binding = false;
            }
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String body = retrofitResponse.getBody();
            if (TextUtils.isEmpty(body) || auditSwitch == null) {
                revert();
                return;
            }
            try {
                JSONObject jobject = new JSONObject(body);
                if (TextUtils.equals(jobject.getString("status"), "success")) {
                    JSONObject result = jobject.optJSONObject("result");
                    if (result != null && result.has("audit_status")) {
                        binding = true;
                        auditSwitch.setChecked(result.getBoolean("audit_status"));
                        binding = false;
                    }
                } else {
                    revert();
                    ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                }
            } catch (JSONException e) {
                revert();
                DevCloudLog.error(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            revert();
        }
    }
}
