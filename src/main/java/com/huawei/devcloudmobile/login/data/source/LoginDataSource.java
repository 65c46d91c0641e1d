package com.huawei.devcloudmobile.login.data.source;

/**
 * 数据源接口
 */

public interface LoginDataSource {

    /**
     * 加载数据的回调
     *
     */
    interface LoadDatasCallback<T> {

        /**
         * 数据加载成功
         *
         * @param t 加载结果
         */
        void onSuccess(T t);

        /**
         * 数据加载失败
         *
         * @param failureMsg 失败原因
         */
        void onFailure(String failureMsg);
    }
}
