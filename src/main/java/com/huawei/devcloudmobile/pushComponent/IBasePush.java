package com.huawei.devcloudmobile.pushComponent;

import android.content.Context;

/**
 * 推送行为基类
 *
 */

public interface IBasePush {
    /**
     * 初始化推送
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 解决连接推送服务时发生的错误
     */
    void resolveError(String jsonString);

    /**
     * 销毁处理
     */
    void onDestroy();

    /**
     * 获取Token
     *
     * @return 推送Token
     */
    String getToken();

    /**
     * 保存Token
     *
     * @param token 推送Token
     */
    void saveToken(String token);

    /**
     * 断开连接
     */
    void disConnect();
}
