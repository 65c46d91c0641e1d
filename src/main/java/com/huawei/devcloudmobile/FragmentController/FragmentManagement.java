/*
 * Runs the activity's page navigation and shared overlays. Fragment pages sit in a ViewPager whose
 * adapter reads straight from a FragmentStack. startFragment adds a fragment, pushes it and slides
 * to the last page. Closing a page slides back one page and marks the fragment in
 * backgroundFragments; once the pager goes idle, a posted refresh removes the marked fragments.
 * The adapter's setPrimaryItem tracks the current and previous page and points key and touch
 * dispatch at the current one. The class also owns a loading overlay under the header, a bottom
 * list dialog, a shared alert dialog, a draggable add button, a toast and a recorder wrapper.
 * initialize must run before the view-dependent methods, and release drops every reference.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Factory.AnimationFactory;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.Animation.PageAnimation;
import com.huawei.devcloudmobile.FragmentController.EventDispatcher.DevCloudEventDispatcher;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.DevCloudFeedBackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.WorkItemInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.FragmentController.Interface.ViewPagerController;
import com.huawei.devcloudmobile.Media.MediaRecorderController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Component.SpeedScroller;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Executor.PhotoDialogItemExecutor;
import com.huawei.devcloudmobile.View.Executor.TagColorDialogItemExecutor;
import com.huawei.devcloudmobile.View.Item.DialogItemEnum.PhotoDialogEnum;
import com.huawei.devcloudmobile.View.Item.DialogItemEnum.TagColorDialogEnum;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.LoadingDialog.DevCloudLoadingView;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.VersionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment的调度实现
 */
