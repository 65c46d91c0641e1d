/*
 * Shows the work item list of the currently selected project and handles its header buttons,
 * keeping most state in UserInfoStorage keys shared with other pages. onCreateView reads the
 * stored project type once and inflates either the normal or the scrum list view; later steps
 * branch on that same choice. Duplicating work items spans several steps: a bus event stores the
 * source details and opens a project picker web page with operation set to "duplicate". When this
 * fragment becomes visible again, checkDuplicateOperation consumes that flag and sends the
 * duplicate request. Its response either switches the list to the target project stored in
 * toProjectInfo or reloads the current list.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Event.DuplicateWorkItemEvent;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.WorkItemList;
import com.huawei.devcloudmobile.View.WorkItemListScrum;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项的具体视图
 */

public class WorkItemListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * List view for projects whose type is "normal"; it stays null for other types and is nulled
     * again in onDestroy.
     */
    private WorkItemList workItemListView;

    /**
     * Set instead of workItemListView when the stored type is anything other than "normal"; code
     * branching on projectType relies on only the matching view being set.
     */
    private WorkItemListScrum scrumListView;//敏捷版

    /**
     * Created anew by each showMorePopup call; dismissing through a menu item or a touch nulls it,
     * but the more-button toggle only dismisses it.
     */
    private PopupWindow morePopup;

    /**
     * Read once in onCreateView, so a later change to the stored project_type only takes effect in
     * a new instance of this fragment.
     */
    private String projectType;//当前项目的项目类型

    private TextView titleView;//标题title

    /**
     * Holds the bus subscription from onViewCreated until onDestroyView disposes it.
     */
    private Disposable duplicateEventDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevCloudLog.debug("WorkItemListFragment", "liming onCreateView");
        // A missing project_type falls back to "normal", which selects the non-scrum list.
        this.projectType = UserInfoStorage.getString("project_type", "normal");
        View view = null;
        if (TextUtils.equals(projectType, "normal")) {
            workItemListView = (WorkItemList) View.inflate(getContext(), R.layout.activity_work_item_list, null);
            titleView = workItemListView.findViewById(R.id.work_item_list_title);
            view = workItemListView;
        } else {
            scrumListView = (WorkItemListScrum) View.inflate(getContext(), R.layout.activity_work_item_list_scrum, null);
            titleView = scrumListView.findViewById(R.id.work_item_list_title);
            view = scrumListView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Header clicks from either list view come back to onClick below.
        if (TextUtils.equals(projectType, "normal")) {
            workItemListView.setClickListener(this);
        } else {
            scrumListView.setClickListener(this);
        }
        // Subscribing here, rather than in onCreate, ties the subscription to the view lifetime
        // disposed in onDestroyView.
        subscribeDuplicateEvent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While WorkItemInsertionFragment is the primary fragment, the list is refreshed on every
        // visibility change, including the change to hidden.
        FragmentInterface topStack = getFragmentManagement().getPrimaryFragment();
        if (topStack!=null && topStack.getClass() == WorkItemInsertionFragment.class) {
            if (TextUtils.equals(projectType, "normal")) {
                workItemListView.refresh();
            } else {
                scrumListView.refresh();
            }
        }
        if (getUserVisibleHint() == true) //当前Fragment可见
        {
            // Runs before the title is set, so a pending duplicate request starts as soon as the
            // user returns from the project picker.
            checkDuplicateOperation();
            // The default label is only used when the key is absent; a stored empty subject yields
            // an empty title until the request below answers.
            titleView.setText(UserInfoStorage.getString("project_subject", "工作项列表"));
            // An absent and an empty project_subject both read as "" here, so in either case the
            // name is fetched and written into the title by GetProjectDetailsCallback.
            if (TextUtils.equals(UserInfoStorage.getString("project_subject", ""), "")) {
                Map<String, String> params = new HashMap<>();
                params.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
                DevCloudLog.debug("WorkItemListFragment", "project_uuid:" + UserInfoStorage.getString("project_uuid", ""));
                MobileHttpService.getInstance().request(new GetProjectDetailsCallback(), "hGetProjectDetails", params);
            }
        }
    }

    /**
     * Handles the project details reply: on success it fills the title with the project name, and
     * on error it shows the server's reason in a dialog.
     */
    private class GetProjectDetailsCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            // The shared loading page is hidden only when the HTTP service reports it may be.
            if (MobileHttpService.getInstance().canHideLoadingPage()) {
                ViewController.getInstance().hideLoading();
            }
            String bodyString = retrofitResponse.getBody();
            try {
                final JSONObject jsonObject = new JSONObject(bodyString);
                // Statuses other than "success" and "error" are ignored; a missing key throws
                // JSONException, which is logged and ends handling.
                if (TextUtils.equals(jsonObject.getString("status"), "success")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    JSONObject projectObject = resultObject.getJSONObject("project");
                    String projectName = projectObject.getString("name");
                    titleView.setText(projectName);
                }
                if (TextUtils.equals(jsonObject.getString("status"), "error")) {
                    final String message = jsonObject.getJSONObject("error").getString("reason");
                    final String code = jsonObject.getJSONObject("error").getString("code");
                    // A detached fragment has no activity to host the dialog, so the error is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    final DevCloudDialog dialog = new DevCloudDialog(getActivity());
                    dialog.setBodyText(message);
                    // For these two codes the dialog cannot be dismissed by back or by tapping
                    // outside. Confirming also leaves the page through closePage.
                    if (TextUtils.equals(code, "DEV_21_100169") || TextUtils.equals(code, "DEV_21_100512")) {
                        dialog.setCancelable(false);
                    }
                    dialog.setMiddleButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // getActivity is checked again because the dialog may be confirmed
                            // after the fragment has detached.
                            if ((TextUtils.equals(code, "DEV_21_100169") || TextUtils.equals(code, "DEV_21_100512")) && getActivity() != null) {
                                closePage();
                            }
                        }
                    });

                    // The dialog appears only while this fragment is the primary one, so a reply
                    // that arrives after the user has navigated away shows nothing.
                    if (!dialog.isShowing() && getFragmentManagement().isPrimaryFragment(WorkItemListFragment.class.getSimpleName())) {
                        DevCloudLog.debug("WorkItemListFragment", "dialog.show");
                        dialog.show();
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("WorkItemListFragment", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    /**
     * Handles the duplicate reply by comparing the target project in toProjectInfo with the
     * current project_uuid.
     */
    private class DuplicateWorkItemCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            try {
                String currentProjectUUID = UserInfoStorage.getString("project_uuid", "");
                // toProjectInfo 包含跳到的项目信息
                String toProjectInfo = UserInfoStorage.getString("toProjectInfo", "");
                // An empty toProjectInfo is not valid JSON, so JSONException is thrown and only
                // logged; nothing is refreshed.
                JSONObject jsonObject = new JSONObject(toProjectInfo);
                String changeProjectUUID = jsonObject.getString("project_uuid");
                // A different target switches the page to that project; the same target just
                // clears cached items and reloads the list through onFirstShow.
                if (!TextUtils.equals(currentProjectUUID, changeProjectUUID)) {
                    goToWorkItemList();
                } else {
                    Utils.resetWorkItems();
                    onFirstShow();
                }
            } catch (JSONException e) {
                DevCloudLog.error("WorkItemListFragment", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            // Clears the stored target so later steps do not read a stale project after a failed
            // request.
            UserInfoStorage.putString("toProjectInfo", "");
        }
    }

    /**
     * Listens for duplicate events; only the "project" target type is acted on, and other types
     * are ignored.
     */
    private void subscribeDuplicateEvent() {
        DevCloudBusManager busManager = new DevCloudBusManager();
        Observable<DuplicateWorkItemEvent> processEventObservable = (Observable<DuplicateWorkItemEvent>) (busManager.observe(DuplicateWorkItemEvent.class));
        duplicateEventDisposable = processEventObservable.subscribe(new Consumer<DuplicateWorkItemEvent>() {
            @Override
            public void accept(DuplicateWorkItemEvent event) throws Exception {
                if (event.getTargetType().equals("project")) {
                    // Source details are stored so duplicateWorkItem can build its request after
                    // the picker returns.
                    UserInfoStorage.putString("workitem_type_id", event.getWorkItemTypeId());
                    UserInfoStorage.putString("fromProjectUUId", event.getFromProjectUuid());
                    UserInfoStorage.putString("issueIds", event.getIssueIds());

                    UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/projectList.html");
                    UserInfoStorage.putString("web_view_fragment_title", "选择项目");
                    // This flag is what checkDuplicateOperation looks for when this fragment
                    // becomes visible again.
                    UserInfoStorage.putString("operation", "duplicate");
                    pushFragment(WebViewFragment.class);
                }
            }
        });
    }

    /**
     * Consumes the operation flag once: it is cleared whatever its value, so one "duplicate"
     * setting leads to at most one request attempt.
     */
    private void checkDuplicateOperation() {
        String operation = UserInfoStorage.getString("operation", "");
        if (operation.equals("duplicate")) {
            // 1.2 执行复制工作项网络请求
            duplicateWorkItem();
        }
        // recover operation
        UserInfoStorage.putString("operation", "");
    }

    /**
     * Builds the duplicate request from the stored source project, the issue ids and the target
     * project uuid taken from toProjectInfo.
     */
    private void duplicateWorkItem() {
        String toProjectInfo = UserInfoStorage.getString("toProjectInfo", ""); // 跳到的project的信息

        try {
            // A missing or malformed toProjectInfo throws JSONException, which is logged; since
            // the flag is already cleared, the duplicate is then abandoned.
            JSONObject jsonObject = new JSONObject(toProjectInfo);
            String toProjectUUID = jsonObject.getString("project_uuid");
            DevCloudLog.debug("WorkItemListFragment", "duplicate to:" + toProjectUUID);
            // An empty target uuid sends no request.
            if (toProjectUUID.isEmpty()) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("fromProjectUUId", UserInfoStorage.getString("fromProjectUUId", ""));
            params.put("issueIds", UserInfoStorage.getString("issueIds", ""));
            params.put("toProjectUUId", toProjectUUID);
            MobileHttpService.getInstance().request(new DuplicateWorkItemCallback(), "hDuplicateWorkItem", params);
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemListFragment", e.getMessage());
        }
    }

    /**
     * Switches the page to the target project by rewriting the stored project keys and pushing a
     * fresh instance of this fragment, which reads them in onCreateView and setUserVisibleHint.
     */
    private void goToWorkItemList() {
        DevCloudLog.debug("WorkItemListFragment", "goToWorkItemList");
        // 1.3 跳转到复制到的 WorkItemListFragment
        // 1.3.1 api成功跳转, 但是 toProjectInfo 包含跳到的项目信息
        String toProjectInfo = UserInfoStorage.getString("toProjectInfo", "");
        try {
            JSONObject jsonObject = new JSONObject(toProjectInfo);
            String toProjectUUID = jsonObject.getString("project_uuid");
            String toProjectName = jsonObject.getString("name");
            String toProjectType = jsonObject.getString("type");


            // 设置 project_uuid, 这会被 WorkItemListFragment 读取
            UserInfoStorage.putString("project_uuid", toProjectUUID);
            // 设置 project_subject
            UserInfoStorage.putString("project_subject", toProjectName);
            // 设置 project_type
            UserInfoStorage.putString("project_type", toProjectType);

            // Cached work items belong to the old project, so they are cleared before the new list
            // loads.
            Utils.resetWorkItems();

            // While WebViewFragment is still in the stack, the switch is delayed by 1000 ms on a
            // Timer thread and then posted back to the UI thread, because fragments must be pushed
            // there.
            if (getFragmentManagement().hasFragment(WebViewFragment.class.getSimpleName())) {
                DevCloudLog.debug("WorkItemListFragment", "wait WebViewFragment destroy");
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the one-shot task lets the timer thread end after this
                        // single run.
                        timer.cancel();
                        Activity activity = getActivity();
                        // The fragment may have detached during the delay; in that case the switch
                        // is skipped.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DevCloudLog.debug("WorkItemListFragment", "startFragment WorkItemListFragment");
                                // The new instance is pushed before popFragmentsByName is called
                                // with this class, in both the delayed and the direct branch.
                                pushFragment(WorkItemListFragment.class);
                                getFragmentManagement().popFragmentsByName(WorkItemListFragment.class);
                            }
                        });
                    }
                };
                timer.schedule(task, 1000);
            } else {
                DevCloudLog.debug("WorkItemListFragment", "startFragment WorkItemListFragment");
                pushFragment(WorkItemListFragment.class);
                getFragmentManagement().popFragmentsByName(WorkItemListFragment.class);
            }


        } catch (JSONException e) {
            DevCloudLog.error("WorkItemListFragment", e.getMessage());
        }


        // Cleared right away, even when the switch is still waiting on the timer; the delayed task
        // no longer needs it because the project keys are already written.
        UserInfoStorage.putString("toProjectInfo", "");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops events from reaching a fragment without a view, and nulling lets the
        // next onViewCreated subscribe again.
        if (duplicateEventDisposable != null) {
            duplicateEventDisposable.dispose();
            duplicateEventDisposable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list views' web views are released here, in onDestroy rather than onDestroyView.
        if (workItemListView != null) {
            workItemListView.destroyWebView();
            workItemListView = null;
        }

        if (scrumListView != null) {
            scrumListView.destroyWebView();
            scrumListView = null;
        }

        // Only a popup that is still showing is dismissed and dropped here.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * Loads the list: coming back from the filter page with non-empty filter params first shows a
     * toast about the filter, then the active list view refreshes.
     */
    @Override
    protected void onFirstShow() {
        DevCloudLog.debug("WorkItemListFragment", "liming requestData");
        FragmentInterface topFragment = getFragmentManagement().getPrimaryFragment();
        // 进入工作项列表时，提示过滤条件恢复
        if (topFragment!=null && topFragment.getClass() == WorkItemFilterFragment.class && !Utils.getFilterParams().isEmpty()) {
            ToastUtils.showToast(getResources().getString(R.string.filter_tip));
        }

        if (TextUtils.equals(projectType, "normal")) {
            workItemListView.refresh();
        } else {
            scrumListView.refresh();
        }
    }

    /**
     * Sets the alpha of the whole activity window with dimming enabled; the popup uses 0.8 when it
     * opens and 1 in its dismiss listener, which also clears the dim flag.
     */
    private void setWindowAlpha(Float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back resets the stored project keys to their defaults before leaving, so the next
            // entry does not reuse this project or its filter.
            case R.id.work_item_list_header_back:
                //重置
                UserInfoStorage.putString("project_uuid", "");
                UserInfoStorage.putString("project_type", "normal");
                UserInfoStorage.putString("filterParams", "");

                // The tab switch to index 0 happens only once per "true" flag, because the flag is
                // cleared right after.
                if (UserInfoStorage.getString("needchangeToHomeFragemt", "").equals("true")) {
                    getFragmentManagement().navigateToTab(WorkItemListFragment.class, 0);
                    UserInfoStorage.putString("needchangeToHomeFragemt", "");
                }
                closePage();
                break;
            case R.id.work_item_list_header_filter:
                // 跳转到过滤器页面
                pushFragment(WorkItemFilterFragment.class);
                break;
            case R.id.work_item_list_header_search:
                // 跳转到搜索页面
                UserInfoStorage.putString("search_type", "workItem");
                pushFragment(SearchFragment.class);
                break;
            case R.id.work_item_list_header_more:
                // Toggles the popup; a dismissed popup stays referenced, so the next press finds
                // it not showing and builds a new one.
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    showMorePopup();
                    // The x offset is -dip2px(107) - 20 + dip2px(10) pixels; if those conversions
                    // gave 214 and 20, the popup would start 214 px left of the anchor and 5 px
                    // below it.
                    morePopup.showAsDropDown(v,
                            (int) (-WindowUtils.dip2px(getContext(), 107) - 20 + WindowUtils.dip2px(getContext(), 10)
                            ), 5
                    );
                }

                break;

            // The popup is closed before tracking the scan event and opening the QR code page.
            case R.id.work_item_list_header_qrcode:
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                    morePopup = null;
                }
                StatisticsManager.create(getActivity()).trackEvent("project_itemlist_more_qrcode_count");
                //扫一扫
                pushFragment(DevCloudQrCodeFragment.class);
                break;
            // The popup is closed first so it does not stay over the settings page.
            case R.id.work_item_list_header_setting:
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                    morePopup = null;
                }
                pushFragment(ProjectSettingFragmentN.class);
                break;
            default:
                break;

        }
    }

    /**
     * Builds a new 130 x 86 dp more-menu popup each time and dims the window; the caller shows it,
     * and its items route back to onClick.
     */
    private void showMorePopup() {
        View view = View.inflate(getContext(), R.layout.popup_more, null);
        morePopup = new PopupWindow(view, (int) WindowUtils.dip2px(getContext(), 130), (int) WindowUtils.dip2px(getContext(), 86));
        // Being focusable and touchable outside, with a background drawable set, lets taps outside
        // the popup dismiss it, which restores the window through the dismiss listener.
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        setWindowAlpha(0.8f);
        // Any touch on the popup content dismisses it; returning false leaves the touch
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                    morePopup = null;
                }
                return false;
            }
        });
        // These ids match the cases in onClick, so the fragment itself handles the menu items.
        LinearLayout setting = (LinearLayout) view.findViewById(R.id.work_item_list_header_setting);
        LinearLayout qrCode = (LinearLayout) view.findViewById(R.id.work_item_list_header_qrcode);
        setting.setOnClickListener(this);
        qrCode.setOnClickListener(this);
    }
}
