/*
 * Opens the share dialog for a work item on a plain Activity. With WeChat not installed, the
 * dialog offers one entry, and tapping it closes the dialog and shows the not-installed toast.
 */
package com.huawei.devcloudmobile.WxShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a work item: the bottom dialog offers WeChat; without WeChat on the phone the tap only
 * tells the user so.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Test
    public void sharingAWorkItemWithoutWeChatSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareUtil.shareWorkItem(activity, ShareUtil.Type.WORKITEM, "Fix login", "A bug", "p-uuid", "42",
                "workItemDetail");
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.ll_container);
        // WeChat is the only entry offered.
        assertEquals(1, items.getChildCount());

        items.getChildAt(0).performClick();
        // Runs the main looper's pending tasks, so the dismissal and the toast are in place before
        // they are checked.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.wexin_uninstall), ShadowToast.getTextOfLatestToast());
    }
}
