/*
 * Drives the collapsing header of the work item detail screen. onBindingCreated casts the binding,
 * pads the toolbar for the status bar on API 23 and up, seeds a HeaderViewModel from values cached
 * in UserInfoStorage, and wires the click and scroll listeners. onDataChanged then copies fields
 * of the work item JSON into the view model and enables the action buttons. Clicks become calls on
 * the registered OnUpdateHeaderListener, some after first saving the current title or description
 * in UserInfoStorage. onBindingCreated must run before any other method that uses the binding or
 * view model, and the listener must be set before the first click.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.header;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.databinding.WorkItemDetailHeaderBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项详情页面头部布局对应的ViewController
 */
public class HeaderViewController extends ViewController<JSONObject> implements View.OnClickListener {

    /**
     * Set in onBindingCreated; every method that touches viewModel or headerBinding must run after it.
     */
    private HeaderViewModel viewModel;
    private WorkItemDetailHeaderBinding headerBinding;
    /**
     * Receives all header actions. onClick and Presenter call it directly, so it has to be set
     * before the first click.
     */
    private OnUpdateHeaderListener listener;
    /**
     * 最近一次绑定的工作项数据
     */
    private JSONObject workItem;

    public HeaderViewController(Context context) {
        super(context);
    }

    /**
     * 注册监听
     */
    public void setListener(OnUpdateHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_detail_header;
    }

    /**
     * DataBinding
     */
    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        // The base class passes a generic binding, so this cast holds only while getLayoutId
        // returns the header layout.
        headerBinding = (WorkItemDetailHeaderBinding) binding;
        //解决折叠布局中toolBar被状态栏遮挡问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = WindowUtils.getStatusBarHeight(getContext());
            //加上状态栏高度
            ViewGroup.LayoutParams params = headerBinding.toolbar.getLayoutParams();

            // The toolbar grows by the status bar height and gets the same amount as top padding,
            // so its content sits below the status bar. For example, a 56 px toolbar with a 24 px
            // status bar becomes 80 px tall with 24 px of padding.
            params.height += statusBarHeight;
            headerBinding.toolbar.setLayoutParams(params);

