package com.huawei.devcloudmobile.pushComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;
import com.huawei.devcloudmobile.componentservice.main.UserInfoService;
import com.huawei.devcloudmobile.componentservice.push.PushService;
import com.huawei.devcloudmobile.lib.DevcloudBaseApplication;
import com.huawei.devcloudmobile.pushComponent.hw.HWPush;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Push registration as the app starts it: the id or token made for this install reaches the app's
 * push receiver (declared in the manifest), which hands it to the main component's push service
 * for upload. The push component and the main component's services are registered with the
 * Router as the app's start does; the upload itself is recorded here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevcloudBaseApplication.class)
public class PushRegistrationTest {

    private final List<String> uploaded = new ArrayList<>();

    private Context context;

    @Before
    public void registerServices() {
        context = RuntimeEnvironment.getApplication();
        Router.initApplicationLike("com.huawei.devcloudmobile.pushComponent.applicationLike.PushApplicationLike");
        Router.getInstance().register(UserInfoService.class.getName(), new UserInfoService() {
            @Override
            public String getUserName() {
                return "devuser";
            }
        });
        Router.getInstance().register(MainPushService.class.getName(), new MainPushService() {
            @Override
            public void handlePushMessage(String token) {
                uploaded.add(token);
            }
        });
    }

    @Test
    public void initPushesHandsTheRegistrationIdToTheMainPushService() {
        PushService push = (PushService) Router.getInstance().get(PushService.class.getName());
        push.initPushes(context);
        ShadowLooper.idleMainLooper();

        String registrationId = JPushInterface.getRegistrationID(context);
        assertFalse(registrationId.isEmpty());
        assertFalse(uploaded.isEmpty());
        for (String token : uploaded) {
            assertEquals(registrationId, token);
        }
    }

    @Test
    public void hmsTokenReachesTheReceiverAndIsUploaded() {
        HWPush push = new HWPush();
        push.init(context);
        ShadowLooper.idleMainLooper();

        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).length() > 0);
    }
}