public class FragmentManagement implements View.OnLayoutChangeListener, View.OnTouchListener,
        ViewPagerController {
    /**
     * The four photo actions in the order the photo dialog lists them; the array length is also
     * passed to the dialog and adapter as the item count.
     */
    private static final PhotoDialogEnum[] photoDialogItems = new PhotoDialogEnum[]{
            PhotoDialogEnum.TAKE_PICTURE,
            PhotoDialogEnum.GET_PICTURE,
            PhotoDialogEnum.ADD_VOICE,
            PhotoDialogEnum.GET_FILE
    };

    /**
     * The nine tag colors in the order the tag color dialog lists them; the array length is passed
     * as the item count.
     */
    private static final TagColorDialogEnum[] tagColorItems = new TagColorDialogEnum[]{
            TagColorDialogEnum.LIGHT_BLUE,
            TagColorDialogEnum.LIGHT_GREEN,
            TagColorDialogEnum.YELLOW,
            TagColorDialogEnum.PURPLE,
            TagColorDialogEnum.PINK,
            TagColorDialogEnum.ORANGE,
            TagColorDialogEnum.BLUE,
            TagColorDialogEnum.GREEN,
            TagColorDialogEnum.GRAY,
    };

    /**
     * Set by applyPageState from the fragment most recently added or removed; isPagingEnabled
     * reports true only while this is non-null.
     */
    private PageAnimation pageAnimation;

    /**
     * Installed into the ViewPager's private scroller field by reflection in initViewPager; stays
     * null if that field cannot be found.
     */
    private SpeedScroller speedScroller;

    /**
     * Its id is set to R.id.fragment_container, the container id that startFragment's transactions
     * add fragments into, so every fragment view lands inside this pager.
     */
    private FragmentViewPager viewPager;

    private FragmentsAdapter pagerAdapter;

    private WindowManager windowManager;

    private Button addButton;

    private RelativeLayout loadingContainer;

    /**
     * Read once in initialize and not updated afterwards; used to clamp dragging of the add button
     * and as the one-third threshold for keyboard detection.
     */
    private int screenWidth;

    private int screenHeight;

    private FrameLayout contentContainer;

    private FragmentManager fragmentManager;

    /**
     * Assigned only by the adapter's setPrimaryItem; it is null until the pager first reports a
     * page.
     */
    private FragmentInterface primaryFragment;

    /**
     * Holds the value primaryFragment had before the latest setPrimaryItem call, which can be the
     * same fragment when the pager reports the same page again.
     */
    private FragmentInterface previousFragment;

    /**
     * Fragments whose closing was requested but that have not been removed yet; removeFragment
     * takes them out again, and refreshFragments uses membership to decide what to remove.
     */
    private HashSet<FragmentInterface> backgroundFragments = new HashSet<>();

    /**
     * Ordered list of live fragments; a fragment's index here is also its page index in the pager.
     */
    private FragmentStack fragmentStack;

    private DevCloudEventDispatcher eventDispatcher;

    private Toast toast;

    private DevCloudDialog dialog;

    private com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog baseDialog;

    private DevCloudLoadingView loadingView;

    /**
     * Nothing in this class assigns it after initialization, so isScrollable reports false.
     */
    private boolean scrolling = false;

    /**
     * Previous raw touch position while dragging the add button, used to compute per-event deltas.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * Raw position at ACTION_DOWN, used for the 15 px drag threshold measured from the press
     * point.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Becomes true once the finger strays more than 15 px from the press point and stays true
     * until the next press.
     */
    private boolean moved = false;
    /**
     * Kept in step with the bottom dialog by DevDialogStateListener; showAddButton does nothing
     * while it is true.
     */
    private boolean dialogVisible = false;

    /**
     * A single shared instance lets scheduleRefresh cancel a pending post before reposting, so
     * several idle events close together run only one refresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshFragments();
        }
    };

    private MediaRecorderController recorderController;
    private DevCloudBaseActivity activity;
    private int pendingIndex = 0;

    /**
     * Only keeps the activity; views, stack and dispatcher are created later in initialize.
     */
    public FragmentManagement(DevCloudBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Walks the stack from top to bottom over a copy, because removeFragment changes the live
     * list. Pages above the current one are either removed (if marked) or asked to close. Marked
     * pages at or below the current one are removed only when the pager is not scrolling. Example:
     * stack [Home, List, Detail], Detail closed so the pager slid to List; Detail is above primary
     * and marked, so it is removed and the pager count becomes 2.
     */
    private void refreshFragments() {
        List<FragmentInterface> collection = new ArrayList<>(getFragments());
        FragmentInterface fragment;
        boolean abovePrimary = true;
        int i;
        for (i = collection.size() - 1; i >= 0; i--) {
            fragment = collection.get(i);
            // The flag flips before the branch, so the current page itself falls into the second
            // branch below.
            if (fragment == primaryFragment) {
                abovePrimary = false;
            }
            DevCloudLog.debug("FragmentManagement", "jdoe abovePrimary: " + abovePrimary);
            if (abovePrimary) {
                // Acts only on fragments the stack still holds when the loop reaches them.
                if (fragmentStack.containsFragment(fragment)) {
                    if (containsPending(fragment)) {
                        removeFragment(fragment);
                    } else {
                        // An unmarked page above the current one is asked to close itself instead
                        // of being removed directly here.
                        fragment.closePage();
                    }
                }
            } else {
                if (containsPending(fragment)) {
                    // Removal while the pager moves is skipped; the next idle state posts another
                    // refresh, which retries it.
                    if (!viewPager.isScrolling()) {
                        removeFragment(fragment);
                    }
                }
            }
        }
    }

    /**
     * True when the fragment has been marked for closing but not yet removed by removeFragment.
     */
    private boolean containsPending(FragmentInterface fragment) {
        return backgroundFragments.contains(fragment);
    }

    /**
     * Looks up views on the activity, so the activity's content view must already be set. The
     * order matters: fragmentStack is created before initViewPager because the adapter's getCount
     * reads it as soon as it is attached.
     */
    public void initialize() {
        fragmentManager = activity.getSupportFragmentManager();
        contentContainer = (FrameLayout) activity.findViewById(R.id.content_container);
        contentContainer.addOnLayoutChangeListener(this);

        addButton = (Button) activity.findViewById(R.id.devcloud_public_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics event is recorded only when the work item list is the current
                // page; the insertion page opens in every case.
                Class fragmentClazz = getPrimaryFragment().getClass();
                if (WorkItemListFragment.class == fragmentClazz) {
                    StatisticsManager.create(activity).trackEventWithLabel("project_itemlist_create_count");
                }

                DevCloudLog.debug("FragmentManagement", "mAddWorkItemButton onClick");
                // Stores the hint flag as the string "false" before the insertion page is pushed.
                UserInfoStorage.putString("WorkItemInsertionHintChild", "false");
                startFragment(new FragmentRegister(WorkItemInsertionFragment.class));
            }
        });
        // Lets the button be dragged; onTouch returns true on the release after a drag, so the
        // click listener above does not fire for a drag.
        addButton.setOnTouchListener(this);

        fragmentStack = new FragmentStack();
        eventDispatcher = new DevCloudEventDispatcher(activity);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is taken once from the default display and not refreshed later.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Must follow fragmentStack creation, since the adapter reads the stack for its page
        // count.
        initViewPager();

        recorderController = new MediaRecorderController(activity);
        baseDialog = new com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog(activity);
    }

    /**
     * Description : 初始化主切换组件
     */
    private void initViewPager() {
        // The adapter mirrors fragmentStack and is bound to the activity's support
        // FragmentManager.
        pagerAdapter = new FragmentsAdapter(fragmentManager);
        viewPager = new FragmentViewPager(activity, this);
        viewPager.setId(R.id.fragment_container);
        // A very large offscreen limit keeps every page attached; together with the empty
        // destroyItem, pages leave the pager only through removeFragment.
        viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(pagerAdapter);

        try {
            // Swaps ViewPager's private mScroller for a SpeedScroller with a 600 duration. If the
            // field is missing, the error is logged and the default scroller stays. If the
            // assignment is refused, the SpeedScroller exists but is not installed.
            Field mScroll = ViewPager.class.getDeclaredField("mScroller");
            mScroll.setAccessible(true);
            speedScroller = new SpeedScroller(activity);
            mScroll.set(viewPager, speedScroller);
            speedScroller.setDuration(600);
            mScroll.setAccessible(false);
        } catch (NoSuchFieldException e) {
            DevCloudLog.error("FragmentManagement", e.getMessage());
        } catch (IllegalAccessException e) {
            DevCloudLog.error("FragmentManagement", e.getMessage());
        }
        // The pager is added first, so the dialog and loading container added later draw above it
        // in the FrameLayout.
        contentContainer.addView(viewPager);
        // The bottom dialog draws inside contentContainer, and DevDialogStateListener keeps
        // dialogVisible and the add button in step with it.
        dialog = new DevCloudDialog(activity, contentContainer, new DevDialogStateListener());

        loadingContainer = new RelativeLayout(activity);
        // These params are built before the container is added but applied after addView,
        // replacing the defaults addView assigned.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(loadingContainer);
        int statusBarHeight = WindowUtils.getStatusBarHeight(activity);
        int headerHeight = activity.getResources().getDimensionPixelSize(R.dimen.devcloud_header_height);
        // The top margin pushes the overlay below the status bar and header. Example: a 24 px
        // status bar plus a 48 px header gives a 72 px top margin.
        fp.setMargins(0, statusBarHeight + headerHeight, 0, 0);
        loadingContainer.setLayoutParams(fp);
        loadingContainer.setBackgroundColor(
                activity.getResources().getColor(R.color.dialog_background_transparent));
        // The loading view is built with the application context rather than the activity.
        loadingView = new DevCloudLoadingView(DevCloudApp.getInstance());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingView.setLayoutParams(lp);
        loadingContainer.addView(loadingView);
        // Making the overlay clickable makes it take taps, so they do not fall through to the page
        // underneath while loading is shown.
        loadingContainer.setClickable(true);
    }

    /**
     * Shows the generic request error string as a toast through ToastUtils; showNetworkError below
     * uses the same string.
     */
    public void showRequestError() {
        ToastUtils
                .showToast(DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
    }

    public void showNetworkError() {
        ToastUtils
                .showToast(DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
    }

    /**
     * Null-checked because the container exists only between initialize and release.
     */
    public void showLoadingContainer() {
        DevCloudLog.debug("FragmentManagement", "jdoe showLoadingContainer");
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingContainer() {
        DevCloudLog.debug("FragmentManagement", "jdoe hideLoadingContainer");
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * isShown is true only if the container and all of its ancestors are visible and attached;
     * before initialize or after release this returns false.
     */
    public boolean isLoadingShown() {
        DevCloudLog.debug("FragmentManagement", "isLoadingShown");
        return loadingContainer != null ? loadingContainer.isShown() : false;
    }

    /**
     * Clears stored credentials, resets selfLoginStatus to 0 and starts the login screen; the
     * current activity is not finished here and this manager is not released.
     */
    public void logout() {
        if (activity != null) {
            LoginDataShareStorageUtil.clearCredentials();
            PreferencesUtils.putInt(activity, "selfLoginStatus", 0);
            Intent intent = LoginActivity.getStartIntent();
            activity.startActivity(intent);
        }
    }

    public FragmentInterface getPreviousFragment() {
        return previousFragment;
    }

    /**
     * Only the current page receives activity results; other pages in the stack do not see them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (primaryFragment != null) {
            primaryFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the current page to close itself.
     */
    public void onPrimaryUpdate() {
        primaryFragment.closePage();
    }

    /**
     * 获得当前页
     *
     * @return 得到主页，如果没发现就返回空
     */
    public FragmentInterface getPrimaryFragment() {
        return primaryFragment;
    }

    /**
     * Recording length is capped at 60000 ms, and the current time in milliseconds is passed to
     * prepareRecording as a string.
     */
    public void startRecording(MediaRecorderController.OnRecorderListener listener) {
        recorderController.setRecorderListener(listener);
        recorderController.setMaxDuration(60000);
        recorderController.prepareRecording("" + System.currentTimeMillis());
    }

    public boolean isRecording() {
        return recorderController.isPlaying();
    }

    public void stopRecording() {
        recorderController.startRecording();
    }

    public long getRecordDuration() {
        return recorderController.stopRecording();
    }

    public void playRecording(String url, MediaRecorderController.OnMediaCompletionListener listener) {
        recorderController.play(url, listener);
    }

    public void releaseRecorder() {
        recorderController.stopPlaying();
    }

    public String getRecordPath() {
        return recorderController.getOutputPath();
    }

    /**
     * instanceof is false for null, so this returns false before any page is current.
     */
    public boolean isListPage() {
        return getPrimaryFragment() instanceof DevCloudFragment || getPrimaryFragment() instanceof WorkItemListFragment;
    }

    /**
     * Treats a change in the container's bottom edge of more than a third of the screen height, in
     * either direction, as the keyboard appearing or disappearing, and lays out the open dialog
     * again. Example: screenHeight 1920 gives a 640 threshold; bottom going from 1800 to 1000
     * (800) triggers it. Zero bottoms, as in the first layout, are skipped.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        if (bottom != 0 && oldBottom != 0 && bottom - oldBottom > screenHeight / 3) {
            if (dialog.getDialogView() != null) {
                dialog.updateLayout();
            }
        } else if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > screenHeight / 3) {
            if (dialog.getDialogView() != null) {
                dialog.updateLayout();
            }
        }
    }

    /**
     * Opens the bottom list dialog with the four photo actions, sized by the photo item height and
     * titled for attachment upload.
     */
    public void showPhotoDialog() {
        ListItemAdapter adapter = buildPhotoAdapter();
        dialog.show(adapter,
                DevCloudDialog.DialogGravity.GRAVITY_BOTTOM,
                -1,
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_item_height_photo),
                false,
                photoDialogItems.length,
                activity.getResources().getString(R.string.devcloud_upload_attachment));
    }

    /**
     * Null-safe so it can be called after release, which nulls the dialog.
     */
    public boolean isDialogShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss(true);
        }
    }

    /**
     * Builds one list row per photo action, each with its icon, label and the executor's action
     * for that entry, all in category 4.
     */
    private ListItemAdapter buildPhotoAdapter() {
        ListItemAdapter adapter = new ListItemAdapter(activity, new ListItemFactory(), photoDialogItems.length);
        PhotoDialogItemExecutor executor = new PhotoDialogItemExecutor(activity, dialog);
        for (PhotoDialogEnum photoDialogEnum : photoDialogItems) {
            adapter.add(ListItemBuilder.of(photoDialogEnum)
                    .setType(photoDialogEnum.getIconRes())
                    .setLabelRes(photoDialogEnum.getTextRes())
                    .setEnabled(true)
                    .setExecutor(executor.getExecutor(photoDialogEnum))
                    .setCategory(4)
                    .build());
        }
        adapter.setSelectedPosition(activity.getResources().getDimensionPixelSize(R.dimen.dialog_item_height_photo));
        return adapter;
    }

    /**
     * Same bottom dialog as the photo one, but the WebView and the adapter go to the executor, and
     * the tag color dialog height is passed.
     */
    public void showTagColorDialog(WebView webView) {
        ListItemAdapter adapter = buildTagColorAdapter(webView);
        dialog.show(adapter,
                DevCloudDialog.DialogGravity.GRAVITY_BOTTOM,
                -1,
                activity.getResources().getDimensionPixelSize(R.dimen.devcloud_tag_color_dialog_height),
                0,
                false,
                tagColorItems.length,
                activity.getResources().getString(R.string.devcloud_tag_color_dialog_title));
    }

    /**
     * All alert-style dialogs share one baseDialog, so a request made while it is already showing
     * is dropped, not queued.
     */
    public void showAlert(CharSequence text) {
        if (baseDialog != null && !baseDialog.isShowing()) {
            baseDialog.setBodyText(text);
            baseDialog.setMiddleButton(activity.getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.setCancelable(true);
            baseDialog.show();
        }
    }

    /**
     * The dialog is dismissed before the caller's listener runs, and the listener gets the same
     * dialog and button index.
     */
    public void showConfirmDialog(CharSequence text, final DialogInterface.OnClickListener clickListener) {
        if (baseDialog != null && !baseDialog.isShowing()) {
            baseDialog.setBodyText(text);
            baseDialog.setMiddleButton(activity.getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(dialogInterface, which);
                    }
                }
            });
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.setCancelable(true);
            baseDialog.show();
        }
    }

    /**
     * A confirm dialog with the token-expired message; clickListener runs after the dialog is
     * dismissed.
     */
    public void showTokenExpired(DialogInterface.OnClickListener clickListener) {
        showConfirmDialog(DevCloudApp.getInstance().getString(R.string.devcloud_token_out_of_data), clickListener);
    }

    /**
     * A null listener is replaced by DefaultDialogListener, so each button at least dismisses the
     * dialog.
     */
    public void showTwoButtonDialog(CharSequence text, CharSequence btn1, CharSequence btn2,
                                    DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        if (baseDialog != null && !baseDialog.isShowing()) {
            baseDialog.setBodyText(text);

            DialogInterface.OnClickListener clickListener1 = listener1 == null ? new DefaultDialogListener() : listener1;
            DialogInterface.OnClickListener clickListener2 = listener2 == null ? new DefaultDialogListener() : listener2;

            baseDialog.setLeftButton(btn1, clickListener1);
            baseDialog.setRightButton(btn2, clickListener2);
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.setCancelable(true);
            baseDialog.show();
        }
    }

    /**
     * The buttons are mapped as btn1 to the left slot, btn2 to the third slot and btn3 to the
     * right slot, each with its matching listener or a dismiss-only default.
     */
    public void showThreeButtonDialog(CharSequence text, CharSequence btn1, CharSequence btn2, CharSequence btn3,
                                      DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener3) {
        if (baseDialog != null && !baseDialog.isShowing()) {
            baseDialog.setBodyText(text);

            DialogInterface.OnClickListener clickListener1 = listener1 == null ? new DefaultDialogListener() : listener1;
            DialogInterface.OnClickListener clickListener2 = listener2 == null ? new DefaultDialogListener() : listener2;
            DialogInterface.OnClickListener clickListener3 = listener3 == null ? new DefaultDialogListener() : listener3;

            baseDialog.setLeftButton(btn1, clickListener1);
            baseDialog.setRightButton(btn3, clickListener3);
            baseDialog.setThirdButton(btn2, clickListener2);
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.setCancelable(true);
            baseDialog.show();
        }
    }

    /**
     * Same as the two-button dialog, but touching outside it and pressing back cannot cancel it;
     * only its buttons close it.
     */
    public void showNonCancelableDialog(CharSequence text, CharSequence btn1, CharSequence btn2,
                                        DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        if (baseDialog != null && !baseDialog.isShowing()) {
            baseDialog.setBodyText(text);

            DialogInterface.OnClickListener clickListener1 = listener1 == null ? new DefaultDialogListener() : listener1;
            DialogInterface.OnClickListener clickListener2 = listener2 == null ? new DefaultDialogListener() : listener2;

            baseDialog.setLeftButton(btn1, clickListener1);
            baseDialog.setRightButton(btn2, clickListener2);
            baseDialog.setCanceledOnTouchOutside(false);
            baseDialog.setCancelable(false);
            baseDialog.show();
        }
    }

    /**
     * One row per tag color, labelled with the color resource and in category 5; the executor also
     * gets the adapter and the WebView.
     */
    private ListItemAdapter buildTagColorAdapter(WebView webView) {
        ListItemAdapter adapter = new ListItemAdapter(activity, new ListItemFactory(), tagColorItems.length);
        TagColorDialogItemExecutor executor = new TagColorDialogItemExecutor(activity, dialog, webView, adapter);
        for (TagColorDialogEnum tagColorDialogEnum : tagColorItems) {
            adapter.add(ListItemBuilder.of(tagColorDialogEnum)
                    .setLabelRes(tagColorDialogEnum.getColorRes())
                    .setEnabled(true)
                    .setExecutor(executor.getExecutor(tagColorDialogEnum))
                    .setCategory(5)
                    .build());
        }
        adapter.setSelectedPosition(activity.getResources().getDimensionPixelSize(R.dimen.dialog_item_height));
        return adapter;
    }

    /**
     * Drags the add button with the finger, moving it by the raw delta since the previous event.
     * Example: the button's left edge at 100 and a move of +20 gives a new left of 120. Horizontal
     * limits are 0 and screenWidth, and the width is kept when an edge is clamped. Other views
     * pass through unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.devcloud_public_add_button:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();
                        downX = lastTouchX;
                        downY = lastTouchY;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int curTouchX = (int) event.getRawX();
                        int curTouchY = (int) event.getRawY();
                        int dx = curTouchX - lastTouchX;
                        int dy = curTouchY - lastTouchY;
                        lastTouchX = curTouchX;
                        lastTouchY = curTouchY;

                        int distanceX = Math.abs(downX - lastTouchX);
                        int distanceY = Math.abs(downY - lastTouchY);
                        if (distanceX > 15 || distanceY > 15) {
                            moved = true;
                        }

                        int left = v.getLeft() + dx;
                        int right = v.getRight() + dx;
                        int top = v.getTop() + dy;
                        int bottom = v.getBottom() + dy;
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }

                        // On API 23 and later the top cannot go above the status bar and the
                        // bottom stops at screenHeight. On older versions the limits are 0 and
                        // screenHeight minus the status bar. Example: screenHeight 1920 and a 60
                        // px status bar cap the bottom at 1860 on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (top < WindowUtils.getStatusBarHeight(activity)) {
                                top = WindowUtils.getStatusBarHeight(activity);
                                bottom = top + v.getHeight();
                            }
                            if (bottom > screenHeight) {
                                bottom = screenHeight;
                                top = bottom - v.getHeight();
                            }
                        } else {
                            if (top < 0) {
                                top = 0;
                                bottom = top + v.getHeight();
                            }
                            if (bottom > screenHeight - WindowUtils.getStatusBarHeight(activity)) {
                                bottom = screenHeight - WindowUtils.getStatusBarHeight(activity);
                                top = bottom - v.getHeight();
                            }
                        }
                        // layout moves the button at once. The margins are then copied into fresh
                        // LayoutParams so the next layout pass keeps the new position instead of
                        // snapping back; the new params carry no earlier RelativeLayout rules.
                        v.layout(left, top, right, bottom);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(params);
                        v.invalidate();
                        break;
                    // Returning true after a drag keeps the click listener from firing; the
                    // fall-through into default does nothing more.
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            consumed = true;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * Removing first means many idle events close together still run refreshFragments only once,
     * on a later turn of the message loop.
     */
    private void scheduleRefresh() {
        viewPager.removeCallbacks(refreshRunnable);
        viewPager.post(refreshRunnable);
    }

    /**
     * Visibility is set to VISIBLE only when the grow-and-fade-in animation ends; nothing happens
     * while the bottom dialog is open or the button is already shown.
     */
    public void showAddButton() {
        if (addButton != null && !addButton.isShown()) {
            if (!dialogVisible) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(AnimationFactory.createShowScaleAnimation());
                animationSet.addAnimation(AnimationFactory.createShowAlphaAnimation());

                animationSet.setDuration(500);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        DevCloudLog.debug("FragmentManagement", "showPublicAddButton onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        DevCloudLog.debug("FragmentManagement", "showPublicAddButton onAnimationEnd");
                        addButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                addButton.startAnimation(animationSet);
            }
        }
    }

    /**
     * Plays a 500 ms shrink-and-fade-out and sets the button GONE when it ends; unlike
     * showAddButton, it does not check dialogVisible.
     */
    public void hideAddButton() {
        if (addButton != null && addButton.isShown()) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationFactory.createHideScaleAnimation());
            animationSet.addAnimation(AnimationFactory.createHideAlphaAnimation());

            animationSet.setDuration(500);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    DevCloudLog.debug("FragmentManagement", "hidePublicAddButton onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DevCloudLog.debug("FragmentManagement", "hidePublicAddButton onAnimationEnd");
                    addButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            addButton.startAnimation(animationSet);
        }
    }

    /**
     * Chooses the loading overlay's margins by the page's simple class name. The home page is
     * delegated to resizeLoadingContainer. The list page gets status bar plus header plus tab
     * height. Every other page gets status bar plus header. The status bar height counts only on
     * API 23 and later, otherwise 0.
     */
    public void resizeForFragment(BaseFragment fragment) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHeight = WindowUtils.getStatusBarHeight(activity);
        }
        if (TextUtils.equals(fragment.getClass().getSimpleName(), DevCloudFragment.class.getSimpleName())) {
            resizeLoadingContainer();
        } else if (TextUtils.equals(fragment.getClass().getSimpleName(), WorkItemListFragment.class.getSimpleName())) {
            DevCloudLog.debug("FragmentManagement", "jdoe resize 1");
            int height = statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.devcloud_header_height) +
                    activity.getResources().getDimensionPixelSize(R.dimen.devcloud_work_item_header_tab_height);
            WindowUtils.setMargins(loadingContainer, 0, 0, height, 0);
        } else {
            DevCloudLog.debug("FragmentManagement", "jdoe resize 2");
            WindowUtils.setMargins(loadingContainer, 0, 0, statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.devcloud_header_height), 0);
        }
    }

    /**
     * The "resize_loading_page" preference decides whether the tab height is added to the status
     * bar and header height; the footer bar height is passed as the last margin value in both
     * cases.
     */
    private void resizeLoadingContainer() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHeight = WindowUtils.getStatusBarHeight(activity);
        }
        if (PreferencesUtils.getBoolean(activity, "resize_loading_page")) {
            DevCloudLog.debug("FragmentManagement", "jdoe resize true");
            int height = statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.devcloud_header_height) +
                    activity.getResources().getDimensionPixelSize(R.dimen.devcloud_work_item_header_tab_height);
            int footerHeight = activity.getResources().getDimensionPixelSize(R.dimen.devcloud_footer_bar_height);
            WindowUtils.setMargins(loadingContainer, 0, 0, height, footerHeight);
        } else {
            DevCloudLog.debug("FragmentManagement", "jdoe resize false");
            WindowUtils.setMargins(loadingContainer, 0, 0, statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.devcloud_header_height),
                    activity.getResources().getDimensionPixelSize(R.dimen.devcloud_footer_bar_height));
        }
    }

    /**
     * Reapplies the home-page overlay margins through resizeLoadingContainer.
     */
    public void resetLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.getStatusBarHeight(activity);
        }
        resizeLoadingContainer();
    }

    /**
     * 创建并压入新的Fragment，并切换到该页
     */
    public void startFragment(FragmentRegister register) {
        // Creates the fragment from the register's class name and adds it synchronously, so its
        // view exists before the pager asks for it. It then takes its page animation, pushes it
        // onto the stack and slides to the last page. The request is dropped while the pager is
        // scrolling.
        DevCloudLog.debug("FragmentManagement", "jdoe startFragment: " + register.getClassName());
        DevCloudLog.debug("FragmentManagement", "jdoe startFragment getSimpleClassName: " + register.getSimpleName());
        if (viewPager != null) {
            if (viewPager.isScrolling()) {
                return;
            }
        }
        hideLoadingContainer();
        if (fragmentManager != null) {
            FragmentInterface fragment = createFragment(register.getClassName());
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment.getFragment()).commit();
            fragmentManager.executePendingTransactions();
            // Sets the page animation before the pager moves, so getPageAnimation and
            // isPagingEnabled reflect the new fragment during the transition.
            applyPageState(fragment);
            fragmentStack.addFragment(fragment);

            selectFragmentPage(fragment);
        }
    }

    /**
     * Ignores its argument and selects the last page index, count minus one. Example: after a push
     * making three fragments, page 2 is selected. The notify must come first so the pager knows
     * the new count.
     */
    private void selectFragmentPage(FragmentInterface fragment) {
        pagerAdapter.notifyDataSetChanged();
        int index = pagerAdapter.getCount() - 1;
        viewPager.setCurrentItem(index, true);
    }

    /**
     * 按照Class从栈中移除相关Fragment
     */
    public void navigateToTab(Class<? extends FragmentInterface> clazz, int index) {
        // Expects the bottom fragment's view to be a DevCloudHome; an empty stack or another view
        // type throws. The tab at the given index is selected.
        FragmentInterface primaryFragment = new ArrayList<>(getFragments()).get(0);
        DevCloudHome deHome = (DevCloudHome) primaryFragment.getView();
        deHome.setTabSelection(index);
        // The clazz argument does not pick which pages go; popIntermediateFragments dismisses
        // every page between the bottom and the top one.
        popIntermediateFragments(clazz);
    }

    /**
     * Dismisses every page above the first stack entry of clazz; nothing happens when clazz is not
     * in the stack.
     */
    public void navigateTo(Class<? extends FragmentInterface> clazz) {
        popUntil(clazz);
    }

    /**
     * Dismisses pages from index size−2 down to 1, keeping the bottom page and the topmost one;
     * clazz only feeds the logged index. Example: [Home, A, B, C] dismisses B then A. With fewer
     * than three pages the loop does not run.
     */
    public void popIntermediateFragments(Class<? extends FragmentInterface> clazz) {
        int target = indexOfFragment(clazz);
        DevCloudLog.debug("FragmentManagement", "index:" + target);
        List<FragmentInterface> collection = new ArrayList<>(getFragments());
        FragmentInterface fragment;
        int i;
        for (i = collection.size() - 2; i >= 1; i--) {
            fragment = collection.get(i);
            DevCloudLog.debug("FragmentManagement", "fragment:" + fragment);
            fragment.dismissPage();
        }
    }

    /**
     * 按照Class从栈中移除相关Fragment
     */
    public void popUntil(Class<? extends FragmentInterface> clazz) {
        // Dismisses every page above the one found for clazz, top first. Example: [Home, List,
        // Detail, Edit] with clazz List gives index 1, so Edit then Detail are dismissed. If the
        // current page is not the home page and a previous page is known, the current page is then
        // closed as well.
        int index = indexOfFragment(clazz);
        DevCloudLog.debug("FragmentManagement", "index:" + index);
        if (index == -1) {
            DevCloudLog.warn("FragmentManagement", "clazz：" + clazz.getName() + " not found");
            return;
        }

        List<FragmentInterface> collection = new ArrayList<>(getFragments());

        FragmentInterface fragment;
        int i;
        for (i = collection.size() - 1; i > index; i--) {
            fragment = collection.get(i);
            DevCloudLog.debug("FragmentManagement", "fragment:" + fragment);
            fragment.dismissPage();
        }

        if (!(primaryFragment instanceof DevCloudFragment)) {
            if (previousFragment != null) {
                closeFragment(primaryFragment);
            }
        }
    }

    /**
     * 按照Class从栈中移除相关Fragment
     */
    public void popFragmentsByName(Class<? extends FragmentInterface> clazz) {
        // Matches by simple class name, so same-named classes in different packages also match.
        // The topmost page is never checked, while the bottom page at index 0 is.
        DevCloudLog.debug("FragmentManagement", "target fragment name:" + clazz.getSimpleName());
        List<FragmentInterface> collection = new ArrayList<>(getFragments());
        FragmentInterface fragment;
        int i;
        for (i = collection.size() - 2; i >= 0; i--) {
            fragment = collection.get(i);
            DevCloudLog.debug("FragmentManagement", "fragment name:" + fragment.getClass().getSimpleName());
            if (TextUtils.equals(fragment.getClass().getSimpleName(), clazz.getSimpleName())) {
                fragment.dismissPage();
            }
        }
    }

    /**
     * 关闭Fragment
     *
     * @param fragment 需要关闭的fragment
     */
    public void closeFragment(FragmentInterface fragment) {
        // Silently ignored while the pager scrolls, and throws if the fragment is not in the
        // stack. Closing the bottom page finishes the activity. Closing the current page slides
        // the pager back one page. In every other case the fragment is only marked, and the
        // removal happens in refreshFragments once the pager is idle.
        if (viewPager.isScrolling()) {
            return;
        }
        if (!fragmentStack.containsFragment(fragment)) {
            throw new IllegalStateException("no such fragment: " + fragment);
        }
        hideLoadingContainer();
        if (!containsPending(fragment)) {
            backgroundFragments.add(fragment);
        }
        int index = getFragmentIndex(fragment);
        DevCloudLog.debug("FragmentManagement", "jdoe index: " + index);
        if (index == 0) {
            activity.finish();
        } else {
            if (fragment == primaryFragment) {
                viewPager.setCurrentItem(index - 1, true);
            }
        }
    }

    /**
     * Compares simple class names, and returns false when no page is current.
     */
    public boolean isPrimaryFragment(String simpleName) {
        DevCloudLog.debug("FragmentManagement", "isPrimaryFragment:" + simpleName);
        boolean result = false;
        if (primaryFragment != null) {
            DevCloudLog.debug("FragmentManagement", "isPrimaryFragment:" + primaryFragment.getClass().getSimpleName());
            result = TextUtils.equals(primaryFragment.getClass().getSimpleName(), simpleName);
        }
        return result;
    }

    public boolean isPrimary(FragmentInterface fragment) {
        return primaryFragment == fragment;
    }

    /**
     * 关闭指定的非当前页Fragment
     *
     * @param fragment 需要关闭的fragment
     */
    public void dismissFragment(FragmentInterface fragment) {
        // Works only on pages that are not current. While the pager scrolls, the fragment is only
        // marked for the next refresh, without the stack check. Otherwise the stack check applies,
        // and the fragment is removed at once unless it is the bottom page, in which case the
        // activity finishes.
        if (fragment == primaryFragment) {
            return;
        }
        hideLoadingContainer();
        if (viewPager.isScrolling()) {
            if (!containsPending(fragment)) {
                backgroundFragments.add(fragment);
            }
            DevCloudLog.debug("FragmentManagement", "jdoe isScrolling return ");
            return;
        }
        if (!fragmentStack.containsFragment(fragment)) {
            throw new IllegalStateException("no such fragment: " + fragment);
        }
        if (!containsPending(fragment)) {
            backgroundFragments.add(fragment);
        }
        int index = getFragmentIndex(fragment);
        DevCloudLog.debug("FragmentManagement", "jdoe index: " + index);
        if (index == 0) {
            activity.finish();
        } else {
            removeFragment(fragment);
        }
    }

    private void removeFragment(FragmentInterface fragment) {
        // commitAllowingStateLoss lets the removal go through even after the activity's state is
        // saved. executePendingTransactions applies it immediately, before the stack and adapter
        // are updated.
        fragmentManager.beginTransaction().remove(fragment.getFragment()).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        // The page animation is taken from the fragment being removed, so the pager uses that
        // fragment's settings while it leaves.
        applyPageState(fragment);

        fragmentStack.removeFragment(fragment);
        backgroundFragments.remove(fragment);
        // The fragment must be gone from the stack before this, so getItemPosition reports
        // POSITION_NONE and the pager drops its page.
        notifyPagerChanged(fragment);
    }

    /**
     * Makes the pager re-query getCount and getItemPosition from the stack.
     */
    private void notifyPagerChanged(FragmentInterface fragment) {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The class is created with an empty Bundle. Any failure, including a cast error when the
     * class is not a FragmentInterface, is rethrown as a RuntimeException naming the class.
     */
    private FragmentInterface createFragment(String className) {
        FragmentInterface fragment;
        try {
            fragment = (FragmentInterface) Fragment.instantiate(activity, className, new Bundle());
        } catch (Exception e) {
            throw new RuntimeException("No fragment found : { className=" + className + " }");
        }
        return fragment;
    }

    /**
     * 分发按键事件
     *
     * @param event 按键的信息
     * @return 始终返回false
     */
    public boolean onKeyEvent(KeyEvent event) {
        // The dispatcher's child is the current page, set in setPrimaryItem, so key events reach
        // only that page.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * 分发触屏事件
     *
     * @param event 触屏事件
     * @return 始终返回false
     */
    public boolean onMotionEvent(MotionEvent event) {
        // Touch events also go through the same dispatcher to the current page; returning false
        // leaves normal activity handling in place.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean isScrollable() {
        return scrolling;
    }

    public void setPageAnimation(PageAnimation pageAnimation) {
        this.pageAnimation = pageAnimation;
    }

    @Override
    public PageAnimation getPageAnimation() {
        return pageAnimation;
    }

    @Override
    public boolean isPagingEnabled() {
        // Paging is tied to whether the last added or removed fragment supplied a page animation.
        return pageAnimation != null;
    }

    private void applyPageState(FragmentInterface fragment) {
        // A null fragment clears the animation and so turns paging off.
        setPageAnimation(fragment != null ? fragment.getPageAnimation() : null);
    }

    /**
     * 获得Fragemnt的索引值
     */
    public int getFragmentIndex(FragmentInterface fragment) {
        // A fragment missing from the stack is reported as -1, which getItemPosition turns into
        // POSITION_NONE.
        return fragmentStack.indexOfFragment(fragment);
    }

    private int indexOfFragment(Class<? extends FragmentInterface> clazz) {
        return fragmentStack.indexOfClass(clazz);
    }

    /**
     * 获得当前索引的Fragemnt
     *
     * @param index 索引值
     */
    public FragmentInterface getFragment(int index) {
        // An index outside the stack throws from List.get.
        return fragmentStack.getFragments().get(index);
    }

    public List<FragmentInterface> getFragments() {
        // Returns the stack's list itself; methods here that remove while iterating work on a copy
        // first.
        return fragmentStack.getFragments();
    }

    /**
     * Matches on simple class name and stops at the first hit; an empty stack gives false.
     */
    public Boolean hasFragment(String fragmentName) {
        List<FragmentInterface> interfaces = this.getFragments();
        Boolean result = false;
        for (int i = 0; i < interfaces.size(); i++) {
            FragmentInterface fragmentInterface = interfaces.get(i);
            String simpleName = fragmentInterface.getClass().getSimpleName();
            if (simpleName.equals(fragmentName)) {
                result = true;
                DevCloudLog.debug("FragmentManagement", "hasFragment true");
                break;
            }
        }
        return result;
    }

    public void showToast(CharSequence text) {
        // Cancelling the previous toast first makes a new message replace the old one instead of
        // queueing after it.
        cancelToast();
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public int getFragmentCount() {
        return fragmentStack.size();
    }

    /**
     * Drops every view, stack and dialog reference and resets the VersionUtil singleton. Methods
     * without null checks, such as closeFragment or startFragment's selection step, must not be
     * called afterwards.
     */
    public void release() {
        activity = null;
        fragmentManager = null;
        contentContainer = null;
        dialog = null;
        pagerAdapter = null;
        viewPager = null;
        fragmentStack = null;
        eventDispatcher = null;
        backgroundFragments = null;
        pageAnimation = null;
        speedScroller = null;
        primaryFragment = null;
        if (loadingContainer != null) {
            loadingContainer.removeAllViews();
            loadingContainer = null;
        }
        loadingView = null;
        toast = null;
        baseDialog = null;
        VersionUtil.getInstance().reset();
    }

    /**
     * 维护Fragment列表的适配器
     */
    private class FragmentsAdapter extends FragmentPagerAdapter {

        /**
         * Pages mirror fragmentStack. instantiateItem hands back the fragment startFragment
         * already added, and destroyItem does nothing, so the adapter itself never adds or removes
         * fragments.
         */
        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getFragments().size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments no longer in the stack get POSITION_NONE so the pager drops their page;
            // the others report their current index, so pages shifted by a removal move to the
            // right slot.
            FragmentInterface fragment = (FragmentInterface) object;
            int index = getFragmentIndex(fragment);
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public Fragment getItem(int position) {
            // The instantiateItem override below does not call super, so the base class does not
            // reach this through page creation.
            return (Fragment) fragmentStack.getFragments().get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing fragment at that stack position without starting a transaction,
            // because startFragment has already added it to the fragment container.
            return getFragments().get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // super runs FragmentPagerAdapter's handling of the current item first; then the
            // previous and current page are recorded and the event dispatcher is pointed at the
            // new current page.
            super.setPrimaryItem(container, position, object);
            previousFragment = primaryFragment;
            primaryFragment = (FragmentInterface) object;
            if (eventDispatcher != null) {
                eventDispatcher.setChildDispatcher((FragmentInterface) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to a fragment when it is exactly that fragment's root view.
            return ((FragmentInterface) object).getView() == view;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The idle state is where deferred closes finish: the scheduled refreshFragments
            // removes the fragments marked while the pager was moving.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scheduleRefresh();
            }
        }
    }

    private class DefaultDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used when a caller passes no listener; the button simply dismisses the dialog.
            dialog.dismiss();
        }
    }

    /**
     * Keeps the add button and dialog background in step with the bottom dialog. Showing the
     * dialog shades the container, hides the soft keyboard and hides the add button. Dismissing it
     * clears the shade and may bring the button back.
     */
    private class DevDialogStateListener implements DevCloudDialog.DialogStateListener {

        @Override
        public void onShow() {
            dialogVisible = true;
            if (dialog.getContainer() != null) {
                dialog.getContainer().setBackgroundColor(
                        activity.getResources().getColor(R.color.dialog_background_shadow));
            }
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                        .getWindowToken(), 0);
            }
            hideAddButton();
        }

        @Override
        public void onDismiss(boolean isClosed) {
            // The flag is cleared first so the showAddButton call below is not blocked by it.
            dialogVisible = false;
            dialog.getContainer().setBackgroundColor(
                    activity.getResources().getColor(R.color.dialog_background_transparent));
            // The add button returns only when the dialog was closed and the current page is none
            // of the insertion, home, feedback or detail pages.
            if (!(getPrimaryFragment() instanceof com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionFragment ||
                    getPrimaryFragment() instanceof DevCloudFragment ||
                    getPrimaryFragment() instanceof WorkItemInsertionFragment ||
                    getPrimaryFragment() instanceof DevCloudFeedBackFragment) &&
                    !(getPrimaryFragment() instanceof WorkItemDetailFragment)) {
                if (isClosed) {
                    DevCloudLog.debug("FragmentManagement", "onClose showPublicAddButton");
                    showAddButton();
                }
            }
        }
    }
}
