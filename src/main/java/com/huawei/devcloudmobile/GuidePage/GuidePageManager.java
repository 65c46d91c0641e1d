package com.huawei.devcloudmobile.GuidePage;

import android.app.Activity;
import android.content.Context;

import com.huawei.devcloudmobile.lib.utils.PreferencesUtils;

/**
 * 功能引导页管理器
 */
public class GuidePageManager {

    private GuidePageManager() {

    }


    /**
     * 引导页是否需要展示
     *
     * @param activity 调用引导页的Activity
     * @param pageTag 需要显示的引导页标签
     * @return true表示需要显示，false表示不需要显示
     */
    public static boolean shouldShow(Activity activity, String pageTag) {
        // Pass the same tag given to GuidePage.Builder.setPageTag, because dismiss writes the flag
        // under that key.
        return !isPageShown(activity, pageTag);
    }

    /**
     * 设置一个引导页已经显示过了
     *
     * @param context 上下文
     * @param tag KEY
     * @param shown 是否已显示
     */
    public static void setPageShown(Context context, String tag, boolean shown) {
        // Tags are stored as plain preference keys, so a tag must not clash with other keys
        // written through PreferencesUtils.
        PreferencesUtils.putBoolean(context, tag, shown);
    }

    /**
     * 判断引导页是否显示过
     *
     * @param context 上下文
     * @param tag key
     * @return true表示是，false表示否
     */
    private static boolean isPageShown(Context context, String tag) {
        return PreferencesUtils.getBoolean(context, tag);
    }
}
