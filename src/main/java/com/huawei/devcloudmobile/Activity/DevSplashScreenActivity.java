/*
 * Chooses the first screen after launch from the stored "selfLoginStatus" value. Status 1 restores
 * the saved region and checks the login on a worker thread. Status 2 signs in again with the
 * stored account and password. Any other value shows the guide pages on first run, or the login
 * page otherwise. A successful login requests user info and the project list, then
 * routeToHomeOrFetchWork either opens DevCloudActivity directly or first fetches pending work
 * items. openLoginPage and openMainPage both send MSG_FINISH to messageHandler, where hasNavigated
 * lets only the first such message start an activity.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.Fragment.Guide.GuidePagerFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.utils.PreferencesUtils;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.log.MLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DevSplashScreenActivity extends BaseActivity {

    /**
     * Set on the first MSG_FINISH and in onDestroy, so later finish messages, such as the 8-second
     * fallback, start nothing.
     */
    private volatile boolean hasNavigated = false;

    /**
     * The message's obj carries the Intent to start before the splash finishes.
     */
    private static final int MSG_FINISH = 0;

    /**
     * Has no payload; it moves the post-login work from the worker thread onto the handler's
     * thread.
     */
    private static final int MSG_MAIN = 1;

    /**
     * Created while the activity is constructed, so it dispatches on the main looper even when a
     * worker thread sends to it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_FINISH:
                    if (!hasNavigated) {
                        hasNavigated = true;
                        Intent target = (Intent) message.obj;
                        startActivity(target);
                        finishSplash();
                    }
                    break;
                case MSG_MAIN:
                    Utils.requestCurrentUserInfo();
                    Utils.requestProjectList();
                    routeToHomeOrFetchWork();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the single-thread executor from runLoginCheckAsync, never on the main thread.
     */
    private Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            // Fall back to the login page if nothing else navigates away in time
            scheduleLoginPage(8000L);
            // On success the timer set just above stays armed. If the work-item request in
            // routeToHomeOrFetchWork takes longer than 8 seconds, the login page opens first and
            // the later openMainPage is ignored.
            if (LoginManager.getInstance().loginInBackground()) {
                Message message = Message.obtain();
                message.what = MSG_MAIN;
                messageHandler.sendMessage(message);
            } else {
                openLoginPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSplashFlow();
        StatisticsManager.create(this).trackPageStart(
                "Guest" + SystemUtils.getDeviceId(getApplicationContext()));
    }


    private void startSplashFlow() {
        dispatchLoginStatus();
    }

    private void dispatchLoginStatus() {
        final int status = PreferencesUtils.getInt(this, "selfLoginStatus");
        // Only 1 and 2 have their own branches; every other stored value, including a missing one,
        // takes the default branch.
        switch (status) {
            case 1:
                // The region chosen at sign-in is the region of this session too.
                Constants.setEnvironment(PreferencesUtils.getIntOrDefault(this, "current_region", 0));
                runLoginCheckAsync();
                break;
            case 2:
                MLog.togglePrintConsole(false);
                MLog.togglePrintFile(false);
                loginWithStoredCredentials();
                break;
            default:
                // The welcome pages come first on the first run; they open the login page.
                if (getSharedPreferences("devcloud_config", Context.MODE_PRIVATE).getBoolean("is_first_run", true)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new GuidePagerFragment()).commit();
                } else {
                    openLoginPage();
                }
                break;
        }
    }

    private void loginWithStoredCredentials() {
        String storedAccount = LoginDataShareStorageUtil.loadAccount();
        final String password = LoginDataShareStorageUtil.loadPassword();

        // The account is trimmed only for the login call; the untrimmed value is what gets stored
        // afterwards.
        Lark.login(storedAccount.trim(), password, new LoginCallback() {
            @Override
            public void onSuccess(Object result) {
                handleLoginSuccess((User) result);
            }

            // Public helper inside the callback, so onSuccess stays a single cast-and-forward.
            public void handleLoginSuccess(User result) {
                LoginDataShareStorageUtil.saveLoginInfo(new LoginInfo());
                LoginDataShareStorageUtil.setDomain("");
                LoginDataShareStorageUtil.setAccount(storedAccount);
                LoginDataShareStorageUtil.setPassword(password);
                LoginDataShareStorageUtil.setUserId(storedAccount);
                // Builds a display name with a lower-case first letter and an upper-case rest,
                // e.g. "jdoe" becomes "jDOE". The account needs at least one character, or
                // substring throws.
                String upperCaseRest = storedAccount.toUpperCase().substring(1, storedAccount.length());
                UserInfoStorage.putString("self_user_name", storedAccount.substring(0, 1).toLowerCase() + upperCaseRest);
                StatisticsManager manager = StatisticsManager.create(DevCloudApp.getInstance());
                // Closes the guest page session opened in onCreate and starts one under the
                // account name.
                manager.trackPageEnd("Guest" + SystemUtils.getDeviceId(DevCloudApp.getInstance()));
                manager.trackPageStart(storedAccount);
                // This path always selects environment 4 rather than the region saved for status
                // 1.
                Constants.setEnvironment(4);

                // Runs on the callback's thread, with the same sequence the MSG_MAIN case uses for
                // status 1.
                Utils.requestCurrentUserInfo();
                Utils.requestProjectList();
                routeToHomeOrFetchWork();
            }

            @Override
            public void onFailure(int code, String message) {
                openLoginPage();
            }
        });
    }

    private void openLoginPage() {
        Intent target = LoginActivity.getStartIntent();
        Message message = Message.obtain();
        message.obj = target;
        message.what = MSG_FINISH;
        messageHandler.sendMessage(message);

    }

    private void openMainPage() {
        Intent target = new Intent(this, DevCloudActivity.class);
        Message message = Message.obtain();
        message.obj = target;
        message.what = MSG_FINISH;
        messageHandler.sendMessage(message);

    }

    /**
     * With await-filter parameters already present, it marks page "1" and opens the main screen
     * directly, skipping the MSG_FINISH handler. Otherwise it fills a default query and lets
     * GetAwaitWorkItemImpl decide the page.
     */
    private void routeToHomeOrFetchWork() {
        Map<String, Object> paras = Utils.getAwaitFilterParams();
        if (paras.entrySet().size() > 0) {
            UserInfoStorage.putString("CurrentPage", "1");
            startActivity(new Intent(DevCloudApp.getInstance(), DevCloudActivity.class));
            finish();
        } else {
            // The defaults request the first page of 20 items. The "search" value is passed on
            // exactly as written.
            paras.put("query", "0");
            paras.put("status_id", "!5");
            paras.put("type_id", "1,2,3,6,7");
            paras.put("page_size", "20");
            paras.put("page_no", "1");
            paras.put("search", "%26sort%3Dis_watcher%3Adesc,status%3Aasc");
            MobileHttpService.getInstance().request(new GetAwaitWorkItemImpl(),
                    "hGetAwaitIssuesList", paras);
        }
    }

    private void runLoginCheckAsync() {
        // shutdown after submit still lets the submitted check run to the end, and the thread then
        // exits; the executor accepts no further tasks.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(loginCheckTask);
        executor.shutdown();
    }

    private void scheduleLoginPage(long delayMillis) {
        // The delay is posted as a Runnable, not as a MSG_FINISH message, so removeMessages in
        // onDestroy does not cancel it. Only the hasNavigated check stops it from navigating.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openLoginPage();
            }
        }, delayMillis);
    }

    private void finishSplash() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        StatisticsManager.create(this).trackPageStartFor(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsManager.create(this).trackPageEndFor(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before removing messages so that any finish message still in flight, including one
        // sent by the pending fallback, becomes a no-op.
        hasNavigated = true;
        messageHandler.removeMessages(MSG_FINISH);
        super.onDestroy();
    }

    /**
     * Every outcome ends in openMainPage: success, an error status, unparsable JSON, an empty body
     * and transport failure. Only "CurrentPage" differs: for a body of
     * {"status":"success","result":{"total":3}} it becomes "1", and with a total of 0 it becomes
     * "0".
     */
    private class GetAwaitWorkItemImpl extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> result) {
            super.onResponse(result);
            String body = result.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject obj = new JSONObject(body);
                    String status = obj.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        int total = obj.getJSONObject("result").getInt("total");
                        if (total > 0) {
                            UserInfoStorage.putString("CurrentPage", "1");
                        } else {
                            UserInfoStorage.putString("CurrentPage", "0");
                        }
                    } else {
                        // A non-success status shows the server's error reason, but the main page
                        // still opens and "CurrentPage" is left unchanged.
                        String reason = obj.getJSONObject("error").getString("reason");
                        ViewController.getInstance().showMessage(reason);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the code falls through to openMainPage like
                    // every other case.
                    DevCloudLog.debug("DevSplashScreenActivity", e.getMessage());
                }
            }
            openMainPage();
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            openMainPage();
        }
    }

    /**
     * Closes its dialog whichever button was pressed, with nothing else done.
     */
    static class DismissDialogListener implements DialogInterface.OnClickListener {
        DismissDialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
