/*
 * Builds the framework's widgets in a Robolectric activity created before each test, drives them
 * as a screen would, and checks what they show. Dialogs are found through ShadowDialog or their
 * own views by resource id. The tab strip is attached to the activity with a ViewPager, and
 * pending main-thread work is run before its tabs are read. Views are reached by id or by child
 * position, so a change to a widget's layout or view nesting breaks these tests.
 */
package com.huawei.it.w3m.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.it.w3m.core.system.FrontiaApplication;
import com.huawei.it.w3m.widget.dialog.MeapDialog;
import com.huawei.it.w3m.widget.dialog.TakePhotoMemu;
import com.huawei.it.w3m.widget.dialog.W3HorizontalProgressDialog;
import com.huawei.it.w3m.widget.dialog.W3SpinnerProgressDialog;
import com.huawei.it.w3m.widget.toast.WeToast;
import com.huawei.it.w3m.widget.tsnackbar.Prompt;
import com.huawei.it.w3m.widget.we.WePagerSlidingTabStripView;
import com.huawei.it.w3m.widget.wheelview.W3sWheelView;
import com.huawei.it.w3m.widget.wheelview.adapters.NumericWheelAdapterForTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The framework's dialogs, menus, toast, tab strip and wheel as an app screen would use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrontiaApplication.class)
public class W3WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs and popups can
        // be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aMessageDialogShowsItsTextAndReportsTheTappedButton() {
        // A one-element array, so the anonymous listener can write the value back.
        final int[] which = {0};
        MeapDialog dialog = new MeapDialog(activity);
        dialog.setTitleText("提示");
        dialog.setBodyText("确定删除吗？");
        // The left button gets no listener here; only the right button's callback is checked.
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                which[0] = w;
            }
        });
        dialog.show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("提示", ((TextView) shown.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("确定删除吗？", ((TextView) shown.findViewById(R.id.dialog_content)).getText().toString());
        // Tapping the positive button is expected to call the right button's listener with 3 as
        // which.
        shown.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(3, which[0]);
    }

    @Test
    public void progressDialogsShowProgressAndLoadingText() {
        W3HorizontalProgressDialog progressDialog = new W3HorizontalProgressDialog(activity);
        progressDialog.setTitleText("下载中");
        progressDialog.show();
        progressDialog.setProgress(40);
        assertEquals(40, progressDialog.getProgress());
        // 140 is expected to be ignored, so the progress stays 40.
        progressDialog.setProgress(140);
        assertEquals(40, progressDialog.getProgress());

        W3SpinnerProgressDialog spinner = new W3SpinnerProgressDialog(activity);
        spinner.setProgressText("正在提交");
        spinner.show();
        assertEquals("正在提交", ((TextView) spinner.findViewById(R.id.tv_loading_text)).getText().toString());
        // setProgressVisible applies to the loading text, which getProgressTextVisibility reads
        // back.
        spinner.setProgressVisible(View.GONE);
        assertEquals(View.GONE, spinner.getProgressTextVisibility());
    }

    @Test
    public void thePhotoMenuListsItsTwoChoicesAndOnlyAWarningToastHasAnIcon() {
        TakePhotoMemu menu = new TakePhotoMemu(activity);
        // Gravity 0 and offset 0,0; the menu only has to be showing for its list to be inspected.
        menu.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        ListView list = (ListView) menu.getContentView().findViewById(R.id.lv_action_menu_item_list);
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1, the second choice, straight from the adapter without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("从相册选取", ((TextView) row.findViewById(R.id.tv_menu_item)).getText().toString());

        Toast warning = WeToast.makeText(activity, "网络异常", Prompt.WARNING);
        // A WARNING toast shows toast_img, while a SUCCESS toast hides it.
        assertEquals(View.VISIBLE, warning.getView().findViewById(R.id.toast_img).getVisibility());
        Toast normal = WeToast.makeText(activity, "已保存", Prompt.SUCCESS);
        assertEquals(View.GONE, normal.getView().findViewById(R.id.toast_img).getVisibility());
    }

    @Test
    public void theTabStripHasATabPerPageAndATapShowsThatPage() {
        ViewPager pager = new ViewPager(activity);
        final String[] titles = {"待办", "已办", "全部"};
        // A minimal adapter with one plain View per page; getPageTitle gives the labels the tab
        // strip shows.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        WePagerSlidingTabStripView tabs = new WePagerSlidingTabStripView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(pager);
        // Both views are attached to the activity before the strip is linked to the pager.
        activity.setContentView(root);
        tabs.setViewPager(pager);
        // Runs the work posted to the main thread, so the tabs exist before the strip is read.
        ShadowLooper.idleMainLooper();

        // The tabs sit in a row inside a HorizontalScrollView, which is the first child of the
        // strip's first child.
        HorizontalScrollView strip = (HorizontalScrollView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        LinearLayout tabRow = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabRow.getChildCount());
        assertEquals("已办", ((TextView) tabRow.getChildAt(1)).getText().toString());
        // Tapping the third tab selects page index 2.
        tabRow.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aTimeWheelShowsTwoDigitValuesAndKeepsItsCurrentItem() {
        W3sWheelView wheel = new W3sWheelView(activity);
        // The range 0 to 59 gives 60 items, so valid indexes are 0 through 59.
        NumericWheelAdapterForTime minutes = new NumericWheelAdapterForTime(activity, 0, 59);
        wheel.setViewAdapter(minutes);
        wheel.setCurrentItem(5);
        assertEquals(5, wheel.getCurrentItem());
        // Single digits are padded: item 5 reads "05".
        assertEquals("05", minutes.getItemText(wheel.getCurrentItem()).toString());
        // 60 is past the last index, 59, so the wheel keeps 5.
        wheel.setCurrentItem(60);
        assertEquals(5, wheel.getCurrentItem());
    }
}
