// Stands in for the HAE sign-in service (Lark), the intranet sign-in. It checks account and
// password against the replacement server's intranet accounts (apart from its IAM accounts):
// POST /intranet/v1/login on the address of the system property devcloud.server, which also opens
// the account's session for the gateway's requests. A wrong account or password fails with code 2040.
package com.huawei.hae.mcloud.bundle.base;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Lark {
    public static final int ERROR_WRONG_ACCOUNT_PASSWORD = 2040;
    /** The server could not be reached (or no address is set). */
    public static final int ERROR_NETWORK = 1001;

    private static final String SERVER_PROPERTY = "devcloud.server";

    /** The last account that signed in, for autoLogin; kept in memory only. */
    private static String lastAccount;
    private static String lastPassword;

    /** Signs in on a worker thread; the callback comes on the main thread. */
    public static void login(final String account, final String password, final LoginCallback<User> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Outcome outcome = signIn(account, password);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        outcome.deliver(callback);
                    }
                });
            }
        }, "Lark-login").start();
    }

    /** Signs in again with the last account, on the calling thread, calling back before it returns. */
    public static void autoLogin(LoginCallback<User> callback) {
        String account;
        String password;
        synchronized (Lark.class) {
            account = lastAccount;
            password = lastPassword;
        }
        if (account == null) {
            callback.onFailure(ERROR_WRONG_ACCOUNT_PASSWORD, "no account has signed in");
            return;
        }
        signIn(account, password).deliver(callback);
    }

    /** The replacement server has one cloud unit: the same as autoLogin(callback). */
    public static void autoLogin(String cloudUnit, LoginCallback<User> callback) {
        autoLogin(callback);
    }

    private static Outcome signIn(String account, String password) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return new Outcome(ERROR_NETWORK, "sign-in server not set (" + SERVER_PROPERTY + ")");
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("account", account).put("password", password);

            String base = server.trim().replaceAll("/+$", "");
            connection = (HttpURLConnection) new URL(base + "/intranet/v1/login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status == 200) {
                JSONObject tokenUser = new JSONObject(read(connection.getInputStream())).getJSONObject("result");
                synchronized (Lark.class) {
                    lastAccount = account;
                    lastPassword = password;
                }
                return new Outcome(new User(tokenUser.optString("id"), tokenUser.optString("name")));
            }
            String message = connection.getErrorStream() != null ? read(connection.getErrorStream()) : "";
            if (status == 401) {
                return new Outcome(ERROR_WRONG_ACCOUNT_PASSWORD, message);
            }
            return new Outcome(status, message);
        } catch (IOException | JSONException e) {
            return new Outcome(ERROR_NETWORK, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static final class Outcome {
        final User user;
        final int code;
        final String message;

        Outcome(User user) {
            this.user = user;
            this.code = 0;
            this.message = null;
        }

        Outcome(int code, String message) {
            this.user = null;
            this.code = code;
            this.message = message;
        }

        void deliver(LoginCallback<User> callback) {
            if (user != null) {
                callback.onSuccess(user);
            } else {
                callback.onFailure(code, message);
            }
        }
    }
}