            //设置paddingTop
            headerBinding.toolbar.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
            // etTitle gets the same top padding, and setupAppBarListener subtracts the same height
            // when it compares the collapse offset with etTitle's height.
            headerBinding.etTitle.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        //初始化数据
        String subject = UserInfoStorage.getString("issue_subject", "");
        // Until onDataChanged runs, the header shows the subject and type cached under
        // issue_subject and issue_type. Missing keys give an empty subject and type 0, and type 0
        // hides the add-child button through getShowAddChild.
        int type = UserInfoStorage.getInt("issue_type", 0);
        viewModel = new HeaderViewModel(subject, "", type, "", "", false);
        headerBinding.setViewModel(viewModel);
        //绑定监听
        bindListeners();
    }

    /**
     * 设置按钮是否可点击
     */
    public void setButtonsClickable(boolean clickable) {
        // Back and the description are not included, so they respond even before any data arrives.
        headerBinding.ivDelete.setClickable(clickable);
        headerBinding.ivShare.setClickable(clickable);
        headerBinding.ivWatch.setClickable(clickable);
        headerBinding.ivAddChild.setClickable(clickable);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        // The Presenter handles the title tap through the binding, and the other views go through
        // onClick.
        headerBinding.setPresenter(new Presenter());

        //根据折叠偏移量显示或隐藏标题
        setupAppBarListener();

        /** 单击 **/
        headerBinding.tvDescription.setOnClickListener(this::onClick);
        headerBinding.ivBack.setOnClickListener(this::onClick);
        headerBinding.ivWatch.setOnClickListener(this::onClick);
        headerBinding.ivShare.setOnClickListener(this::onClick);
        headerBinding.ivDelete.setOnClickListener(this::onClick);

        // The action buttons stay disabled until onDataChanged parses every field, because share
        // reads workItem, which is unset before the first data arrives.
        headerBinding.ivAddChild.setOnClickListener(this::onClick);
        //初始时禁止按钮点击
        setButtonsClickable(false);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DevCloudLog.debug("HeaderViewController", "go back");
                listener.onBackClicked();
                break;
            case R.id.tv_description:
                //保存原始的描述
                UserInfoStorage.putString("description", viewModel.getDescription());
                // The value saved is the raw description from getDescription, with its HTML, not
                // the stripped text from getDescriptionText.
                listener.onFieldEdited("description");
                break;
            case R.id.iv_delete:
                //删除工作项
                DevCloudLog.debug("HeaderViewController", "ivDelete onClick");
                listener.onDeleteClicked();
                break;
            case R.id.iv_watch:
                onWatchClicked();
                break;
            case R.id.iv_share:
                //分享工作项
                shareWorkItem();
                break;
            case R.id.iv_add_child:
                listener.onAddChildClicked();
                break;
            default:
                break;
        }
    }

    /**
     * watch 或者 unwatch
     */
    private void onWatchClicked() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("issue_id", WorkItemInfo.getIssueId());
        // Asks for the opposite of the current state. The flag is not flipped here; the icon
        // changes only when setWatching or onDataChanged supplies the new value.
        if (viewModel.isWatcher()) {
            params.put("type", "un-watch");
        } else {
            params.put("type", "watch");
        }
        listener.onWatchToggled(params);
    }

    /**
     * 分享工作项
     */
    private void shareWorkItem() {
        try {
            String projectUuid = WorkItemInfo.getProjectUuid();
            String issueId = WorkItemInfo.getIssueId();
            // If subject, type.id or priority.name is missing, the JSONException skips the share,
            // while a missing assigned_to only leaves the assignee name empty.
            String subject = workItem.getString("subject");
            int typeInt = workItem.getJSONObject("type").getInt("id");
            String priorityName = workItem.getJSONObject("priority").getString("name");
            JSONObject assignee = workItem.optJSONObject("assigned_to");
            String authorName = assignee == null ? "" : Utils.getRemarkOrDisplayName(assignee);

            // The type name depends on whether WorkItemInfo reports scrum mode. For example,
            // priority High with no assignee gives a message ending in " 处理人: 优先级:High".
            String shareMsg = "类型:" + Utils.getIssueTypeName(TextUtils.equals(WorkItemInfo.getWorkItemState(), "scrum"), typeInt)
                    + " 处理人:" + authorName + " 优先级:" + priorityName;
            ShareUtil.Type type = ShareUtil.Type.WORKITEM;

            ShareUtil.shareWorkItem(getContext(), type, subject, shareMsg, projectUuid, String.valueOf(issueId), "workItemDetail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据标题栏折叠的偏移量显示或隐藏顶部标题
     */
    private void setupAppBarListener() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHeight = WindowUtils.getStatusBarHeight(getContext());
        }
        // The height stays 0 below API 23, matching onBindingCreated, which adds no padding there.
        // The final copy lets the anonymous listener capture it.
        final int finalStatusBarHeight = statusBarHeight;
        headerBinding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the bar is fully expanded and negative as it collapses.
                // With etTitle at 200 px and a 24 px status bar, an offset of -176 or lower shows
                // the small title, and -100 hides it.
                if (i == 0) {
                    DevCloudLog.debug("HeaderViewController", "onOffsetChanged 0");
                    headerBinding.tvTitle.setVisibility(View.INVISIBLE);
                } else if (Math.abs(i) >= headerBinding.etTitle.getHeight() - finalStatusBarHeight) {
                    DevCloudLog.debug("HeaderViewController", "onOffsetChanged 1");
                    headerBinding.tvTitle.setVisibility(View.VISIBLE);
                } else {
                    DevCloudLog.debug("HeaderViewController", "onOffsetChanged 2");
                    headerBinding.tvTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * DataBinding 绑定数据
     */
    @Override
    protected void onDataChanged(JSONObject data) {
        try {
            // workItem is replaced before parsing, so share uses the new object even if a field below
            // fails. A JSON error skips the remaining fields and leaves the buttons as they were.
            this.workItem = data;
            //标题名称
            viewModel.setSubject(data.getString("subject"));
            //到期时间
            viewModel.setDueDate(data.getString("due_date"));
            //类型
            viewModel.setType(data.getJSONObject("type").getInt("id"));
            //watch信息
            viewModel.setWatcher(data.getBoolean("is_watcher"));
            //描述
            if (!TextUtils.equals(data.getString("description"), "")) {
                // An empty description clears the text but keeps the view visibility,
                // and these views are never hidden again.
                viewModel.setDescription(data.getString("description"));
                headerBinding.tvDescription.setVisibility(View.VISIBLE);
                headerBinding.tvDescriptionDivider.setVisibility(View.VISIBLE);
            } else {
                viewModel.setDescription("");
            }
            //创建人
            viewModel.setAuthor(Utils.getRemarkOrDisplayName(data.getJSONObject("author")));
            //恢复按钮点击
            setButtonsClickable(true);
        } catch (JSONException e) {
            // Fields parsed before the failing key keep their new values, so the header can show a
            // mix of old and new data.
            DevCloudLog.error("HeaderViewController", e.getMessage());
        }
    }

    public void setWatching(Boolean isWatching) {
        // Flag and icon change together through setWatcher, and a null argument throws there when
        // it is unboxed.
        this.viewModel.setWatcher(isWatching);
    }

    public void collapseAppBar() {
        // Collapsing fires the offset listener, which then shows the small title.
        headerBinding.appBarLayout.setExpanded(false);
    }

    /**
     * 按键事件绑定
     */
    public class Presenter {
        /**
         * 点击标题
         */
        public void onTitleClick(View view) {
            DevCloudLog.debug("HeaderViewController", "onClickTitle");
            // If no data has arrived yet, the subject saved here may still be the cached
            // issue_subject value.
            UserInfoStorage.putString("initialTitleContent", viewModel.getSubject());
            listener.onTitleEdited();
        }
    }

    /**
     * 标题栏点击事件回调接口
     */
    public interface OnUpdateHeaderListener {

        /**
         * onWatchToggled receives issue_id plus type set to watch or un-watch. onFieldEdited
         * receives the field name, here only "description".
         */
        void onWatchToggled(Map<String, Object> params);

        void onFieldEdited(String field);

        void onBackClicked();

        void onAddChildClicked();

        void onTitleEdited();

        void onDeleteClicked();
    }

}
