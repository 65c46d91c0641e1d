/*
 * Drives the collapsing header of the work item insertion screen. It inflates its layout, binds a
 * HeaderViewModel holding subject and description, and forwards title, description, save and close
 * clicks to an OnUpdateHeaderListener. onBindingCreated sets headerBinding and the view model, so
 * onDataChanged and the public methods that touch views rely on it having run. An app-bar offset
 * listener shows the compact title only once the header has scrolled almost out of view. Save
 * clicks reach the listener only after setActionEnabled(true).
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.header;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionHeaderBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderViewController extends ViewController<JSONObject> {

    private WorkItemInsertionHeaderBinding headerBinding;
    /**
     * Set on every onDataChanged call, even when reading a field then fails.
     */
    private JSONObject workItem;

    private HeaderViewModel viewModel;
    /**
     * "true" when child hints are shown
     */
    private String hintTag;
    /**
     * The click handlers call it without a null check, so it has to be set before the header can
     * be clicked.
     */
    private OnUpdateHeaderListener listener;
    /**
     * save action only fires while enabled
     */
    private boolean actionEnabled = false;


    public void collapse() {
        headerBinding.appBarLayout.setExpanded(false);
    }

    public void setActionEnabled(boolean enable) {
        this.actionEnabled = enable;
        // Clickability and text color follow the flag, and the flag itself also gates onSaveClick.
        headerBinding.actionView.setClickable(enable);
        if (enable) {
            headerBinding.actionView.setTextColor(Color.parseColor("#48CFAD"));
        } else {
            headerBinding.actionView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * The work item last bound to the header, or null before the first bind.
     */
    public JSONObject getWorkItem() {
        return workItem;
    }

    public void setListener(OnUpdateHeaderListener listener) {
        this.listener = listener;
    }

    public HeaderViewController(Context context) {
        super(context);
    }

    /**
     * Tag for the debug logs written by the offset listener.
     */
    private String logTag = "HeaderViewController";

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_insertion_header;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding viewDataBinding) {
        // The layout from getLayoutId generates this binding type, so the cast matches.
        this.headerBinding = (WorkItemInsertionHeaderBinding) viewDataBinding;
        initViews();
    }

    private void initViews() {
        // Only the exact stored value "true" switches to the child hints. The empty default keeps
        // the hints the layout already has.
        hintTag = UserInfoStorage.getString("WorkItemInsertionHintChild", "");
        if ("true".equals(hintTag)) {
            headerBinding.nameView.setHint(R.string.hint_child_title);
            headerBinding.subtitleView.setHint(R.string.hint_child_description);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup.LayoutParams lp = headerBinding.toolbar.getLayoutParams();
            // On API 23 and above the toolbar grows by the status bar height, and that same amount
            // is added as top padding, so its inner height is unchanged.
            lp.height += WindowUtils.getStatusBarHeight(getContext());
            headerBinding.toolbar.setLayoutParams(lp);
            headerBinding.toolbar.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
            headerBinding.nameView.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        // Starts with empty strings so the bound views have values before onDataChanged runs.
        viewModel = new HeaderViewModel("", "");
        headerBinding.setViewModel(viewModel);
        headerBinding.setClickHandler(new Onclick());
        setup();
    }

    private void setup() {
        setOffsetListener();
    }

    @Override
    protected void onDataChanged(JSONObject object) {
        // A missing key leaves that model value as it was, and the has checks keep an absent key
        // from throwing.
        this.workItem = object;
        try {
            if (workItem.has("subject")) {
                viewModel.setSubject(workItem.getString("subject"));
            }
            if (workItem.has("description")) {
                viewModel.setDescription(workItem.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set as the binding's click handler in initViews, so its method names are the ones the layout
     * binds to.
     */
    public class Onclick {

        public void onTitleClick(View view) {
            listener.onTitleChanged();
        }

        public void onDescriptionClick(View view) {
            listener.onDescriptionChanged();
        }

        public void onSaveClick(View view) {
            // A disabled save view is also made unclickable, but this check stops the callback in
            // any case.
            if (actionEnabled) {
                listener.onSaveRequested();
            }
        }

        public void onCloseClick(View view) {
            listener.onCloseRequested();
        }
    }

    public interface OnUpdateHeaderListener {

        void onTitleChanged();

        void onDescriptionChanged();

        void onSaveRequested();

        void onCloseRequested();
    }

    private void setOffsetListener() {

        // The threshold below is lowered by the status bar height only on API 23 and above, the
        // same versions that get the extra toolbar padding.
        int statusBarheight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? WindowUtils.getStatusBarHeight(getContext())
                : 0;
        headerBinding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offsets are zero when fully expanded and negative while collapsing. For example,
                // with a nameView 200 px tall and a 24 px status bar, the title shows once the
                // offset reaches -176.
                if (offset == 0) {
                    DevCloudLog.debug(logTag, "onOffsetChanged 0");
                    headerBinding.titleView.setVisibility(View.INVISIBLE);
                } else if (Math.abs(offset) >= headerBinding.nameView.getHeight() - (statusBarheight)) {
                    DevCloudLog.debug(logTag, "onOffsetChanged 1");
                    headerBinding.titleView.setVisibility(View.VISIBLE);
                } else {
                    DevCloudLog.debug(logTag, "onOffsetChanged 2");
                    headerBinding.titleView.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
}
