/*
 * Home page fragment that inflates DevCloudHome and registers itself as the click handler for the
 * home's header and menu views. Each click is routed to another page through pushFragment. Before
 * some pushes it writes values into UserInfoStorage, so they are in place when the next page
 * starts. onFirstShow selects or refreshes a tab when the page shows again, and onDestroy releases
 * the home view.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.DevCloudFeedBackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineListFragmentN;
import com.huawei.devcloudmobile.Media.drawingBoard.DrawingBoardFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.QRCodeUtils;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;

/**
 * 首页：栈底的页面，内容是带四个标签的DevCloudHome。
 */
public class DevCloudFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudHome home;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        home = (DevCloudHome) inflater.inflate(R.layout.devcloud_home, container, false);
        home.setClickListener(this);
        // The camera button gets this listener directly, in addition to setClickListener.
        home.findViewById(R.id.await_list_header_camera).setOnClickListener(this);
        // Registered with ListItemExecutor on every view creation, so it holds the newest home.
        ListItemExecutor.setHome(home);
        return home;
    }

    public DevCloudHome getHome() {
        return home;
    }

    /**
     * 从子页面返回时，刷新当前标签（各列表按needRequest*标志决定是否重新请求）
     */
    @Override
    protected void onFirstShow() {
        if (home != null) {
            // 分享新建工作项后才打开的首页还没有选中的标签，显示项目页
            if (home.getCurrentTab() < 0) {
                home.setTabSelection(DevCloudHome.TAB_PROJECT);
            } else {
                home.refreshCurrentTab();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.await_list_header_search:
                // Stored before the push, so the value is already set when the search page starts.
                UserInfoStorage.putString("search_type", "awaitWorkItem");
                pushFragment(SearchFragment.class);
                break;
            case R.id.await_list_header_camera:
                pushFragment(DrawingBoardFragment.class);
                break;
            case R.id.cv_project:
                // Opens a local HTML project list in the web view page, titled "select project"
                // and in filter mode.
                UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/projectList.html");
                UserInfoStorage.putString("web_view_fragment_title", "选择项目");
                UserInfoStorage.putString("operation", "filter");
                pushFragment(WebViewFragment.class);
                break;
            case R.id.project_list_header_search:
                pushFragment(ProjectInsertionFragment.class);
                break;
            case R.id.project_list_header_scan:
                QRCodeUtils.openCapture(getActivity());
                break;
            // Both region views lead to the same page.
            case R.id.rl_region:
            case R.id.btn_region:
                pushFragment(DevCloudZoneFragment.class);
                break;
            case R.id.tv_feedback:
                pushFragment(DevCloudFeedBackFragment.class);
                break;
            case R.id.tv_classroom:
                pushFragment(DevCloudClassRoomFragment.class);
                break;
            case R.id.tv_pipeline:
                pushFragment(PipeLineListFragmentN.class);
                break;
            case R.id.tv_settting:
                pushFragment(DevCloudSettingFragment.class);
                break;
            case R.id.tv_devcloud_help:
                pushFragment(DevCloudHelpFragment.class);
                break;
            case R.id.rl_about:
                pushFragment(DevCloudAboutFragment.class);
                break;
            case R.id.tv_logout:
                // Logs out through the fragment management, then finishes the hosting activity.
                getFragmentManagement().logout();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran, so the release is guarded.
        if (home != null) {
            home.release();
        }
    }
}
