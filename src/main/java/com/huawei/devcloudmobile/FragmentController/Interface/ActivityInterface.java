package com.huawei.devcloudmobile.FragmentController.Interface;

import com.huawei.devcloudmobile.FragmentController.FragmentManagement;

/**
 * 对FragmentManagement的基本管理
 */
public interface ActivityInterface {

    /**
     * 获取FragmentManagement的成员
     *
     * @return FragmentManagement的成员
     */
    FragmentManagement getFragmentManagement();
}
