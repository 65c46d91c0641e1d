/*
 * A lazily created singleton that, on construction, loads one push implementation by class name.
 * It picks the Huawei one when the Huawei launcher check passes and the other one otherwise. Every
 * lifecycle and token call is then forwarded to each registered IBasePush in list order. Only init
 * is gated by the user's push setting. More implementations can be added through the public
 * register.
 */
package com.huawei.devcloudmobile.pushComponent;

import android.content.Context;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.DevcloudBaseApplication;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按设备选择推送实现并统一分发推送操作
 *
 */

public class PushManager {
    public static final int PUSH_NOTIFY_REQUEST_ID = 10020;

    private List<IBasePush> mPushes = new ArrayList<>();

    private static PushManager mInstance = null;

    public static PushManager getInstance() {
        synchronized (PushManager.class) {
            // The check and the creation run inside the class lock, so concurrent first callers
            // share the one instance built here.
            if (mInstance == null) {
                mInstance = new PushManager();
            }
        }
        return mInstance;
    }

    public PushManager() {
        if (SystemUtils.isHuaweiLauncher(DevcloudBaseApplication.getInstance())) {
            register("com.huawei.devcloudmobile.pushComponent.hw.HWPush");
        } else {
            register("com.huawei.devcloudmobile.pushComponent.jpush.JPush");
        }
    }

    public void init(Context context) {
        if (!PushUtil.isPushEnable(context)) {
            return;
        }
        for (IBasePush push : mPushes) {
            push.init(context);
        }
    }

    public void register(IBasePush... pushes) {
        mPushes.addAll(Arrays.asList(pushes));
    }

    /**
     * Each name is instantiated through its no-argument constructor. A class absent from the build
     * is logged as a warning and skipped, and instantiation failures are printed, so the list can
     * stay empty.
     */
    private void register(String... pushes) {
        for (String push : Arrays.asList(pushes)) {
            try {
                IBasePush basePush = (IBasePush) Class.forName(push).newInstance();
                mPushes.add(basePush);
            } catch (ClassNotFoundException e) {
                DevCloudLog.warn(e.getMessage());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void resolveError(String jsonString) {
        for (IBasePush push : mPushes) {
            push.resolveError(jsonString);
        }
    }

    public void destroy() {
        for (IBasePush push : mPushes) {
            push.onDestroy();
        }
    }

    /**
     * Returns the token of the first registered implementation only, or null when none is
     * registered.
     */
    public String getToken() {
        for (IBasePush push : mPushes) {
            return push.getToken();
        }
        return null;
    }

    public void saveToken(String token) {
        for (IBasePush push : mPushes) {
            push.saveToken(token);
        }
    }

    public void disConnectPush() {
        for (IBasePush push : mPushes) {
            push.disConnect();
        }
    }
}
