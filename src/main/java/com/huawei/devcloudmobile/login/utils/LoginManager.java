/*
 * Signs in against the identity token endpoint, either in the background from stored credentials
 * or interactively from a parameter map. Both paths build a JSON password-auth body and send it
 * through RetrofitHelper, then check the response and parse the token JSON. The session token is
 * taken from the X-Subject-Token header and stored through LoginDataShareStorageUtil together with
 * domain, account, password and user id, and statistics tracking moves from the guest page to the
 * user. The singleton's volatile loggingIn flag marks a request in flight: it is set just before
 * sending and cleared when a result arrives.
 */
package com.huawei.devcloudmobile.login.utils;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.http.LoginService;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * Created lazily under the class lock; every caller shares one instance, so loggingIn applies
     * to the whole process.
     */
    private static LoginManager instance;
    private final Object lock = new Object();
    /**
     * Set by requestToken just before sending. It is cleared after a synchronous call, in both
     * asynchronous callbacks, by handleLoginException for every code but 10002, and by
     * clearLoggingFlag.
     */
    private volatile boolean loggingIn = false;

    private LoginManager(){
        loggingIn = false;
    }

    public static LoginManager getInstance(){
        synchronized(LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    public void clearLoggingFlag() {
        loggingIn = false;
    }

    public boolean loginInBackground(){
        try {
            // The lock makes background logins run one after another. The flag check rejects a
            // background login with 10002 while a request is still marked in flight, such as an
            // interactive login that is awaiting its callback.
            synchronized (lock){
                if (loggingIn) {
                    throw new BaseException(10002, "exist login request");
                }

                // doLogin either returns true or throws, so a false result from this method always
                // comes from handleLoginException.
                return doLogin();
            }
        } catch (BaseException e) {
            return handleLoginException(e);
        }
    }

    //  处理登陆过程中异常出现的情况
    private boolean handleLoginException(BaseException e){
        int errorCode = e.getErrorCode();
        DevCloudLog.debug(TAG, "[method: dealException] login in background failed. errorCode:" + errorCode + "; errorMsg: " + e.getMessage());
        // Every failure clears the flag, except the 10002 case, where the flag belongs to the running login.
        if (errorCode != 10002) {
            loggingIn = false;
        }
        // A 401 code, which checkLoginResponse copies from the response exception, wipes the
        // stored user id, token and password; every other code keeps them.
        if (HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode()) {
            LoginDataShareStorageUtil.clearCredentials();
        }
        return false;
    }

    private boolean doLogin() throws BaseException {
        String domain = getSavedDomain();
        String user = getSavedAccount();
        String password = getSavedPassword();
        // A null listener makes requestToken run the request synchronously and return its
        // response, which may carry an exception instead of a body.
        RetrofitResponse<String> retrofitResponse = requestToken(domain, user, password, null );
        checkLoginResponse(domain, user, password, retrofitResponse);
        return true;
    }

    public void checkLoginResponse(final String domain, final String user, final String password, final RetrofitResponse<String> retrofitResponse) throws BaseException {
        // 连接服务器异常
        if (retrofitResponse == null) {
            DevCloudLog.debug(TAG, "[method: dealResponse]login fail.response is null");
            // The codes tell the failures apart: 10003 is a missing response, 10004 an empty body,
            // 10005 a null parse result, 10001 malformed JSON or body, and 10002 a rejected
            // concurrent login.
            throw new BaseException(10003, DevCloudApp.getInstance().getString(R.string.login_server_error));
        }

        // 登录失败
        if (retrofitResponse.getException() != null) {
            DevCloudLog.debug(TAG, "[method: dealResponse]login fail.error: " + retrofitResponse.getException().getMessage());
            // The transport error code becomes the BaseException code, which lets
            // handleLoginException recognise 401 here.
            throw new BaseException(retrofitResponse.getException().getErrorCode(), DevCloudApp.getInstance().getString(R.string.login_server_error));
        }

        handleLoginResponse(domain, user, password, retrofitResponse);
    }

    private void handleLoginResponse(String domain, String user, String password, final RetrofitResponse<String> retrofitResponse) throws BaseException {
        String strResult = retrofitResponse.getBody();
        DevCloudLog.debug(TAG, "[Login] result: " + strResult);

        if (TextUtils.isEmpty(strResult)) {
            DevCloudLog.debug(TAG, "login result data is wrong");
            throw new BaseException(10004,
                    DevCloudApp.getInstance().getString(R.string.login_server_error));
        }

        LoginInfo loginInfo = parseLoginInfo(strResult);
        if (loginInfo == null) {
            throw new BaseException(10005, " LoginInfo is null,because parse not success");
        }
        // The session token comes from the response header rather than the body and is kept in the
        // password field of LoginInfo.
        loginInfo.password = retrofitResponse.getHeaders().get("X-Subject-Token");
        DevCloudLog.debug(TAG, "jdoe loginInfo token received: " + !TextUtils.isEmpty(loginInfo.password));
        // saveLoginInfo runs before the credential setters, so getToken sees the new token in
        // memory at once.
        LoginDataShareStorageUtil.saveLoginInfo(loginInfo);



        LoginDataShareStorageUtil.setDomain(domain);
        LoginDataShareStorageUtil.setAccount(user);
        LoginDataShareStorageUtil.setPassword(password);

        // The user id saved here is the token's user.id value, which parseLoginInfo put in
        // userName.
        LoginDataShareStorageUtil.setUserId(loginInfo.userName);
        // registerType 形式为 domain + "," + user，domain 为空时为 user
        String registerType = user;
        if(!TextUtils.isEmpty(domain)){
            registerType = domain + "," + user;
        }
        StatisticsManager statisticsManager = StatisticsManager.create(DevCloudApp.getInstance());
        // Ending the guest page, named "Guest" plus the device id, and starting one named
        // registerType attributes later statistics to the user; for example, domain d and user u
        // give "d,u".
        statisticsManager.trackPageEnd("Guest" + SystemUtils.getDeviceId(DevCloudApp.getInstance()));
        statisticsManager.trackPageStart(registerType);
    }

    private LoginInfo parseLoginInfo(final String resp) throws BaseException {
        try {
            JSONObject allToken = new JSONObject(resp);
            // getString returns the nested token object as JSON text. That text is parsed again to
            // read user.id and is also mapped onto LoginInfo by Gson.
            String token = allToken.getString("token");
            JSONObject tokenJson = new JSONObject(token);
            String userName = tokenJson.getJSONObject("user").getString("id");
            Gson gson = new Gson();
            LoginInfo loginInfo = gson.fromJson(token, LoginInfo.class);
            loginInfo.userName = userName;
            return loginInfo;
        } catch (JSONException e) {
            DevCloudLog.debug(TAG, e.getMessage());
            // A missing key or malformed JSON found by org.json becomes code 10001 with the
            // generic server-error text.
            throw new BaseException(10001, DevCloudApp.getInstance().getString(R.string.login_server_error));
        }
    }

    private String getErrorMessage(final String response, final int code) {
        String errorMsg = DevCloudApp.getInstance().getString(R.string.login_server_error);
        // The code alone chooses the message: 400 gives the more-login text, 401 the wrong account
        // or password text, and any other code the server-error text.
        switch (code) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                errorMsg = DevCloudApp.getInstance().getString(R.string.login_more_login);
               break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                errorMsg = DevCloudApp.getInstance().getString(R.string.error_wrong_accountpassword);
                break;
            default:
                break;
        }
        return errorMsg;
    }

    private String getSavedPassword() {
        return LoginDataShareStorageUtil.loadPassword();
    }

    private String getSavedAccount() {
        return LoginDataShareStorageUtil.loadAccount();
    }

    private String getSavedDomain() {
        return LoginDataShareStorageUtil.loadDomain();
    }

    public void login(final Map<String, String> params, final RetrofitResponseListener<String> listener) {
        final String domain = params.get("domain");
        final String user = params.get("user");
        final String password = params.get("password");

        DevCloudLog.debug(TAG, "jdoe domain: " + domain);
        DevCloudLog.debug(TAG, "jdoe user: " + user);
        DevCloudLog.debug(TAG, "jdoe password: ******");

        requestToken(domain, user, password, new RetrofitResponseListener<String>() {
            @Override
            public void onResponse(RetrofitResponse<String> response) {
                // The flag is cleared before the check runs, so a failed check still leaves no
                // login marked in flight.
                loggingIn = false;
                try {
                    // Success is passed on only after checkLoginResponse has accepted the response
                    // and stored the new credentials and token. A failed check reaches the
                    // listener as onFailure with its BaseException.
                    checkLoginResponse(domain, user, password, response);
                    listener.onResponse(response);
                } catch (BaseException e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onFailure(BaseException error) {
                loggingIn = false;
                DevCloudLog.debug(TAG, "[Login] ERROR: " + error.getMessage());
                // Transport failures reach the caller as a new BaseException that holds only the
                // localized message chosen from the error code.
                String errorMessage = getErrorMessage(error.getMessage(), error.getErrorCode());
                listener.onFailure(new BaseException(errorMessage));
            }
        });

    }

    public RetrofitResponse<String> requestToken(final String domain, final String user, final String password, RetrofitResponseListener<String> listener) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        RetrofitResponse<String> response = null;
        try {
            // 登录鉴权接口
            String loginUrl = "https://iam.cn-north-1.myhwclouds.com/v3/auth/tokens";

            DevCloudLog.debug(TAG, "[Login] Url: " + loginUrl);

            RequestBody requestBody = buildLoginBody(domain, user, password);
            RetrofitRequest<String> retrofitRequest = RetrofitHelper.getInstance().create(LoginService.class).login(loginUrl, headers, requestBody);

            // The flag is set only after the body and request are built, so a JSON error while
            // building leaves it unchanged.
            loggingIn = true;

            if (listener == null) {
                response = retrofitRequest.execute();
                loggingIn = false;
            } else {
                // With a listener, the request is submitted and null is returned at once. The
                // result arrives through the listener, and the listener that login passes is what
                // clears loggingIn on this path.
                retrofitRequest.setResponseListener(listener).submit();
                response = null;
            }
        } catch (BaseException e) {
            DevCloudLog.debug(TAG, e.getMessage());
            // Build or send errors reach a listener through onFailure. Without a listener they
            // come back as a response whose exception is set, which checkLoginResponse turns into
            // a thrown BaseException.
            if (listener != null) {
                listener.onFailure(e);
            } else {
                response = new RetrofitResponse<>();
                response.setException(e);
            }
        }
        return response;
    }

    private RequestBody buildLoginBody(final String domain, final String user, final String password) throws BaseException {
        // An empty domain falls back to the user name, so user "bob" with no domain authenticates
        // in, and is scoped to, domain "bob".
        String domainName = TextUtils.isEmpty(domain) ? user : domain;
        try {
            JSONObject bodyJson = new JSONObject();
            JSONObject authJson = new JSONObject();
            JSONObject identityJson = new JSONObject();
            JSONObject passwordJson = new JSONObject();
            JSONObject userJson = new JSONObject();
            userJson.put("password", password);
            JSONObject userName = new JSONObject();
            userName.put("name", user);
            JSONObject domainJson = new JSONObject();
            domainJson.put("name", domainName);
            userJson.put("domain", domainJson);
            userJson.put("name", user);
            passwordJson.put("user", userJson);
            identityJson.put("password", passwordJson);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("password");
            identityJson.put("methods", jsonArray);
            authJson.put("identity", identityJson);
            JSONObject scopeJson = new JSONObject();
            // The same domain object serves both as the user's domain and as the token scope.
            scopeJson.put("domain", domainJson);
            authJson.put("scope", scopeJson);
            bodyJson.put("auth", authJson);
            DevCloudLog.debug(TAG, "[Login] params built for domain: " + domainName);
            return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bodyJson.toString());
        } catch (JSONException e) {
            DevCloudLog.debug(TAG, e.getMessage());
            throw new BaseException(10001, e.getMessage());
        }
    }

}
