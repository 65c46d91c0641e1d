/*
 * Base fragment for the login screens: it records page statistics over its lifecycle, shows
 * progress and error UI on its host activity, and runs the post-login sequence. onLoginSuccess and
 * onLoginFailure both save a login status and region, request user info and the project list, then
 * call navigateAfterLogin. navigateAfterLogin either opens DevCloudActivity at once or first asks
 * the server for pending work items to choose the start page. The host activity is captured in
 * onAttach and cleared in onDetach, and each navigation path checks it before starting
 * DevCloudActivity and finishing the host.
 */
package com.huawei.devcloudmobile.login.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudErrorDialog;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.devcloudmobile.login.utils.LoginFragmentUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach; onCreate,
     * showErrorDialog and the navigation paths read it.
     */
    private Activity activity;
    /**
     * Created on first use and then reused, so a title set earlier stays until a non-empty title
     * replaces it.
     */
    private DevCloudErrorDialog errorDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity stored by onAttach, which the fragment lifecycle calls before
        // onCreate.
        StatisticsManager
                .create(activity)
                .trackPageStart("Guest" + SystemUtils.getDeviceId(activity.getApplicationContext()));
    }

    public void showLoginProgress() {
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsManager
                .create(getContext())
                .trackPageStartFor(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsManager
                .create(getContext())
                .trackPageEndFor(this);
    }

    public void onLoginSuccess(String authInfo) {
        Utils.setLoggedIn(true);

        // Saves status 1 for a successful login; onLoginFailure saves 2 under the same key.
        PreferencesUtils.putInt(DevCloudApp.getInstance(), "selfLoginStatus", 1);
        // Applies the saved region when the stored value is not -1, otherwise applies environment
        // 0.
        if (PreferencesUtils.getInt(DevCloudApp.getInstance(), "current_region") != -1) {
            Constants.setEnvironment(PreferencesUtils.getInt(DevCloudApp.getInstance(), "current_region"));
        } else {
            Constants.setEnvironment(0);
        }
        LoginManager.getInstance().clearLoggingFlag();
        // These requests are sent before navigateAfterLogin, which may finish the host activity at
        // once.
        Utils.requestCurrentUserInfo();

        Utils.requestProjectList();
        navigateAfterLogin();

        fetchBonus();
    }

    /**
     * Sends hBonus with a single platform=android parameter; GetBonusCallback only logs failures.
     */
    private void fetchBonus() {
        Map<String, Object> bonuspMap = new HashMap<>();
        bonuspMap.put("platform", "android");

        MobileHttpService.getInstance().request(new GetBonusCallback(), "hBonus", bonuspMap);
    }


    /**
     * A failed login still continues into the app: status 2 and region 4 are saved, environment 4
     * is applied, and the same requests and navigation as a successful login follow. It neither
     * sets the logged-in flag nor clears the logging flag.
     */
    public void onLoginFailure(String errorMessage) {
        PreferencesUtils.putInt(getActivity(), "selfLoginStatus", 2);

        PreferencesUtils.putInt(getContext(), "current_region", 4);
        Constants.setEnvironment(4);

        Utils.requestCurrentUserInfo();

        Utils.requestProjectList();
        navigateAfterLogin();

        fetchBonus();
    }

    private void navigateAfterLogin() {
        Map<String, Object> awaitParams = Utils.getAwaitFilterParams();

        // A non-empty map from Utils sets the start page to 1 and opens DevCloudActivity without
        // any request. An empty map is filled with the default query (page 1, page size 20) and
        // sent, and GetAwaitWorkItem then picks the start page and navigates.
        if (awaitParams.entrySet().size() > 0) {
            UserInfoStorage.putString("CurrentPage","1");

            if (activity != null) {
                Intent devcloudIntent = new Intent(DevCloudApp.getInstance(),
                        DevCloudActivity.class);
                activity.startActivity(devcloudIntent);
                activity.finish();
            }
            return;
        } else {
            awaitParams.put("query", "0");
            awaitParams.put("status_id", "!5");
            awaitParams.put("type_id", "1,2,3,6,7");
            awaitParams.put("page_size", "20");
            awaitParams.put("page_no", "1");
            // This value is sent already percent-encoded.
            awaitParams.put("search", "%26sort%3Dis_watcher%3Adesc,status%3Aasc");
        }

        MobileHttpService.getInstance().request(new GetAwaitWorkItem(), "hGetAwaitIssuesList", awaitParams);

    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showErrorDialog(String title, String message) {
        if (errorDialog == null) {
            errorDialog = new DevCloudErrorDialog(activity);
        }
        // An empty title keeps whatever title the reused dialog already shows.
        if (!title.isEmpty()) {
            errorDialog.setTitleText(title);
        }
        errorDialog.setBodyText(message);
        errorDialog.show();
    }

    public void hideLoginProgress() {
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).loadingContainer.setVisibility(View.GONE);
        }
    }

    private class GetBonusCallback extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            String result = response.getBody();
        }

        @Override
        public void onFailure(BaseException error) {
            DevCloudLog.error(error);
        }
    }

    /**
     * Handles the pending work-item reply. On a success status it sets the start page to 1 when
     * total is above 0 and to 0 otherwise (total 3 gives 1, total 0 gives 0). Any other status
     * shows the server's error reason.
     */
    private class GetAwaitWorkItem extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String result = response.getBody();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (TextUtils.equals("success", obj.getString("status"))) {
                        JSONObject resultObj = obj.getJSONObject("result");
                        int total = resultObj.getInt("total");
                        if (total > 0) {
                            UserInfoStorage.putString("CurrentPage","1");
                        } else {
                            UserInfoStorage.putString("CurrentPage","0");
                        }
                    } else {
                        JSONObject errorResult = obj.getJSONObject("error");
                        ViewController.getInstance().showMessage(errorResult.getString("reason"));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the navigation below still runs.
                    DevCloudLog.error("BaseFragment", e.getMessage());
                }
            }
            // Progress is hidden and DevCloudActivity opened whatever the parse outcome, provided
            // the host is still attached.
            hideLoginProgress();

            if (activity != null) {
                Intent devcloudIntent = new Intent(DevCloudApp.getInstance(),
                        DevCloudActivity.class);
                activity.startActivity(devcloudIntent);
                activity.finish();
            }
        }

        @Override
        public void onFailure(BaseException e) {
            // A failed query also leads into DevCloudActivity when the host is attached, after the
            // progress indicator is hidden.
            hideLoginProgress();
            super.onFailure(e);
            if (activity != null) {
                Intent devcloudIntent = new Intent(DevCloudApp.getInstance(),
                        DevCloudActivity.class);
                activity.startActivity(devcloudIntent);
                activity.finish();
            }
        }
    }

    /**
     * Stores user_name and user_id from a success reply in UserInfoStorage; other statuses and
     * malformed bodies leave the stored values as they were.
     */
    private class GetCurrentUserInfoCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String result = response.getBody();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (TextUtils.equals("success", obj.getString("status"))) {
                        String userName = obj.getJSONObject("result").getString("user_name");
                        String userId = obj.getJSONObject("result").getString("user_id");
                        DevCloudLog.debug("BaseFragment", "userName:" + userName);
                        UserInfoStorage.putString("user_name", userName);
                        UserInfoStorage.putString("user_id", userId);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("BaseFragment", e.getMessage());
                }
            }
        }
    }

    public void onShow() {

    }

    public void onHide() {

    }

    @Override
    public void onDestroy() {
        // Dismisses the error dialog before the base teardown; errorDialog is still null if no
        // error was ever shown.
        LoginFragmentUtil.dismissDialogSafely(errorDialog);
        super.onDestroy();
    }

    /**
     * Every input gets the same watcher. After any edit the button is selected only when the
     * edited text is not blank and no input is empty. Other inputs are checked for emptiness only:
     * with inputs "ab" and "  ", an edit to the first selects the button, while an edit that
     * leaves the second as "  " deselects it.
     */
    protected void bindButtonToInputs(final Button button, final EditText... inputs) {
        for (final EditText input : inputs) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
                        button.setSelected(false);
                    } else {
                        for (EditText innerInput : inputs) {
                            if (TextUtils.isEmpty(innerInput.getText().toString())) {
                                button.setSelected(false);
                                return;
                            }
                        }

                        button.setSelected(true);
                    }

                }
            });
        }
    }

    /**
     * The view shows only while the input has focus and holds text; losing focus always hides it.
     */
    protected void bindFocusVisibility(EditText input, final View view) {
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Emptying the input hides the view. Typing shows it only while the input is focused, and an
     * edit to an unfocused input that leaves text in it keeps the view's current visibility.
     */
    protected void bindTextVisibility(final EditText input, final View view) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    view.setVisibility(View.GONE);
                } else {
                    if (input.isFocused()) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
