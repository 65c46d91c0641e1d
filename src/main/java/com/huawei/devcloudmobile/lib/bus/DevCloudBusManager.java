/*
 * Static facade over the RxBus singleton that posts events and returns a per-type event stream
 * cast to the caller's chosen type Z.
 */
package com.huawei.devcloudmobile.lib.bus;

public class DevCloudBusManager<Z> {
    public static void postEvent(Object event) {
        RxBus.getInstance().post(event);
    }

    public <T> Z observe(Class<T> eventType) {
        return (Z) RxBus.getInstance().observeEvents(eventType);
    }
}
