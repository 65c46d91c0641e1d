/*
 * Sends push-token registration and deletion requests to the backend. It picks between a plain
 * request carrying login info and a signed request, depending on Constants.isApigwEnv(). Each
 * method builds its URL from the API base plus a path looked up in HttpMatchTable and submits
 * asynchronously through RetrofitHelper. When a response arrives it updates the PushService: an
 * upload saves the token and a deletion disconnects push. Failures are only logged, so the service
 * state is unchanged when a request fails.
 */
package com.huawei.devcloudmobile.Push.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.HttpMatchTable;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.ApigwSignUtils;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.push.PushService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getName();

    public static void uploadPushToken(String pushToken){
        // A null or empty token returns before any request is built, so the service never saves an
        // empty token from here.
        if (TextUtils.isEmpty(pushToken)) {
            DevCloudLog.warn(TAG, "[Push] token: null");
            return;
        }

        // File.separator is "/" on Android, so a mapped path ending in /push yields
        // .../push/tokens.
        String url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get("hPushToken").path + File.separator + "tokens";
        DevCloudLog.debug(TAG,"[Push] url:"+url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("push_token", pushToken);
            // The platform field tells the server which push channel issued the token: one label
            // when the launcher check passes, the other otherwise.
            if (SystemUtils.isHuaweiLauncher(DevCloudApp.getInstance())) {
                jsonObject.put("platform", "Huawei");
            } else {
                jsonObject.put("platform", "Jiguang");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DevCloudLog.debug(TAG,"[Push] params:"+ jsonObject.toString());

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        RetrofitRequest<String> request;
        // When isApigwEnv() is false, the login info accompanies a plain POST; otherwise the
        // request is signed with a date, a signature and the user name.
        if (!Constants.isApigwEnv()) {
            request = RetrofitHelper.getInstance().create(MobileHttpService.PostRequest.class)
                    .submitPost(Constants.getLoginInfo(), url, body);
        } else {
            String date = ApigwSignUtils.getSignDate();
            //签名时使用从"/devcloud"开始的路径
            String path = url.substring(url.indexOf("/devcloud"));
            // The signature covers the path, the method POST, an empty parameter map and the same
            // date value later passed to submitSignedPost, so date and signature must come from
            // one pair of calls.
            String signatureContext = ApigwSignUtils.generateSign(path, "POST", new HashMap<>(), date);
            // Falls back to an empty string when no user name is stored; the value is passed twice
            // to submitSignedPost.
            String userName = UserInfoStorage.getString("self_user_name", "");

            request = RetrofitHelper.getInstance().create
                    (MobileHttpService.APISignedPostRequest.class)
                    .submitSignedPost(date, signatureContext, userName, userName, url, body);
        }

        // The token is saved in onResponse, so the service records it only after the server has
        // answered; pushToken is captured by the listener from the method parameter.
        request.setResponseListener(new RetrofitResponseListener<String>() {
            @Override
            public void onResponse(RetrofitResponse<String> retrofitResponse) {
                ((PushService) Router.getInstance().get(PushService.class.getName())).savePushToken(pushToken);
                DevCloudLog.debug(TAG, "PushToken retrofitResponse.body: " + retrofitResponse.getBody());
            }

            @Override
            public void onFailure(BaseException e) {
                DevCloudLog.debug(TAG, "PushToken onFailure: " + e.getMessage());
            }
        }).submit();
    }

    public static void deleteToken(String token){
        if (TextUtils.isEmpty(token)) {
            DevCloudLog.warn(TAG, "[Push] token: null");
            return;
        }

        // The token is appended as-is as the last path segment with no URL encoding; for example,
        // token abc gives .../tokens/abc.
        String url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get("hDeleteToken").path + File.separator + "tokens/" + token;
        DevCloudLog.debug(TAG,"[Push] url:" + url);
        RetrofitRequest<String> request;
        if (!Constants.isApigwEnv()) {
            request = RetrofitHelper.getInstance().create(MobileHttpService.DeleteRequest.class)
                    .submitDelete(Constants.getLoginInfo(), url, new ArrayMap<>());
        } else {
            String date = ApigwSignUtils.getSignDate();
            //签名时使用从"/devcloud"开始的路径
            String path = url.substring(url.indexOf("/devcloud"));
            // Signing mirrors the upload branch but with method DELETE, and the signed path
            // includes the token segment because it is cut from the full URL.
            String signatureContext = ApigwSignUtils.generateSign(path, "DELETE", new HashMap<>(), date);
            String userName = UserInfoStorage.getString("self_user_name", "");

            request = RetrofitHelper.getInstance().create
                    (MobileHttpService.APISignedDeleteRequest.class)
                    .submitSignedDelete(date, signatureContext, userName, userName, url, new ArrayMap<>());
        }
        // Push is disconnected only after a response arrives; on failure the connection stays up
        // and the error is only logged.
        request.setResponseListener(new RetrofitResponseListener<String>() {
            @Override
            public void onResponse(RetrofitResponse<String> retrofitResponse) {
                DevCloudLog.debug(TAG, "DeleteToken retrofitResponse.body: " + retrofitResponse.getBody());
                ((PushService) Router.getInstance().get(PushService.class.getName())).disConnectPush();
            }

            @Override
            public void onFailure(BaseException e) {
                DevCloudLog.debug(TAG, "PushToken error: " + e.getMessage());
            }
        }).submit();
    }
}
