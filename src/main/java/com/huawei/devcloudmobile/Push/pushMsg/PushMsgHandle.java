/*
 * Handler that carries out push navigation on the Looper of the thread that created it, receiving
 * PushHandleInfo messages posted by PushMsgManager.dispatch. Message code 100 opens the work-item
 * detail and 101 hands the message type and tip to the activity; other codes are ignored. Both
 * paths do nothing when the activity is null, destroyed or finishing. The work-item path also
 * stores the project and issue IDs and shows a zone-change dialog instead of navigating when the
 * push host differs from the current environment.
 */
package com.huawei.devcloudmobile.Push.pushMsg;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class PushMsgHandle extends Handler {

    private final String TAG = PushMsgManager.class.getName();

    @Override
    public void handleMessage(Message msg) {
        // These codes must match those passed to PushMsgManager.postMessage. msg.obj is cast
        // without a check, so only a PushHandleInfo may be sent with them.
        switch (msg.what){
            case 100:
                DevCloudLog.debug(TAG,"HandleMessage -> startWorkItemDetail");
                startWorkItemDetail((PushHandleInfo) msg.obj);
                break;
            case 101:
                DevCloudLog.debug(TAG,"HandleMessage -> startMessageFragment");
                startMessageFragment((PushHandleInfo) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * When the push host (the region number, as PushMessageHandle reads it) differs from the
     * current region, a zone-change dialog is shown and navigation is blocked.
     */
    private boolean checkZoneMatch(DevCloudActivity activity, String uriHost) {
        // A missing host query parameter gives null, which never equals the environment string, so
        // the dialog is shown and navigation is blocked.
        if (!TextUtils.equals(uriHost, String.valueOf(Constants.getEnvironment()))) {
            activity.showChangeZoneDialog(
                    activity.getString(R.string.devcloud_change_zone), "", uriHost);
            return false;
        } else {
            return true;
        }
    }

    @Deprecated
    private void startWorkItemDetail(PushHandleInfo phi) {
        Uri uri = (Uri) phi.uri;
        String projectId = uri.getQueryParameter("projectUUID");
        String projectType = uri.getQueryParameter("projectType");
        String issueId = uri.getQueryParameter("issueId");
        // The three query values are written before any activity or zone check, so they are stored
        // even when navigation is skipped; the fragment is added by class alone with no arguments.
        UserInfoStorage.putString("project_type", projectType);
        UserInfoStorage.putString("project_uuid", projectId);
        UserInfoStorage.putString("issue_id", issueId);

        DevCloudActivity activity = (DevCloudActivity) phi.activity;
        if (null != activity) {
            if(activity.isDestroyed() || activity.isFinishing()) return;
            if (checkZoneMatch(activity, uri.getQueryParameter("host"))) {
                activity.addFragment(WorkItemDetailFragment.class);
            }
        }
    }

    private void startMessageFragment(PushHandleInfo phi) {
        Uri uri = (Uri) phi.uri;
        DevCloudActivity activity = (DevCloudActivity) phi.activity;
        if (null != activity) {
            if(activity.isDestroyed() || activity.isFinishing()) return;
            // The type and tip query values are passed through unchanged and may be null when
            // absent from the URI.
            activity.handlePushMessage(uri.getQueryParameter("type"),uri.getQueryParameter("tip"));
        }
    }

}
