/*
 * Builds and submits a new work item (a defect) from media captured earlier: a voice-recognized
 * title, an image, a voice recording and a video, all read from UserInfoStorage. Project, type,
 * assignee and finish time are chosen on other screens, stored there as JSON strings, and read
 * back each time this page becomes visible. Tapping the complete button or drawing a check-mark
 * gesture validates the fields, builds a CreateWorkItemHttpRequestCallback and sends a severity
 * request. When uploadAttachments is called, it shows a success popup that switches to the work
 * item list after two seconds. A global layout listener infers whether the soft keyboard is open
 * and scrolls the form, and onDestroy clears the shared storage keys.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.CallbackImpl.CreateWorkItemHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.HttpUploadManager;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.GuidePage.GuidePage;
import com.huawei.devcloudmobile.GuidePage.GuidePageManager;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.BarUtils;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.callback.CallbackManager;
import com.huawei.devcloudmobile.Util.callback.IGlobalCallback;
import com.huawei.devcloudmobile.View.BasePopupWindow;
import com.huawei.devcloudmobile.View.DevCloudWorkItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.widget.pickerview.DatePickerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

// 缺陷插入界面布局
public class CreateWorkItemFragment extends BaseFragment implements GestureOverlayView.OnGesturePerformedListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLayoutChangeListener, TextView.OnEditorActionListener, PropertySelectionDialog.OnItemChooseListener {

    private EditText titleEditText;
    private EditText contentEditText;
    private TextView titleView;
    private TextView contentView;
    private ImageView backgroundImage;
    private ImageView videoThumbnail;
    private DevCloudWorkItem workItemView;
    /**
     * The whole title must match, so it must be one or more characters, each a letter, a digit, a
     * CJK character in the given range, whitespace or one of the listed punctuation marks.
     */
    private String titleRegex = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().'\"\\[\\]<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$";
    /**
     * Uses the same character set as the title, but submitWorkItem applies it only when the
     * description is not empty.
     */
    private String descriptionRegex = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().'\"\\[\\]<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$";
    private int statusBarHeight;
    private GestureOverlayView gestureOverlay;
    /**
     * Hold the x and y coordinates of the first stroke of the latest gesture. isCheckGesture fills
     * them and resetGesturePoints empties them after each gesture, so points never carry over
     * between gestures.
     */
    private LinkedList<Float> xPoints = new LinkedList<>();
    private LinkedList<Float> yPoints = new LinkedList<>();
    private WindowManager windowManager;
    private ViewGroup rootContainer;
    /**
     * Set only by globalLayoutListener. While it is true, submit and back only hide the keyboard.
     */
    private boolean keyboardShown;
    /**
     * screenHeight actually holds the navigation bar height and serves as the keyboard threshold.
     * keyboardHeight is measured once and then reused for both the upward and the downward scroll.
     */
    private int screenHeight, keyboardHeight, rootViewHeight;
    private int titleEditHeight, contentEditHeight;
    private LinearLayout scrollLayout;
    private DatePickerView finishTimePicker;
    private String logTag = CreateWorkItemFragment.class.getSimpleName();
    /**
     * initialTitle keeps the voice-recognized title so handleBack can tell whether the user
     * changed it.
     */
    private String initialTitle, voiceFilePath, videoPath;
    private CreateWorkItemHttpRequestCallback createCallback;
    private HttpUploadListerner uploadListener;
    private List<String> attachmentPaths = new ArrayList<>();
    private CardView cardView;
    private Bitmap imageBitmap;//缺陷插入图片
    /**
     * Working copies of the title and description, kept in sync by the focus and text listeners
     * and read on submit and on back.
     */
    private String titleText = "", descriptionText = "";
    private Context context;
    private BasePopupWindow popupWindow;
    private Timer timer;
    private String finishTime;
    /**
     * Snapshot of the stored selections taken in saveInitialState and compared in handleBack to
     * detect unsaved changes.
     */
    private String savedProject, savedType, savedUser, savedFinishTime;
    private boolean fullScreenMode;
    /**
     * The submit button is enabled only while both titleFilled and projectSelected are true.
     */
    private boolean titleFilled;
    private boolean projectSelected;
    private long finishTimeMillis;
    private long startTimeMillis;
    /**
     * Keys are voice file paths. Only one of them becomes voiceFilePath.
     */
    Map<String, Integer> voiceFiles;
    /**
     * Set when a request starts and cleared only by resetSubmitting. While it is set, repeated
     * submits and back navigation are ignored.
     */
    private boolean submitting = false;
    private String guidePageKey = "CreateWorkItem";
    /**
     * Size limit for the voice attachment: 4 MB in the apigw environment, 10 MB otherwise. The
     * value also selects which size toast is shown.
     */
    private int maxAttachmentSizeMb = Constants.isApigwEnv() ? 4 : 10;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is a DevCloudWorkItem, which owns the detailed view logic this fragment
        // drives.
        workItemView = (DevCloudWorkItem) View.inflate(getContext(), R.layout.fragment_work_item_insertion, null);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The activity's content container is used to measure the visible window frame when
        // detecting the keyboard.
        rootContainer = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        return workItemView;
    }

    /**
     * Runs when the page is shown again after an edit or picker screen, and relies on the views
     * bound in onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The edit fragments return their text through these keys, and onDestroyView clears
            // them.
            titleText = UserInfoStorage.getString("TitleContentStr", "");
            descriptionText = UserInfoStorage.getString("DescriptionContentStr", "");

            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
                workItemView.setTitleBgColor(R.color.dialog_background_transparent);
            }
            // The description is copied back only if the edit page set DescriptionClickFinish to
            // true. Opening that page resets the flag to false.
            if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                contentView.setText(descriptionText);
            }

            if (TextUtils.isEmpty(titleView.getText().toString())) {
                titleFilled = false;
                setSubmitClickable("false");
            } else {
                titleFilled = true;
                setSubmitClickable("true");
            }

            // Submit stays disabled without a stored project. For example, a title of "x" with an
            // empty project leaves the button off, while a title plus a project turns it on.
            if (TextUtils.isEmpty(UserInfoStorage.getString("project", ""))) {
                projectSelected = false;//选项目回来重新设置背景颜色
                workItemView.setProjectBgColor(R.color.color_E4F8F3);
                if (!titleFilled || !projectSelected) {
                    setSubmitClickable("false");
                }
            } else {
                projectSelected = true;
                workItemView.setProjectBgColor(R.color.white);
                if (projectSelected && titleFilled) {
                    setSubmitClickable("true");
                }
            }

            // 更新项目类型
            workItemView.loadWorkItemInfo();
        } else {
            // Stops the voice recording when the page is hidden, so audio does not keep playing
            // behind other screens.
            workItemView.stopVoicePlayback();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 修正键盘遮挡
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        workItemView.setClickListener(this);
        workItemView.setFocusListener(this);
        context = getActivity();
        // Uses the navigation bar height as the baseline: any obscured height above it is treated
        // as the soft keyboard.
        screenHeight = BarUtils.getNavigationBarHeight(getActivity());
        statusBarHeight = BarUtils.getStatusBarHeight(getActivity());
        cardView = workItemView.findViewById(R.id.cardview);
        titleEditText = workItemView.findViewById(R.id.et_workitem_name);
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setMaxLines(Integer.MAX_VALUE);// 标题可换行显示
        contentEditText = workItemView.findViewById(R.id.et_workitem_content);
        titleView = workItemView.findViewById(R.id.tv_workitem_name);
        contentView = workItemView.findViewById(R.id.tv_workitem_content);
        backgroundImage = workItemView.findViewById(R.id.iv_background);
        videoThumbnail = workItemView.findViewById(R.id.iv_video);
        gestureOverlay = workItemView.findViewById(R.id.gestureovrlayview);
        gestureOverlay.setGestureColor(getResources().getColor(R.color.devcloud_green_color));
        gestureOverlay.setUncertainGestureColor(getResources().getColor(R.color.devcloud_green_color));
        gestureOverlay.setGestureStrokeWidth(60.0f);
        gestureOverlay.addOnGesturePerformedListener(this);
        titleEditText.addTextChangedListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                descriptionText = s.toString();
            }
        });
        titleEditText.setOnEditorActionListener(this);
        scrollLayout = workItemView.findViewById(R.id.ll_upwhole);
        contentEditHeight = workItemView.getWorkItemContentEdiTextHeight();
        titleEditHeight = workItemView.getWorkItemTitleEdiTextHeight();
        // Registered here and removed in onDestroy, so it does not outlive the page.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        rootViewHeight = rootContainer.getRootView().getHeight();
        // Sizes the card to the full root height before the first layout change arrives.
        resizeCardView(rootViewHeight);
        workItemView.findViewById(R.id.devcloud_workitem_container).addOnLayoutChangeListener(this);
        // The title starts as the voice recognition result, and an empty result is highlighted in
        // the colour for a missing field.
        titleText = UserInfoStorage.getString("voiceRecognizeResult", "");
        initialTitle = titleText;
        // 名称为空时设置背景颜色
        if (TextUtils.isEmpty(initialTitle)) {
            workItemView.setTitleBgColor(R.color.color_E4F8F3);
        }
        imageBitmap = (Bitmap) UserInfoStorage.getObject("imageBitmap");
        voiceFiles = UserInfoStorage.getMap("voiceFiles");

        videoPath = UserInfoStorage.getString("videoFiles", "");
        titleEditText.setText(titleText);
        titleView.setText(titleText);

        // Each pass overwrites voiceFilePath, so it ends as the last key in iteration order. With
        // a single recording, that is its path.
        if (voiceFiles != null && !voiceFiles.isEmpty()) {
            for (Map.Entry<String, Integer> voiceFileName : voiceFiles.entrySet()) {
                voiceFilePath = voiceFileName.getKey();
            }
        }

        //Set Background Image
        if (imageBitmap != null) {
            backgroundImage.setImageBitmap(imageBitmap);
        } else {
            // FIT_XY is set only when there is no captured image.
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        if (!TextUtils.isEmpty(videoPath)) {
            Bitmap bitmap = getVideoThumbnail(videoPath);
            videoThumbnail.setImageBitmap(bitmap);
        }
        // Must run after the stored selections exist, because handleBack measures changes against
        // this snapshot.
        saveInitialState();
        showGuidePage();
    }

    /**
     * Returns a frame of the video, or null if the source cannot be read. The retriever is
     * released in finally whether reading succeeds or not.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            DevCloudLog.error(logTag, e.getMessage());
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                DevCloudLog.error(logTag, e.getMessage());
            }
        }
        return bitmap;
    }

    /**
     * The guide overlay is shown only while GuidePageManager reports it as pending for this page
     * key. onKeyDown also uses that state to swallow back presses.
     */
    private void showGuidePage() {
        if (!GuidePageManager.shouldShow(getActivity(), guidePageKey)) {
            return;
        }

        new GuidePage.Builder(getActivity()).setLayoutId(R.layout.guide_create_workitem).setClickViewId(R.id.tv_create_workitem_cancel).setBackgroundRes(R.mipmap.guide_create_workitem).setPageTag(guidePageKey).build().show();
    }

    private void saveInitialState() {
        // save initial project,type,user and finish time
        savedProject = UserInfoStorage.getString("project", "");
        savedType = UserInfoStorage.getString("type", "");
        savedUser = UserInfoStorage.getString("currentUser", "");
        savedFinishTime = UserInfoStorage.getString("finishtime", "");
        finishTime = savedFinishTime;
    }

    /**
     * Shows the success popup and hides the loading indicator before the uploads finish. Each
     * upload result then reaches HttpUploadListerner, keyed by callbackKey.
     */
    public void uploadAttachments(List<String> uploadList, String actionString, String callbackKey) {
        showSuccessPopup();
        ViewController.getInstance().hideLoading();
        uploadListener = new HttpUploadListerner();
        HttpUploadManager.getInstance().addListener(uploadListener);
        HttpUploadManager.getInstance().startUpload(uploadList, actionString, callbackKey, getActivity());
    }

    /**
     * Stores the chosen type as JSON under "type" and reloads the view so the label updates.
     * submitWorkItem later reads its "id".
     */
    @Override
    public void OnChoose(String code, DialogItemViewModel item) {
        DevCloudLog.debug(code);
        String proposal = new Gson().toJson(item);
        UserInfoStorage.putString("type", proposal);
        workItemView.loadWorkItemInfo();
    }

    protected void setSubmitClickable(String text) {
        workItemView.setSubmitButtonClickable(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createworkitem_header_back:
                // Back is ignored while a submission is in flight.
                if (!submitting) {
                    handleBack();
                }
                break;
            case R.id.createworkitem_header_complete:
                submitWorkItem();
                break;
            case R.id.iv_video_play:
                playVideo();
                break;
            case R.id.iv_record_play:
                workItemView.startVoicePlayback();
                break;
            case R.id.iv_record_pause:
                workItemView.stopVoicePlayback();
                break;
            case R.id.iv_enlarge_image:
                fullScreenMode = true;
                workItemView.enterFullScreen(getActivity(), imageBitmap);
                break;
            case R.id.tv_workitem_name:
                UserInfoStorage.putString("initialTitleContent", titleView.getText().toString());
                UserInfoStorage.putString("DesComeFromPage", "");
                // The current title is passed in through initialTitleContent. The edited text
                // comes back through TitleContentStr, which setUserVisibleHint reads.
                pushFragment(TitleEditFragment.class);
                break;
            case R.id.tv_workitem_content:
                UserInfoStorage.putString("initialDescriptionContent", contentView.getText().toString());
                UserInfoStorage.putString("DescriptionClickFinish", "false");
                UserInfoStorage.putString("DesComeFromPage", "");
                pushFragment(DescriptionEditFragment.class);
                break;
            case R.id.ll_project:
                WindowUtils.hideSoftInput(getActivity());
                UserInfoStorage.putString("hasSearchInput", "true");
                // 列表页面入口，添加：项目页面
                UserInfoStorage.putString("entry_page", "project");
                pushFragment(CreateWorkItemListFragment.class);
                break;
            case R.id.ll_type:
                // The type picker needs a numeric id already stored under "type". When that id is
                // empty, the toast asks for a project first, and a non-numeric id would make
                // Integer.parseInt throw.
                String projectTypeId = workItemView.getJsonString(UserInfoStorage.getString("type", ""), "id");
                if (TextUtils.isEmpty(projectTypeId)) {
                    ToastUtils.showToast(getString(R.string.please_select_the_project_first));
                    break;
                }
                String projectType = workItemView.getJsonString(UserInfoStorage.getString("project", ""), "type");
                PropertySelectionDialog typeQpselectionDialog = new PropertySelectionDialog(context, R.style.PropertySelectionDialog);
                PropertySelectionDialog.setTypeListForCreate(projectType, Integer.parseInt(projectTypeId));
                typeQpselectionDialog.setOnItemChooseListener(this);
                typeQpselectionDialog.show();
                typeQpselectionDialog.setData("选择类型", "type", Integer.parseInt(projectTypeId));
                break;
            case R.id.ll_finish_time:
                WindowUtils.hideSoftInput(getActivity());
                // Opens a new picker only when none is showing, so repeated taps do not stack
                // dialogs.
                if (finishTimePicker == null || !finishTimePicker.isShowing()) {
                    showDatePicker();
                }
                break;
            case R.id.ll_person_liable:
                WindowUtils.hideSoftInput(getActivity());
                UserInfoStorage.putString("hasSearchInput", "true");
                // 列表页面入口，添加：负责人页面
                UserInfoStorage.putString("entry_page", "personliable");
                pushFragment(CreateWorkItemListFragment.class);
                break;
            case R.id.rl_fullscreen:
                fullScreenMode = false;
                workItemView.exitFullScreen(getActivity());
                break;
            case R.id.iv_narrow:
                fullScreenMode = false;
                workItemView.exitFullScreen(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the video in an external app, or shows a toast if the file has been deleted since
     * capture.
     */
    public void playVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                LaunchAppUtils.getInstance();
                LaunchAppUtils.openFile(getActivity(), file);
            } else {
                ToastUtils.showToast(getActivity().getString(R.string.file_does_not_exist)); // 文件已被删除
            }
        }
    }

    /**
     * Limits the picker to dates from 1970-1-2 to 2037-12-31, starting at today. If parsing fails,
     * the affected bounds stay at the current time.
     */
    private void showDatePicker() {
        Calendar startDate, endDate, selectedDate;
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        selectedDate = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        try {
            startDate.setTime(sdf.parse("1970-1-2"));
            endDate.setTime(sdf.parse("2037-12-31"));
            selectedDate.setTime(new Date());
        } catch (ParseException e) {
            DevCloudLog.error(logTag, e.getMessage());
        }

        finishTimePicker = new DatePickerView.Builder(getActivity(), new DatePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View target) {
                // The chosen date goes into finishTime and the view. handleBack compares that
                // field with the snapshot.
                finishTime = Utils.formatDate(date);
                workItemView.setFinishTime(finishTime);
            }
        }).isCyclic(true)
                .setSubmitColor(Color.parseColor("#6e6e6e"))
                .setCancelColor(Color.parseColor("#6e6e6e"))
                .setGravity(Gravity.RIGHT, Gravity.CENTER, Gravity.LEFT)
                .setRangDate(startDate, endDate)
                .setDate(selectedDate)
                .build();
        finishTimePicker.show();
    }

    /**
     * Disables the gesture overlay while the keyboard is up, so strokes made while typing are not
     * read as a check-mark gesture.
     */
    private void scrollUpForKeyboard(int scrollAmount) {
        scrollLayout.scrollBy(0, scrollAmount);
        gestureOverlay.setEnabled(false);
    }

    /**
     * Restores the collapsed content height and re-enables gestures. Scrolling back by the same
     * keyboardHeight returns the layout to its original offset.
     */
    private void scrollDownForKeyboard(int scrollAmount) {
        workItemView.setContentHeight(contentEditHeight);
        scrollLayout.scrollBy(0, -scrollAmount);
        gestureOverlay.setEnabled(true);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootContainer.getWindowVisibleDisplayFrame(rect);
            int visibleBottom = rect.bottom;
            int visibleTop = rect.top;
            // 被遮挡的高度，超过阈值时认为软键盘弹出
            int screenHeightCurrent = rootContainer.getRootView().getHeight() - (visibleBottom - visibleTop) - statusBarHeight;
            if (keyboardHeight == 0 && screenHeightCurrent > screenHeight) {
                keyboardHeight = screenHeightCurrent - screenHeight;
            }
            // Scrolls only on a change of state, so repeated layout passes with the keyboard still
            // open do not scroll again.
            if (keyboardShown) {
                if (screenHeightCurrent <= screenHeight) {
                    keyboardShown = false;
                    scrollDownForKeyboard(keyboardHeight);
                }
            } else {
                if (screenHeightCurrent > screenHeight) {
                    keyboardShown = true;
                    scrollUpForKeyboard(keyboardHeight);
                }
            }
        }
    };

    private void resizeCardView(int rootViewHeight) {
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        if (layoutParams.height == (int) (rootViewHeight * 0.7)) {
            return; // already this size: setting it again would ask for another layout, without end
        }
        // For example, a height of 2000 gives a card 1400 high and (int)(2000 × 0.47 / 1.145) =
        // 820 wide.
        layoutParams.height = (int) (rootViewHeight * 0.7);
        layoutParams.width = (int) (rootViewHeight * 0.47 / 1.145);
        cardView.setLayoutParams(layoutParams);
    }

    /**
     * Index and value of the largest y in the stroke, which is the lowest screen point because
     * screen y grows downward.
     */
    private int maxStrokeIndex;

    private float maxStrokeY;

    /**
     * Points are reset after every gesture, whether or not it was accepted as a check mark.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        if (isCheckGesture(gesture)) {
            submitWorkItem();
        }
        resetGesturePoints();
    }

    // 判断手势是否为对勾：x 递增，y 先增后减，且终点高于起点
    private Boolean isCheckGesture(Gesture gesture) {
        Boolean ret = false;
        maxStrokeY = 0;
        maxStrokeIndex = 0;

        // Only the first stroke is examined, and its points array interleaves x and y values.
        float[] strokes = gesture.getStrokes().get(0).points;
        for (int i = 0; i < strokes.length; i++) {
            if (i % 2 == 0) {
                xPoints.add(strokes[i]);
            } else {
                yPoints.add(strokes[i]);
            }
        }

        // The last y point is excluded from the search, so the bottom of the stroke can never be
        // the final point.
        for (int i = 0; i < yPoints.size() - 1; i++) {
            if (maxStrokeY < yPoints.get(i)) {
                maxStrokeY = yPoints.get(i);
                maxStrokeIndex = i;
            }
        }

        // x must strictly increase along the whole stroke, so any backtrack or vertical segment
        // rejects the gesture.
        for (int i = 0; i < xPoints.size() - 1; i++) {
            if (!(xPoints.get(i) < xPoints.get(i + 1))) {
                return ret;
            }
        }

        // Before the lowest point, y must strictly increase; from there on, it must strictly
        // decrease.
        for (int i = 0; i < yPoints.size() - 1; i++) {
            if (i < maxStrokeIndex) {
                if (!(yPoints.get(i) < yPoints.get(i + 1))) {
                    return ret;
                }
            } else {
                if (!(yPoints.get(i) > yPoints.get(i + 1))) {
                    return ret;
                }
            }
        }

        // check the middle and last
        if (yPoints.getFirst() < yPoints.get(maxStrokeIndex)
                && yPoints.getLast() < yPoints.get(maxStrokeIndex)
                && xPoints.getFirst() < xPoints.get(maxStrokeIndex)
                && xPoints.get(maxStrokeIndex) < xPoints.getLast()
                && yPoints.getFirst() > yPoints.getLast()) {
            ret = true;
        }

        return ret;
    }

    private void resetGesturePoints() {
        xPoints.clear();
        yPoints.clear();
        maxStrokeY = 0;
        maxStrokeIndex = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        workItemView.stopVoicePlayback();
    }

    /**
     * Cleanup order matters little, but every item is needed: listeners are removed, the bitmap is
     * recycled, the popup is dismissed, the timer is cancelled and pending handler messages are
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gestureOverlay != null) {
            gestureOverlay.removeAllOnGestureListeners();
        }

        // Before API 16, only the older name removeGlobalOnLayoutListener exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootContainer.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }


        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Dropping pending messages prevents the delayed navigation from firing after the fragment
        // is destroyed.
        successPopupHandler.removeCallbacksAndMessages(null);

        // Clears the shared selections and media so the next work item starts empty.
        UserInfoStorage.putString("project", "");
        UserInfoStorage.putString("currentUser", "");
        UserInfoStorage.putString("type", "");
        UserInfoStorage.putString("finishtime", "");
        UserInfoStorage.putObject("imageBitmap", null);
        UserInfoStorage.putMap("voiceFiles", null);
        UserInfoStorage.putString("videoFiles", "");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_workitem_name:
                // On focus, the field is reloaded from the working copy with the cursor at the
                // end. On blur, the working copy and the display text are updated from the field.
                if (hasFocus) {
                    workItemView.stopVoicePlayback();
                    titleEditText.setText(titleText);
                    titleEditText.setSelection(titleText.length());
                    workItemView.setFoucusName(true);
                    workItemView.collapseEditors();
                } else {
                    titleText = titleEditText.getText().toString();
                    workItemView.setTitleText(titleEditText.getText().toString());
                    workItemView.setTitleHeight(titleEditHeight);
                }
                break;
            case R.id.et_workitem_content:
                if (hasFocus) {
                    workItemView.stopVoicePlayback();
                    contentEditText.setText(descriptionText);
                    contentEditText.setSelection(descriptionText.length());
                    workItemView.setFoucusContent(true);
                    workItemView.resetContentHeight();
                } else {
                    descriptionText = contentEditText.getText().toString();
                    workItemView.setContentText(contentEditText.getText().toString());
                    workItemView.setContentHeight(contentEditHeight);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Watches the title field only. When the field is empty, titleText is left unchanged here, and
     * the blur handler updates it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            titleFilled = false;
            workItemView.setTitleBgColor(R.color.color_E4F8F3);
            if (!titleFilled || !projectSelected) {
                setSubmitClickable("false");
            }
        } else {
            titleText = s.toString();
            titleFilled = true;
            workItemView.setTitleBgColor(R.color.dialog_background_transparent);
            if (projectSelected && titleFilled) {
                setSubmitClickable("true");
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. While the keyboard is
     * open, the first tap only hides it.
     */
    private void submitWorkItem() {
        if (!submitting) {
            String workItemProject;
            String workItemUser;
            String workItemType;
            String recordId = "";
            if (keyboardShown) {
                WindowUtils.hideSoftInput(getActivity());
            } else if (titleView.getText().toString().length() == 0) {
                ToastUtils.showToast(getString(R.string.project_title_no_word));
            } else if (titleView.getText().toString().length() > 128) {
                ToastUtils.showToast(getString(R.string.project_title_word_exceed_limit));
            } else if (!Pattern.matches(titleRegex, titleView.getText().toString())) {
                ToastUtils.showToast(getString(R.string.project_title_word_rules));
            } else if (descriptionText.length() > 1000) {
                ToastUtils.showToast(getString(R.string.project_description_word_exceed_limit));
            } else if (!descriptionText.isEmpty() && !Pattern.matches(descriptionRegex, descriptionText)) {
                ToastUtils.showToast(getString(R.string.project_description_word_rules));
            } else if (!projectSelected) {
                ToastUtils.showToast(getString(R.string.choose_belongs_project));
            } else if (!TextUtils.isEmpty(voiceFilePath) && Utils.getFileSize(new File(voiceFilePath)) > (maxAttachmentSizeMb * 1024 * 1024)) {
                if (maxAttachmentSizeMb == 10) {
                    ToastUtils.showToast(getString(R.string.record_size_excee_limit));
                } else {
                    ToastUtils.showToast(getString(R.string.self_record_size_excee_limit));
                }
            } else if (!TextUtils.isEmpty(videoPath) && Utils.getFileSize(new File(videoPath)) > (4 * 1024 * 1024)) {
                if (maxAttachmentSizeMb == 10) {
                    ToastUtils.showToast(getString(R.string.record_size_excee_limit));
                } else {
                    ToastUtils.showToast(getString(R.string.self_record_size_excee_limit));
                }
            } else {
                submitting = true;
                workItemProject = "";
                workItemType = "";
                workItemUser = "";
                recordId = "";
                if (keyboardShown) {
                    WindowUtils.hideSoftInput(getActivity());
                }
                attachmentPaths.clear();
                if (!TextUtils.isEmpty(voiceFilePath)) {
                    attachmentPaths.add(voiceFilePath);
                }
                if (!TextUtils.isEmpty(videoPath)) {
                    attachmentPaths.add(videoPath);
                }
                // Falls back to one day after today when no finish time is stored.
                String storageFinishTime = UserInfoStorage.getString("finishtime", "");
                if (!TextUtils.isEmpty(storageFinishTime)) {
                    finishTime = storageFinishTime;
                } else {
                    finishTime = Utils.getDateAfterDays(new Date(), 1);
                }
                // A future finish gives a window of one day (86,400,000 ms) ending at the finish.
                // A finish passed less than a day ago gives start equal to finish. An older finish
                // gives a one-day window, except for "1970-01-02", where start equals finish. A
                // finish exactly one day old matches no branch and keeps the earlier values.
                if (Utils.parseDate(finishTime) > new Date().getTime()) {
                    finishTimeMillis = Utils.parseDate(finishTime);
                    startTimeMillis = Utils.parseDate(finishTime) - 1000 * 60 * 60 * 24;
                } else if (new Date().getTime() - Utils.parseDate(finishTime) < 1000 * 60 * 60 * 24) {
                    finishTimeMillis = Utils.parseDate(finishTime);
                    startTimeMillis = finishTimeMillis;
                } else if (new Date().getTime() - Utils.parseDate(finishTime) > 1000 * 60 * 60 * 24) {
                    if (TextUtils.equals("1970-01-02", finishTime)) {
                        finishTimeMillis = Utils.parseDate(finishTime);
                        startTimeMillis = finishTimeMillis;
                    } else {
                        finishTimeMillis = Utils.parseDate(finishTime);
                        startTimeMillis = Utils.parseDate(finishTime) - 1000 * 60 * 60 * 24;
                    }

                }

                Map<String, String> map = new HashMap<>();
                String jsonStringProject = UserInfoStorage.getString("project", "");
                String jsonStringType = UserInfoStorage.getString("type", "");
                String jsonStringUser = UserInfoStorage.getString("currentUser", "");

                if (!TextUtils.isEmpty(jsonStringProject)) {
                    workItemProject = workItemView.getJsonString(jsonStringProject, "project_uuid");
                    map.put("project_uuid", workItemProject);
                }
                if (!TextUtils.isEmpty(jsonStringType)) {
                    workItemType = workItemView.getJsonString(jsonStringType, "id");
                }

                if (!TextUtils.isEmpty(jsonStringUser)) {
                    workItemUser = workItemView.getJsonString(jsonStringUser, "user_id");
                    recordId = workItemView.getJsonString(jsonStringUser, "id");
                }

                // createCallback captures every value the creation needs. The request sent next is
                // the severity lookup named hGetSeverity.
                createCallback = new CreateWorkItemHttpRequestCallback(workItemView, context, this,
                        titleView.getText().toString(), workItemProject, workItemType, finishTimeMillis, startTimeMillis,
                        attachmentPaths, descriptionText, workItemUser, imageBitmap, recordId, videoPath);

                Map<String, String> headers = new HashMap<>();
                MobileHttpService.getInstance().request(new CreateWorkItemHttpRequestCallback.GetSeverity(),
                        "hGetSeverity", headers);

                // The loading indicator stays up until something hides it, as uploadAttachments
                // does.
                ViewController.getInstance().showLoading();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back. It is swallowed while the guide shows or during
        // submission. Otherwise it closes the date picker, then full screen, and only then leaves
        // through handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!GuidePageManager.shouldShow(getActivity(), guidePageKey) && !submitting) {
                if (finishTimePicker != null && finishTimePicker.isShowing()) {
                    finishTimePicker.dismiss();
                } else if (fullScreenMode) {
                    fullScreenMode = false;
                    workItemView.exitFullScreen(getActivity());
                } else {
                    handleBack();
                    return false;
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Any non-empty description counts as a change, even one typed and then reverted. A changed
     * page asks for confirmation before closing.
     */
    private void handleBack() {
        // 点击退出键盘
        if (keyboardShown) {
            WindowUtils.hideSoftInput(getActivity());
        } else {
            // 比较退出时的项目信息是否有改动
            String jsonStringProject = UserInfoStorage.getString("project", "");
            String jsonStringType = UserInfoStorage.getString("type", "");
            String jsonStringUser = UserInfoStorage.getString("currentUser", "");

            if (!TextUtils.equals(titleText, initialTitle)
                    || !TextUtils.isEmpty(descriptionText)
                    || !TextUtils.equals(savedUser, jsonStringUser)
                    || !TextUtils.equals(savedProject, jsonStringProject)
                    || !TextUtils.equals(savedType, jsonStringType)
                    || !TextUtils.equals(savedFinishTime, finishTime)) {
                ViewController.getInstance().showConfirmDialog(getString(R.string.devcloud_dont_save_workitem), getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closePage();
                    }
                });
            } else {
                closePage();
            }
        }
    }

    public void showSuccessPopup() {
        // These flags tell other screens to reload their project and pending work item data.
        UserInfoStorage.putString("needRequestProject", "true");
        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
        popupWindow = new BasePopupWindow(getContext(), R.layout.popup_insertion_success, this);
        popupWindow.show();
        // The TimerTask runs on the timer's thread, so after 2000 ms it posts to successPopupHandler. The
        // popup and navigation are then handled on the handler's looper thread.
        timer = new Timer();
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                successPopupHandler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timeTask, 2000);

    }

    private Handler successPopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 隐藏图片缺陷成功的popupWindow，并隐藏插入框，返回缺陷页面
                popupWindow.dismiss();
                navigateToWorkItemList();
            }
        }
    };

    /**
     * Copies the chosen project into the keys the list screen reads. project_subject receives the
     * project "name".
     */
    public void navigateToWorkItemList() {
        String jsonStringProject = UserInfoStorage.getString("project", "");
        String jsonStringType = UserInfoStorage.getString("type", "");

        String projectUuid = workItemView.getJsonString(jsonStringProject, "project_uuid");
        String projectId = workItemView.getJsonString(jsonStringProject, "name");
        String projectType = workItemView.getJsonString(jsonStringProject, "type");
        String type = workItemView.getJsonString(jsonStringType, "id");

        FragmentManagement fragmentManagement = getFragmentManagement();
        UserInfoStorage.putString("project_uuid", projectUuid);
        UserInfoStorage.putString("project_subject", projectId);
        UserInfoStorage.putString("project_type", projectType);
        UserInfoStorage.putString("workitem_type_id", type);

        Utils.resetWorkItems();

        pushFragment(WorkItemListFragment.class);

        // View pager -> Devcloud fragment
        fragmentManagement.navigateToTab(DevCloudFragment.class, 0);
    }

    /**
     * Re-enables submit and back. It is called from outside this class, for example after a
     * request ends.
     */
    public void resetSubmitting() {
        submitting = false;
    }

    /**
     * In either case, the card is resized to 70% of the container's new bottom. resizeCardView's
     * early return stops this from looping.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        int screenHeight = getScreenHeight(getActivity());
        int statusBarHeight = getStatusBarHeight(getActivity());
        int heightDifference = screenHeight - statusBarHeight;

        if (heightDifference == v.getHeight()) {
            resizeCardView(bottom);
        } else {
            resizeCardView(bottom);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns -1 when the platform has no status_bar_height resource.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Both outcomes mark the key "uploadDone" and run the callback registered under that key,
     * passing the response on success or an empty string on failure.
     */
    private class HttpUploadListerner implements HttpUploadManager.HttpUploadListener {
        @Override
        public void onUploadSuccess(String callbackKey, String request) {
            UserInfoStorage.putString(callbackKey, "uploadDone");
            DevCloudLog.info(logTag, "uploadDone:" + callbackKey);

            IGlobalCallback callback = CallbackManager.getInstance().get(callbackKey);
            if (null != callback) {
                DevCloudLog.info(logTag, "executeCallback");
                callback.onCallback(request);
            } else {
                DevCloudLog.info(logTag, "callback is null");
            }
        }

        @Override
        public void onUploadFailure(String callbackKey, String request) {
            UserInfoStorage.putString(callbackKey, "uploadDone");
            DevCloudLog.info(logTag, "uploadFailed");

            IGlobalCallback callback = CallbackManager.getInstance().get(callbackKey);
            if (null != callback) {
                DevCloudLog.info(logTag, "executeCallback");
                callback.onCallback("");
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next on the title keyboard moves focus to the description. Returning false lets the
        // IME's default handling run as well.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            workItemView.focusContentEdit();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Clears the text handoff keys so a later page does not pick up stale title or description
        // text.
        super.onDestroyView();
        UserInfoStorage.putString("TitleContentStr", "");
        UserInfoStorage.putString("DescriptionContentStr", "");
    }
}
