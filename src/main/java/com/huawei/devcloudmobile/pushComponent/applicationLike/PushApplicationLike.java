/*
 * Component entry point that, on create, registers a new PushServiceImpl in the Router under the
 * PushService class name, and removes that entry again on stop.
 */
package com.huawei.devcloudmobile.pushComponent.applicationLike;

import com.huawei.devcloudmobile.componentlib.applicationlike.IApplicationLike;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.push.PushService;
import com.huawei.devcloudmobile.pushComponent.serviceImpl.PushServiceImpl;

/**
 * push组件的实现入口类
 *
 */
public class PushApplicationLike implements IApplicationLike {
    @Override
    public void onCreate() {
        Router.getInstance().register(PushService.class.getName(), new PushServiceImpl());
    }

    public void onStop() {
        Router.getInstance().unregister(PushService.class.getName());
    }
}
