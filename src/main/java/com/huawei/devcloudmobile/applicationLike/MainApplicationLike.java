/*
 * Registers this module's two service implementations with the shared Router, keyed by each
 * service interface's fully qualified name, so other modules can fetch them with Router.get;
 * Router.initApplicationLike can create it reflectively and call onCreate.
 */
package com.huawei.devcloudmobile.applicationLike;

import com.huawei.devcloudmobile.componentlib.applicationlike.IApplicationLike;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;
import com.huawei.devcloudmobile.componentservice.main.UserInfoService;
import com.huawei.devcloudmobile.serviceImpl.MainPushServiceImpl;
import com.huawei.devcloudmobile.serviceImpl.UserInfoServiceImpl;

public class MainApplicationLike implements IApplicationLike {
	@Override
	public void onCreate() {
		Router.getInstance().register(MainPushService.class.getName(),
				new MainPushServiceImpl());

		Router.getInstance().register(UserInfoService.class.getName(),
				new UserInfoServiceImpl());
	}
}
