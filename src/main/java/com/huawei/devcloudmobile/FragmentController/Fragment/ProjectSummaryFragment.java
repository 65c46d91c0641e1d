/*
 * A project summary screen with a back button and a join button. onCreateView inflates the layout,
 * offsets it by the status bar height on Android M and later, and wires both buttons to this
 * fragment's onClick. Tapping join sends an "hJoinProject" request for the uuid stored under
 * "project_uuid". JoinProjectImpl reads the status of the response and shows the server's error
 * reason in a one-button dialog when the status is not "success".
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSummaryFragment extends BaseFragment implements View.OnClickListener{

    private ImageButton backButton;
    private Button joinButton;
    private LinearLayout summaryLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summaryLayout = (LinearLayout) View.inflate(getContext(), R.layout.fragment_project_summary, null);

        LinearLayout container_layout = (LinearLayout) summaryLayout.findViewById(R.id.project_summary_container);
        // From API 23 on, the status bar height is passed as the third of the four offsets, so the
        // content is not covered by the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.adjustLayout(container_layout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = (ImageButton)(summaryLayout.findViewById(R.id.project_summary_header_back));
        joinButton = (Button)(summaryLayout.findViewById(R.id.project_summary_join_button));
        backButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        return summaryLayout;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void showErrorDialog(String hint) {
        DevCloudDialog tipsDiaglog = new DevCloudDialog(getActivity());
        tipsDiaglog.setBodyText(hint);
        // A single middle button only dismisses the dialog; there is no retry path.
        tipsDiaglog.setMiddleButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tipsDiaglog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.project_summary_header_back:
                goBackInFragments();
                break;
            case R.id.project_summary_join_button:
                //加入项目
                Map param = new HashMap();
                param.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
                // A new callback is created for each tap, so tapping twice sends two separate join
                // requests.
                MobileHttpService.getInstance().request(new JoinProjectImpl(), "hJoinProject", param);
                break;
            default:
                break;
        }
    }
    public class JoinProjectImpl extends MobileHttpService.BaseHttpCallback{

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String response = retrofitResponse.getBody();
            // The raw body is logged before the empty check, so empty responses are logged too.
            DevCloudLog.debug("ProjectSummaryFragment","retrofitResponse.getBody(): " + (retrofitResponse.getBody()));
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String resultStatus = responseObject.getString("status");
                    // A "success" status produces no visible change here; only failures reach the
                    // user, through showErrorDialog.
                    if (!TextUtils.equals(resultStatus, "success")) {
                        JSONObject errorObject = responseObject.getJSONObject("error");
                        String errorReason = errorObject.getString("reason");
                        ProjectSummaryFragment.this.showErrorDialog(errorReason);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing status, error or reason, is only logged, and no
                    // dialog is shown.
                    DevCloudLog.error("ProjectSummaryFragment", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException ex) {
            super.onFailure(ex);
        }
    }
}
