/*
 * Start-up hook for a module; Router.initApplicationLike creates one reflectively and calls
 * onCreate.
 */
package com.huawei.devcloudmobile.componentlib.applicationlike;

public interface IApplicationLike {
	void onCreate();
}
