/*
 * Stores the login fields (domain, account, password, user id and token) through the encryption
 * engine, each under a localkey name. Static copies are kept in memory so that repeated reads skip
 * decryption. Writes start an asynchronous encryption whose callbacks do nothing, while reads
 * decrypt synchronously. Setters that have a cached getter update the cache themselves, so a read
 * through that getter sees the value just written. clearCredentials drops the user id, token and
 * password records and caches but keeps domain and account.
 */
package com.huawei.devcloudmobile.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Security.base.CryptologyUtlis;
import com.huawei.devcloudmobile.Security.base.EngineCallback;
import com.huawei.devcloudmobile.Security.dao.CipherInfo;
import com.huawei.devcloudmobile.Security.dao.DaoUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;

import java.util.Map;

public class LoginDataShareStorageUtil {
    private static String cachedDomain;
    private static String cachedAccount;
    private static String cachedUserId;

    // 获取domain字段的本地存储内容
    public static String loadDomain() {
        return loadEncrypted("domain");
    }

    //获取domain, 若空，返回空字符串
    public static String getDomain() {
        // A null cache means nothing has been loaded yet. After one load an empty result becomes
        // "", so later calls return "" without reading storage again.
        if (cachedDomain == null) {
            cachedDomain = loadDomain();
        }
        if (TextUtils.isEmpty(cachedDomain)) {
            cachedDomain = "";
        }
        return cachedDomain;
    }

    public static void setDomain(String domain) {
        cachedDomain = domain;
        // An empty domain deletes the stored record directly instead of encrypting an empty
        // string, so no domain record remains.
        if (TextUtils.isEmpty(domain)) {
            CipherInfo cipherInfo = DaoUtils.findByName("domain");
            if (cipherInfo != null) {
                DaoUtils.delete(cipherInfo);
            }
        } else {
            saveEncrypted(domain, "domain");
        }
    }

    // 获取account字段的本地存储内容
    public static String loadAccount() {
        return loadEncrypted("account");
    }

    // 获取account, 若空，返回空字符串
    public static String getAccount() {
        if (cachedAccount == null) {
            cachedAccount = loadAccount();
        }
        if (TextUtils.isEmpty(cachedAccount)) {
            cachedAccount = "";
        }
        return cachedAccount;
    }

    public static void setAccount(String account) {
        // The account is also written unencrypted to UserInfoStorage under current_user, outside
        // the encryption engine.
        UserInfoStorage.putString("current_user", account);
        saveEncrypted(account, "account");
        cachedAccount = account;
    }

    // 获取password字段的本地存储内容
    public static String loadPassword() {
        return loadEncrypted("password");
    }

    public static void setPassword(String password) {
        saveEncrypted(password, "password");
    }

    public static void setUserId(String userId) {
        saveEncrypted(userId, "userId");
        cachedUserId = userId;
    }

    // 获取userid
    public static String getUserId() {
        // Unlike getDomain and getAccount, an empty cache triggers a fresh load on every call. The
        // result is returned exactly as loadEncrypted gives it, without mapping empty to "".
        if (TextUtils.isEmpty(cachedUserId)) {
            cachedUserId = loadUserId();
        }
        return cachedUserId;
    }

    // 获取userid字段的本地存储内容
    public static String loadUserId() {
        return loadEncrypted("userId");
    }

    // 保存
    private static void saveEncrypted(String data, String key) {

        // The engine runs asynchronously and every callback here is empty, so the caller learns
        // nothing about whether the write succeeded.
        CryptologyUtlis.create(DevCloudApp.getInstance())
                .setText(data)
                .putParam("localkey", key)
                .setEncryptMode()
                .executeAsync(new EngineCallback<String>(){

                    @Override
                    public void onStart(Context context, Map<String, String> params) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    private static String loadEncrypted(String key) {
        // execute returns the decrypted text directly, so this read blocks the calling thread
        // until the engine finishes.
        return CryptologyUtlis.create(DevCloudApp.getInstance())
                .putParam("localkey", key).setDecryptMode().execute();
    }

    /**
     * Holds the last login result; its password field carries the session token, not the user's
     * password.
     */
    private static LoginInfo loginInfo;

    /**
     * 获取token
     *
     * @return 如果有返回token，如果没有返回空字符串
     */
    public static String getToken() {
        // The token is reloaded from storage while no LoginInfo is held or its token is empty. An
        // existing LoginInfo object is reused, so its other fields survive the reload.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.password)) {
            String loginInfoStr = loadEncrypted("token");
            loginInfo = loginInfo != null ? loginInfo : new LoginInfo();
            loginInfo.password = loginInfoStr;
        }

        DevCloudLog.debug("LoginDataShareStorageUtil", "jdoe mLoginInfo.token empty: " + TextUtils.isEmpty(loginInfo.password));

        return TextUtils.isEmpty(loginInfo.password) ? "" : loginInfo.password;
    }


    /**
     * 更新loginInfo
     *
     * @param loginInfo loginInfo
     */
    public static void saveLoginInfo(LoginInfo loginInfo) {
        // The token write is started before the in-memory LoginInfo is replaced, and getToken then
        // reads the new token from memory without waiting for the asynchronous write.
        saveToken(loginInfo);
        setLoginInfo(loginInfo);
    }

    private static void setLoginInfo(LoginInfo info) {
        LoginDataShareStorageUtil.loginInfo = info;
    }
    /**
     * 保存token
     *
     * @param loginInfo loginInfo
     */
    private static void saveToken(LoginInfo loginInfo) {
        saveEncrypted(loginInfo.password, "token");
    }

    public static void clearCredentials() {
        // Domain and account records are kept, and cachedDomain and cachedAccount are not reset,
        // so the sign-in form can still be prefilled.
        loginInfo = null;
        CipherInfo userId = DaoUtils.findByName("userId");
        if (userId != null) {
            DaoUtils.delete(userId);
        }
        cachedUserId = null;

        CipherInfo token = DaoUtils.findByName("token");
        if (token != null) {
            DaoUtils.delete(token);
        }

        CipherInfo password = DaoUtils.findByName("password");
        if (password != null) {
            DaoUtils.delete(password);
        }
    }
}
