/*
 * Makes sure requests that ask for a cookie carry one, logging in again automatically when the
 * stored cookie has expired or the server flags it as expired. Before sending, intercept checks a
 * stored expiry time per cloud unit (the group header), logs in through startLogin and autoLogin
 * if needed, waits, and then attaches the saved cookie. After the reply, a magRequestStatus of
 * 1000 triggers one login and one resend, and the Set-Cookie of successful replies is saved.
 * onSuccess and onFailure end a login by clearing isAutoLogin and waking the thread waiting on
 * LOCK.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 自动登录并获取cookie.
 *
 */
public final class CookieInterceptor implements LoginCallback<User>, Interceptor {
    /**
     * Holds each in-flight URL's needCookie header value while its request runs; the entry is
     * removed once the reply is handled.
     */
    private final Map<String, String> mNeedCookies = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Object LOCK = new Object();
    /**
     * True while a login runs. It is volatile because waitAutoLogin polls it from other threads
     * without a lock, and autoLogin waits on LOCK until a callback clears it.
     */
    private volatile boolean isAutoLogin;
    /**
     * Start time of the last login, allowing at most one login per 6000 ms; its initial 0 lets the
     * first call pass.
     */
    private long mLastAutoLoginTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        Headers headers = request.headers();
        String cloudUnit = headers.get("group");
        boolean onlyIfCached = AppUtils.onlyIfCached(request);
        Request.Builder builder = request.newBuilder();
        Response response = null;
        // 1.addCookie
        if (AppUtils.needCookie(headers) && !onlyIfCached) {
            if (!isModifiedPasswordError()) {
                boolean localCookieExpired = localCookieIsExpired(cloudUnit);
                // A thread that finds a login already running does not start another; it only
                // waits, up to 6000 ms, before reading the cookie.
                if (isAutoLogin || localCookieExpired) {
                    if (localCookieExpired && !isAutoLogin) {
                        MLog.d("Network", "local cookie expired.");
                        // startLogin blocks until the login callback arrives (unless throttled).
                        // It returns a non-null response only for the password error, and in that
                        // case the request is not sent.
                        response = startLogin(chain, cloudUnit);
                    }

                    waitAutoLogin();
                }
                addCookie(url, builder, cloudUnit);
            } else {
                response = buildResponse(chain, 1000, "You may be modified password.");
            }
        }
        // 执行请求
        if (response == null) {
            String needCookieHeader = headers.get("needCookie");
            mNeedCookies.put(url, needCookieHeader);
            // needCookie only instructs this interceptor, so it is removed from the request that
            // is sent.
            builder.removeHeader("needCookie");
            response = chain.proceed(builder.build());
            // 2.lunch auto login if cookies is expired, and then retry to interceptor request.
            if (isResponseCookieExpired(response.headers()) && !onlyIfCached) {
                response.close();
                // Only a request that declared needCookie: true is resent after a fresh login, and
                // only once. Otherwise the caller gets the local 1000 response.
                if ("true".equalsIgnoreCase(needCookieHeader)) {
                    response = startLogin(chain, cloudUnit);
                    if (response == null && !isModifiedPasswordError()) {
                        // The resend is rebuilt from the original request so it carries the cookie
                        // stored by the login, not the stale one.
                        Request.Builder builder2 = request.newBuilder();
                        addCookie(url, builder2, cloudUnit);
                        builder2.header("needCookie", "true");
                        response = chain.proceed(builder2.build());
                    }
                } else {
                    response = buildResponse(chain, 1000, "this url need cookies,please set 'needCookie' to true.");
                }
            }
            if (!onlyIfCached) {
                saveCookie(url, response, cloudUnit);
            }
            mNeedCookies.remove(url);
        }
        return response;
    }

    @Override
    public void onSuccess(User user) {
        MLog.d("Network", "autoLogin success");
        // Clearing the flag under LOCK before notify lets the loop in autoLogin see the change and
        // return.
        synchronized (LOCK) {
            isAutoLogin = false;
            LOCK.notify();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        MLog.d("Network", "autoLogin failure:" + msg);
        synchronized (LOCK) {
            isAutoLogin = false;
            LOCK.notify();
        }
    }

    private void addCookie(String url, Request.Builder builder, String cloudUnit) {
        String cookie = StringUtils.null2String(CookieUtils.getCookie(url, cloudUnit));
        MLog.d("Network", "add cookie");
        builder.header("cookie", cookie);
    }

    private Response buildResponse(Chain chain, int code, String msg) {
        // HTTP/1.1 is used when chain.connection() is null. The code 1000 is not an HTTP status; it marks
        // locally built cookie errors.
        return new Response.Builder().request(chain.request()).protocol(
                (chain.connection() != null) ? chain.connection().protocol() : Protocol.HTTP_1_1)
                        .code(code).message(msg).body(ResponseBody.create(
                                MediaType.parse("application/text; charset=utf-8"), msg)).build();
    }

    private boolean needCookie(String url) {
        return "true".equalsIgnoreCase(mNeedCookies.get(url));
    }

    /**
     * Cookies are stored only from successful replies and never for logout URLs, keyed by URL and
     * cloud unit.
     */
    private void saveCookie(String url, Response response, String cloudUnit) {
        if (response != null && response.isSuccessful() && !UrlUtils.isLogout(url)) {
            String cookieStr = response.header("Set-Cookie");
            CookieUtils.saveCookie(url, cookieStr, cloudUnit);
        }
    }

    /**
     * A stored login code of 1103 makes every cookie-needing request get the local "You may be
     * modified password." reply instead of a login.
     */
    private boolean isModifiedPasswordError() {
        Integer loginCode = (Integer) SPUtils.get("loginCode", 0);
        return loginCode != null && 1103 == loginCode.intValue();
    }

    /**
     * Synchronized on this instance, as is autoLogin, so concurrent threads log in one at a time.
     * A thread entering right after another thread's login is skipped by the 6000 ms check.
     */
    private synchronized Response startLogin(Chain chain, String cloudUnit) {
        Response response = null;
        if (!isModifiedPasswordError()) {
            this.autoLogin(cloudUnit);
        } else {
            response = buildResponse(chain, 1000, "You may be modified password.");
        }
        return response;
    }

    private synchronized void autoLogin(String cloudUnit) {
        long curTime = System.currentTimeMillis();
        if (mLastAutoLoginTime == -1 || curTime - mLastAutoLoginTime > 6000L) {
            mLastAutoLoginTime = curTime;
            MLog.d("Network", "autoLogin");
        } else {
            MLog.d("Network", "skip autoLogin");
            return;
        }

        isAutoLogin = true;
        if (StringUtils.isEmpty(cloudUnit)) {
            Lark.autoLogin(this);
        } else {
            Lark.autoLogin(cloudUnit, this);
        }
        // The flag is rechecked in a loop. A callback that fires before the wait starts does not
        // leave the thread stuck, and an interrupt does not release it early.
        synchronized (LOCK) {
            while (isAutoLogin) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    MLog.w("Network", "", e);
                }
            }
        }
    }

    private void waitAutoLogin() {
        long startWaitAutoLoginTime = System.currentTimeMillis();
        MLog.d("Network", "waitAutoLogin");
        // Polls every 100 ms and gives up after 6000 ms even if the login has not finished.
        while ((System.currentTimeMillis() - startWaitAutoLoginTime) < 6000L && isAutoLogin) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MLog.w("Network", "", e);
            }
        }
        MLog.d("Network", "waitAutoLogin, continue");
    }

    private boolean localCookieIsExpired(String cloudUnit) {
        String cookieExpiredDateTime = null;
        if (TextUtils.isEmpty(cloudUnit)) {
            cookieExpiredDateTime = (String) SPUtils.get("_cookieExpiredDateTime", "");
        } else {
            cookieExpiredDateTime = (String) SPUtils.get("_cookieExpiredDateTime_" + cloudUnit, "");
        }

        // With no stored expiry the cookie counts as valid. Otherwise it counts as expired when
        // DateUtils.isInDateTime(stored value, 28) returns false.
        if (!TextUtils.isEmpty(cookieExpiredDateTime) && !DateUtils.isInDateTime(cookieExpiredDateTime, 28)) {
            return true;
        }

        return false;
    }

    private boolean isResponseCookieExpired(Headers responseHeaders) {
        if (responseHeaders != null) {
            String mbaStatus = responseHeaders.get("magRequestStatus");
            if (String.valueOf(1000).equals(mbaStatus)) {
                return true;
            }
        }
        return false;
    }
}
