package com.huawei.devcloudmobile.login.base;

/**
 * 代表一个相应P层的基类
 */
public interface IBasePresenter {
}
