/*
 * Reads the current user's push switch from preferences, under the user name followed by "push". A
 * missing value reads as -1, so push counts as enabled unless 0 is stored.
 */
package com.huawei.devcloudmobile.pushComponent;

import android.content.Context;

import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.UserInfoService;
import com.huawei.devcloudmobile.lib.utils.PreferencesUtils;

public class PushUtil {
    public static boolean isPushEnable(Context context) {
        UserInfoService service = (UserInfoService) Router.getInstance().get(UserInfoService.class.getName());
        String account = service.getUserName();
        return PreferencesUtils.getIntOrDefault(context, account + "push", -1) != 0;
    }
}
