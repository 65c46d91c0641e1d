/*
 * Fills in the "Me" screen from several HTTP replies. The constructor stores the screen and
 * context in static fields that every nested callback reads, so it must run before any callback is
 * created, and a later instance replaces them for all callbacks. Each callback parses the body as
 * JSON. On status "success" it updates a view and may set a preference flag; otherwise it shows
 * error.reason through ViewController. JSON errors are only logged.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.CircleImageView;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.DevCloudMe;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理Me界面Http请求回来的数据
 *
 */
public class MeHttpRequestCallback {
    /**
     * Shared by all nested callbacks through static access. Only the most recent constructor
     * call's screen and context are used.
     */
    private static Context context;
    private static DevCloudMe meView;
    private static CircleImageView avatarView;

    public MeHttpRequestCallback(DevCloudMe view, Context context) {
        initialize(view, context);
    }

    private void initialize(DevCloudMe view, Context context) {
        meView = view;
        MeHttpRequestCallback.context = context;
    }

    public static class MeInfoImpl extends MobileHttpService.BaseHttpCallback {
        private String key;

        public MeInfoImpl(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            // The lookup runs before the body check, so meView must already be set even when the
            // reply is empty.
            TextView usernameView = (TextView) meView.findViewById(R.id.tv_username);
            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                super.onResponse(retrofitResponse);
                DevCloudLog.debug("MeHttpRequestCallback", "jdoe mKey: " + key);
                String ss = retrofitResponse.getBody();
                if (!TextUtils.isEmpty(ss)) {
                    try {
                        JSONObject jobject = new JSONObject(ss);
                        if (TextUtils.equals(jobject.getString("status"), "success")) {
                            // Both result.user_name and result.image_id are read with getString.
                            // If either key is missing, it throws, the catch logs the error, and
                            // the username is not set.
                            String username = jobject.getJSONObject("result").getString("user_name");
                            jobject.getJSONObject("result").getString("image_id");
                            if (!TextUtils.isEmpty(username)) {
                                usernameView.setText(username);
                            }
                        } else {
                            // A non-success reply without an "error" object throws inside this
                            // call, and the failure is logged instead of shown.
                            ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("MeHttpRequestCallback", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
        }
    }

    public static class MyClassRoomImpl extends MobileHttpService.BaseHttpCallback {
        private String key;
        /**
         * The initializer runs when the callback is constructed, so the TextView is looked up once
         * from whatever meView holds at that moment.
         */
        TextView classRoomView = (TextView) meView.findViewById(R.id
                                                                    .tv_classroom);

        public MyClassRoomImpl(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                super.onResponse(retrofitResponse);
                DevCloudLog.debug("MeHttpRequestCallback", "jdoe mKey: " + key);
                String ss = retrofitResponse.getBody();
                if (!TextUtils.isEmpty(ss)) {
                    try {
                        JSONObject jobject = new JSONObject(ss);
                        if (TextUtils.equals(jobject.getString("status"), "success")) {
                            // Visibility follows the size of result.classes: 3 classes shows the
                            // row, 0 hides it. The preference is only ever set to true here, never
                            // cleared.
                            int totalClasses = jobject.getJSONObject("result").getJSONArray("classes").length();
                            if (totalClasses > 0) {
                                PreferencesUtils.putBoolean(context, "hasMyClassRoom", true);
                                classRoomView.setVisibility(View.VISIBLE);
                            } else {
                                classRoomView.setVisibility(View.GONE);
                            }
                        } else {
                            ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("MeHttpRequestCallback", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            // A failed request hides the row, just like an empty class list.
            classRoomView.setVisibility(View.GONE);
        }
    }

    public static class PipeLineImpl extends MobileHttpService.BaseHttpCallback {
        private String key;
        /**
         * This is looked up at construction from the current meView, so MeHttpRequestCallback must
         * have been constructed first.
         */
        TextView pipelineView = (TextView) meView.findViewById(R.id
                                                                   .tv_pipeline);

        public PipeLineImpl(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                super.onResponse(retrofitResponse);
                DevCloudLog.debug("MeHttpRequestCallback", "jdoe mKey: " + key);
                String ss = retrofitResponse.getBody();
                if (!TextUtils.isEmpty(ss)) {
                    try {
                        JSONObject jobject = new JSONObject(ss);
                        if (TextUtils.equals(jobject.getString("status"), "success")) {
                            // A totalRecord of 5 shows the pipeline row and stores true under
                            // hasPipelineListData, while 0 hides the row and leaves the stored
                            // flag unchanged.
                            int totalRecord = jobject.getJSONObject("result").getInt("totalRecord");
                            if (totalRecord > 0) {
                                PreferencesUtils.putBoolean(context, "hasPipelineListData", true);
                                pipelineView.setVisibility(View.VISIBLE);
                            } else {
                                pipelineView.setVisibility(View.GONE);
                            }
                        } else {
                            ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("MeHttpRequestCallback", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            // A failure hides the pipeline row, the same as a zero totalRecord.
            pipelineView.setVisibility(View.GONE);
        }
    }

    public static class GetUserPhotoImpl extends MobileHttpService.BaseHttpCallback {
        public GetUserPhotoImpl() {
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            // Reads the raw Retrofit body instead of getBody and treats it as the image source
            // string passed to Glide.
            Object object = retrofitResponse.getResponse().body();
            String s = (String) object;
            // Glide loads the string into avatarView using the shared static context.
            Glide.with(context).load(s).into(avatarView);
        }

    }
}
