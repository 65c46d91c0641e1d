/*
 * Static helpers for push handling: they recognise push intents by action and URI, forward
 * activity results as JSON to the push service, and start or tear down push registration. The push
 * service is looked up through the Router by its class name on every call, never cached.
 * deletePushToken passes that service's current token to HttpUtil.deleteToken, which returns early
 * on an empty token.
 */
package com.huawei.devcloudmobile.Push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Push.http.HttpUtil;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.push.PushService;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

    /**
     * Returns true only when the action equals the fixed push action and the URI's host and scheme
     * both equal those parsed from the fixed push URI; path and query are not compared, so a URI
     * with the same scheme and host but another path also passes.
     */
    public static boolean isDevCloudPushUri(String action,Uri uri) {
        if (!TextUtils.isEmpty(action)  && "com.huawei.devcloud.action".equals(action) && null != uri) {
            Uri devCloudUri = Uri.parse("devcloud://com.huawei.devcloudmobile/push");
            String host = devCloudUri.getHost();
            String scheme = devCloudUri.getScheme();
            if (host.equals(uri.getHost()) && scheme.equals(uri.getScheme())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static void reportActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            JSONObject obj = new JSONObject();

            obj.put("requestCode", requestCode);
            obj.put("resultCode", resultCode);

            // With a null intent nothing is sent. Otherwise a missing result extra defaults to 0,
            // and the JSON goes to resolverError only if the Router returns a service.
            if (null != intent) {
                obj.put("result", intent.getIntExtra("intent.extra.RESULT", 0));
                PushService service = (PushService) Router.getInstance().get(PushService.class.getName());
                if(service != null){
                    service.resolverError(obj.toString());
                }
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    /**
     * The push service must already be registered with the Router when this runs, since the lookup
     * result is used directly.
     */
    public static void initPush(Context context){
        ((PushService) Router.getInstance().get(PushService.class.getName())).initPushes(context);
    }

    public static void deletePushToken(){
        HttpUtil.deleteToken(((PushService) Router.getInstance().get(PushService.class.getName())).getPushToken());
    }
}
