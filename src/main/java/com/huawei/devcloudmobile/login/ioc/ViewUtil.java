/*
 * Binds annotated handler methods to views by reflection. inject wraps the root view in a
 * ViewFinder, scans the target object's declared methods for OnClick, and gives each found view a
 * listener that holds that method and object. On each click the listener checks CheckNetWork: with
 * no connected network and an IBaseView target it shows the no-network error dialog, otherwise it
 * calls the method with the clicked view. Handlers therefore need a single View parameter.
 */
package com.huawei.devcloudmobile.login.ioc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.base.IBaseView;
import com.huawei.it.w3m.core.system.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtil {

    public static void inject(View view, Object object) {
        injectWith(new ViewFinder(view), object);
    }

    private static void injectWith(ViewFinder finder, Object object) {
        bindOnClick(finder, object);
    }

    private static void bindOnClick(ViewFinder finder, Object object) {
        // getDeclaredMethods includes private methods but not inherited ones, so handlers declared
        // in a superclass of the object are not bound.
        for (Method method : object.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                int[] viewIdArray = onClick.ids();

                for (int id : viewIdArray) {
                    View view = finder.findView(id);
                    if (view != null) {
                        // A view keeps only one click listener, so if two methods list the same
                        // id, the method scanned last wins.
                        view.setOnClickListener(new DeclareOnClickListener(method, object));
                    }
                }
            }
        }
    }

    /**
     * 将有注解标注的method和listener进行绑定
     * 
     */
    private static class DeclareOnClickListener implements View.OnClickListener {
        private final String TAG = DeclareOnClickListener.class.getName();

        private Method method;

        private Object target;

        public DeclareOnClickListener(Method method, Object object) {
            this.method = method;
            this.target = object;
        }

        @Override
        public void onClick(View v) {
            CheckNetWork anno = method.getAnnotation(CheckNetWork.class);
            // The network check runs at click time, not at binding. A marked handler on a target
            // that is not an IBaseView still runs when offline.
            if (anno != null && !isNetworkAvailable() && target instanceof IBaseView) {
                // 网络不可用
                IBaseView baseView = (IBaseView) target;
                baseView.showErrorDialog(DevCloudApp.getInstance().getString(R.string.error_title_login_no_net_work),
                    DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
            } else {
                // Lets private handlers be called; without it, invoke throws
                // IllegalAccessException for them.
                method.setAccessible(true);

                try {
                    // The clicked view is the only argument. A handler with any other signature
                    // makes invoke throw IllegalArgumentException, which is not caught here.
                    method.invoke(target, v);
                } catch (IllegalAccessException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                } catch (InvocationTargetException e) {
                    // getCause is the exception thrown inside the handler itself; it is logged and
                    // not rethrown, so the click is swallowed.
                    DevCloudLog.error(TAG, method.getName(), e.getCause());
                }
            }
        }

        /**
         * 判断手机是否有可用手机网络（包括wifi、4G等）
         *
         * @return 返回true：有可用网络 返回false：无可用网络
         */
        public static boolean isNetworkAvailable() {
            // 得到网络连接信息
            Context context = SystemUtil.getApplicationContext();
            // Any network in CONNECTED state counts. For example, with Wi-Fi disconnected but
            // mobile data CONNECTED, the result is true.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                // 去进行判断网络是否连接
                NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (int i = 0; i < networkInfos.length; i++) {
                        if (NetworkInfo.State.CONNECTED == networkInfos[i].getState()) {
                            return true;
                        }
                    }
                }
            }
            // Also reached when the connectivity service is missing or reports no networks at all.
            return false;
        }
    }
}
