/*
 * Maps page classes to the display titles that the statistics code reports as page names. The
 * table is filled once in a static initializer and read through getTitle. StatisticsManager uses
 * getTitle to turn a page object into a name, then forwards that name to every engine. Lookup is
 * by exact class, so a subclass of a listed fragment gets no title.
 */
package com.huawei.devcloudmobile.applicationStatistics;

import android.support.v4.util.ArrayMap;

import com.huawei.devcloudmobile.Activity.DevSplashScreenActivity;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddMemberFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddMemberOfOtherCorporationFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudAboutFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFeedbackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudHelpFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudQrCodeFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudZoneFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevcloudAddVoiceFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectAuthorityFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectEditionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectMemberFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectSettingFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.SearchFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WebViewFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemFilterFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionSecondaryFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineSearchFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.Media.drawingBoard.DrawingBoardFragment;
import com.huawei.devcloudmobile.login.companylogin.CompanyLoginFragment;
import com.huawei.devcloudmobile.login.register.RegisterWebViewFragment;
import com.huawei.devcloudmobile.login.userlogin.UserLoginFragment;

/**
 * 统计目录
 */
public class Catalog {

    /**
     * 页面标题关联者
     */
    private static final ArrayMap<Class, String> titles = new ArrayMap<>();

    static {
        // 企业
        titles.put(AddMemberFragment.class, "添加企业成员");
        // Each class is put once; putting a class a second time would replace its earlier title
        // instead of adding another entry.
        titles.put(AddMemberOfOtherCorporationFragment.class, "添加其他企业成员");

        // 帮助
        titles.put(DevCloudAboutFragment.class, "关于");
        // These labels are the names every engine receives, so editing a title changes the name
        // reported for that page from then on.
        titles.put(DevCloudFeedbackFragment.class, "意见反馈");
        titles.put(DevCloudHelpFragment.class, "帮助");

        // 二维码与区域
        titles.put(DevCloudQrCodeFragment.class, "二维码");
        titles.put(DevCloudZoneFragment.class, "区域");

        // 项目
        titles.put(ProjectAuthorityFragment.class, "项目权限");
        titles.put(ProjectEditionFragment.class, "编辑项目");
        titles.put(ProjectInsertionFragment.class, "新建项目");
        titles.put(ProjectMemberFragment.class, "项目成员列表");
        titles.put(ProjectSettingFragment.class, "项目设置");

        // 工作项
        titles.put(SearchFragment.class, "工作项搜索");
        titles.put(WorkItemDetailFragment.class, "工作项详情");
        // WebViewFragment has a single entry, so every instance of it reports under this work-item
        // title whatever page it shows.
        titles.put(WebViewFragment.class, "工作项详情二级页面");
        titles.put(WorkItemFilterFragment.class, "工作项筛选");
        titles.put(WorkItemInsertionFragment.class, "新建工作项");
        titles.put(WorkItemInsertionSecondaryFragment.class, "新建工作项二级页面");
        titles.put(WorkItemListFragment.class, "工作项列表");

        //登录页面
        titles.put(UserLoginFragment.class, "用户登录");
        titles.put(CompanyLoginFragment.class, "子用户登录");
        titles.put(RegisterWebViewFragment.class, "注册页面");
        // Keys are not limited to fragments: the splash screen activity is listed too, since
        // getTitle accepts any class.
        titles.put(DevSplashScreenActivity.class, "闪屏页");

        //拍照涂鸦和录音界面
        titles.put(DrawingBoardFragment.class, "拍照涂鸦页");
        titles.put(DevcloudAddVoiceFragment.class, "录音页");
        //新建工作项界面
        titles.put(CreateWorkItemFragment.class, "新建工作项新版");
        // The newer creation screens have their own titles, so their counts stay separate from the
        // WorkItemInsertion pages above.
        titles.put(CreateWorkItemListFragment.class, "新建工作项二级新版");
        //流水线
        titles.put(PipeLineListFragment.class, "流水线列表");
        titles.put(PipeLineSearchFragment.class, "流水线搜索");
        titles.put(PipelineDetailFragment.class, "流水线详情");
        titles.put(PipelineExecuteParamsFragment.class, "流水线运行参数设置");
    }

    /**
     * Returns the title for exactly this class, or null when the class is not in the table; for
     * example, trackPageStartFor on an unlisted fragment receives null and passes it to the
     * engines as the event name.
     */
    public static String getTitle(Class<?> clazz) {
        return titles.get(clazz);
    }
}
