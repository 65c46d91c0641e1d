/*
 * Edits a single title string and returns it to the caller through UserInfoStorage. The starting
 * text and the source page are read from storage; the source page sets the hint, maxLength and an
 * input filter. A title watcher enables Finish only when the text has non-space content and
 * differs from the starting text. Up to five saved prefixes, persisted under "prefixData", can be
 * added, prepended to the title or deleted, and voice recognition appends spoken text. Finish
 * validates the text, trims it, stores it under "TitleContentStr" and closes the page.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.OnKeyboardListener;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.SpeechRecognize;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.databinding.FragmentEditTileContentBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TitleEditFragment extends BaseFragment implements View.OnClickListener, TitlePrefixRecyclerAdapter.onItemClickListener, OnKeyboardListener.OnHideOrShowKeyboardCallback, SpeechRecognize.OnSpeechRecognizeListener{

    private String logTag = "TitleEditFragment";
    private static final String[] audioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    private FragmentEditTileContentBinding binding;
    /**
     * Must stay aligned index for index with the adapter rows and the stored list: onPrefixDelete
     * removes the same position from all three.
     */
    private List<String> prefixData;
    private TitlePrefixRecyclerAdapter prefixAdapter;
    private ArrayList<ItemTitlePrefixViewModel> prefixModels = new ArrayList<>();
    /**
     * Holds the last non-empty text of the prefix field. When the field is cleared, this keeps the
     * old value, but the confirm button is hidden, so that value cannot be submitted.
     */
    private String inputPrefix = "";
    private String titleText = "";
    private String initialTitle = ""; // 初始的标题，用于判断标题内容是否有改变
    private String titleRegex = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;\uff1b:\uff1a{},!@#$&().'\"\\[\\]<>?\u00b7\uff01\uff08\uff09\u2014\u2014\u3001\u2018\u201c\u201d\uff1f\u2014\u3002\uff0c\u300a\u300b%\u3010\u3011\\\\+]+$";
    private boolean canAddPrefix = false;
    private String sourcePage = "";
    /**
     * 128 stays in force when sourcePage is none of the three cases in applyLengthLimit, but in
     * that case no LengthFilter is installed.
     */
    private int maxLength = 128;
    //语音输入
    private boolean isRecognizing = false;
    /**
     * Created lazily on the first startSpeech call, so it is still null before the first voice
     * request.
     */
    private SpeechRecognize speechRecognizer;
    private String childHint = "";
    /**
     * Kept as fields so that onDestroyView can remove the layout listener that initPrefixList
     * registered.
     */
    OnKeyboardListener keyboardListener;
    ViewGroup decorView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_tile_content, container, false);
        // On API 23 and up, binding.qrcodeContainer gets the status bar height passed as its third
        // margin argument to WindowUtils.setMargins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            WindowUtils.setMargins(binding.qrcodeContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Both fields are set only in initPrefixList, so they are still null if the view is
        // destroyed before onActivityCreated runs.
        if (decorView != null && keyboardListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to be loaded before initPrefixList, which calls size() on it, and before any prefix
        // is added or deleted.
        prefixData = PreferencesUtils.getList(getActivity(), "prefixData");
        binding.tvConfirmTheAddition.setOnClickListener(this);
        // loadInitialData calls setText before setupTitleWatcher attaches its watcher, so the
        // starting text does not fire it and Finish stays unclickable. initPrefixList runs after
        // applyLengthLimit, so a child hint replaces the hint set by the source page.
        loadInitialData();
        initPrefixList();
        setupTitleWatcher();
        setupPrefixInputWatcher();
        adjustInputHeight();
        // 显示EditText的软键盘
        binding.etTitleContent.post(new Runnable() {
            @Override
            public void run() {
                binding.etTitleContent.requestFocus();
            }
        });
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(binding.etTitleContent, 1);
    }

    private void loadInitialData() {
        titleText = UserInfoStorage.getString("initialTitleContent", "");
        sourcePage = UserInfoStorage.getString("DesComeFromPage", "");
        // The copy taken here is what the watcher and both back paths compare against to decide
        // whether the title has changed.
        initialTitle = titleText;
        binding.etTitleContent.setText(titleText);
        applyLengthLimit();
    }

    /**
     * Each known source page gets a hint, a maxLength and a LengthFilter of the same size. The
     * filter also cuts text set by code, so a prefix or voice result that would pass the limit is
     * truncated, for example to 30 characters for "module".
     */
    private void applyLengthLimit() {
        switch (sourcePage){
            case "iteration":
                binding.etTitleContent.setHint(R.string.hint_input_iteration_name);
                maxLength = 60;
                InputFilter[] iterationFilterArray = new InputFilter[1];
                iterationFilterArray[0] = new InputFilter.LengthFilter(60);
                binding.etTitleContent.setFilters(iterationFilterArray);
                break;
            case "module":
                binding.etTitleContent.setHint(R.string.hint_input_module_name);
                maxLength = 30;
                InputFilter[] moduleFilterArray = new InputFilter[1];
                moduleFilterArray[0] = new InputFilter.LengthFilter(30);
                binding.etTitleContent.setFilters(moduleFilterArray);
                break;
            case "projectSetting":
                binding.etTitleContent.setHint(R.string.hint_input_project_name);
                maxLength = 128;
                InputFilter[] projectSettingFilterArray = new InputFilter[1];
                projectSettingFilterArray[0] = new InputFilter.LengthFilter(128);
                binding.etTitleContent.setFilters(projectSettingFilterArray);
                break;
            default:
                break;
        }
    }

    private void setupPrefixInputWatcher() {
        binding.etCommonPrefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field only hides the confirm button; inputPrefix is updated only
                // for non-empty text.
                if(TextUtils.isEmpty(editable.toString())){
                    binding.tvConfirmTheAddition.setVisibility(View.GONE);
                } else {
                    inputPrefix = editable.toString();
                    binding.tvConfirmTheAddition.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //标题输入监听。
    private void setupTitleWatcher() {
        binding.headerFinish.setClickable(false);  //编辑框没有内容进来，不允许完成按钮点击
        binding.etTitleContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                titleText = editable.toString();
                // Whitespace is removed before the empty test, so "   " counts as empty. With a
                // starting title of "abc", typing "abc " makes the texts differ and enables
                // Finish.
                if (TextUtils.isEmpty(titleText.replaceAll("\\s", "")) || TextUtils.equals(titleText, initialTitle)) {
                    // 标题文本为空或文本与初始文本相同，则"完成"按钮不可点击
                    binding.headerFinish.setClickable(false);
                    binding.headerFinish.setTextColor(getResources().getColor(R.color.guide_page_start_btn_normal_bg));
                } else {
                    // 标题文本不为空且文本与初始文本不相同，则点击"完成"按钮可点击进行相应操作
                    binding.headerFinish.setClickable(true);
                    binding.headerFinish.setTextColor(getResources().getColor(R.color.devcloud_green_color));
                }
            }
        });
    }

    //初始化已有列表
    private void initPrefixList() {
        // Only the exact string "true" switches the hint to the child-title hint.
        childHint = UserInfoStorage.getString("WorkItemInsertionHintChild", "");
        if("true".equals(childHint)){
            binding.etTitleContent.setHint(R.string.hint_child_title);
        }

        // The global layout listener on the content frame lets OnKeyboardListener report keyboard
        // show and hide through the callbacks below.
        decorView = (ViewGroup)getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        keyboardListener = new OnKeyboardListener(decorView, getContext());
        keyboardListener.setCallback(this);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        binding.divider.setOnClickListener(this);
        binding.headerFinish.setOnClickListener(this);
        binding.addVoiceRecord.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(layoutManager);
        prefixAdapter = new TitlePrefixRecyclerAdapter(R.layout.item_edit_title_content, this);
        binding.recycler.setAdapter(prefixAdapter);
        // Prefixes are wrapped in stored order, so row i shows prefixData.get(i), which
        // onPrefixDelete relies on.
        for (int i = 0; i < prefixData.size(); i++){
            prefixModels.add(new ItemTitlePrefixViewModel(prefixData.get(i)));
        }
        prefixAdapter.addData(prefixModels);
    }

    //公共前缀点击事件监听
    @Override
    public void onPrefixClick(DataBindingAdapter.BindingViewHolder holder, ItemTitlePrefixViewModel model) {
        // Prefixes go in front of the current title. Nothing happens if the sum passes maxLength: for
        // example, a 125-character title plus a 4-character prefix (129) is ignored. setText fires
        // the title watcher, which updates titleText.
        if (titleText.length() + model.getTitle().length() <= maxLength){
            binding.etTitleContent.setText(model.getTitle() + titleText);
        }
    }

    //删除符号点击事件监听
    @Override
    public void onPrefixDelete(DataBindingAdapter.BindingViewHolder holder, ItemTitlePrefixViewModel model, ImageView ivDeletePrefix) {
        // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) while the layout is being
        // updated, so the guard skips the delete then rather than removing a wrong index.
        int index =  holder.getAdapterPosition();
        if (index >= 0){
            prefixAdapter.remove(index);
            prefixData.remove(index);
            PreferencesUtils.removeListItem(getActivity(), "prefixData", index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_voice_record:
                startSpeech();
                break;
            case R.id.devcloud_edit_title_content_header_back: // 头部返回键
                // An unchanged title closes at once. Otherwise a confirm dialog is shown, and the
                // listener passed last dismisses it and closes the page without saving.
                if(TextUtils.equals(titleText, initialTitle)) {
                    closePage();
                } else {
                    //标题有改动时，后退弹出二次确认框
                    ViewController.getInstance().showConfirmDialog(getString(R.string.devcloud_dont_save_workitem),
                            getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    closePage();
                                }
                            });
                }
                break;
            case R.id.devcloud_edit_title_content_header_finish: // 头部完成按钮
                // 如果是项目标题编辑页面且标题长度小于3位，则提示项目标题字数限制，标题最少3个字符
                if("projectSetting".equals(sourcePage) && (titleText.length() < 3)){
                    ToastUtils.showToast(getString(R.string.projectname_title_word_least_limit));
                    break;
                }

                // 判断输入框的字符格式是否符合安全规则
                if (!Pattern.matches(titleRegex, titleText)) {
                    // The breaks inside this inner switch leave only the inner switch; the break
                    // after it is the one that leaves the finish case without saving.
                    switch(sourcePage){
                        case "iteration":
                            ToastUtils.showToast(getString(R.string.iteration_title_word_rules));
                            break;
                        case "module":
                            ToastUtils.showToast(getString(R.string.module_title_word_rules));
                            break;
                        case "projectSetting":
                            ToastUtils.showToast(getString(R.string.projectname_title_word_rules));
                            break;
                        default:
                            ToastUtils.showToast(getString(R.string.project_title_word_rules));
                            break;
                    }
                    break;
                }
                // 判断输入框的内容是否全部为空
                if (titleText.replaceAll("\\s", "").equals("")) {
                    switch(sourcePage) {
                        case "iteration":
                            ToastUtils.showToast(getString(R.string.iteration_title_no_word));
                            break;
                        case "module":
                            ToastUtils.showToast(getString(R.string.module_title_no_word));
                            break;
                        case "projectSetting":
                            ToastUtils.showToast(getString(R.string.projectname_title_no_word));
                            break;
                        default:
                            ToastUtils.showToast(getString(R.string.project_title_no_word));
                            break;
                    }
                    break;
                }
                // 判断输入框标题文本长度是否符合要求,
                if (titleText.length() > maxLength) {
                    switch(sourcePage) {
                        case "iteration":
                            ToastUtils.showToast(getString(R.string.iteration_title_word_exceed_limit));
                            break;
                        case "module":
                            ToastUtils.showToast(getString(R.string.module_title_word_exceed_limit));
                            break;
                        case "projectSetting":
                            ToastUtils.showToast(getString(R.string.projectname_title_word_exceed_limit));
                            break;
                        default:
                            ToastUtils.showToast(getString(R.string.project_title_word_exceed_limit));
                            break;
                    }
                    break;
                }
                // 去除首尾多余的空格
                UserInfoStorage.putString("TitleContentStr",
                        titleText.replaceAll("(^\\s*)|(\\s*$)", ""));
                closePage();
                break;
            case R.id.tv_confirm_the_addition:
                // The duplicate test uses exact, case-sensitive equality, so "Bug" and "bug" can
                // both be added.
                canAddPrefix = true;
                for (String prefix: prefixData
                     ) {
                    if (prefix.equals(inputPrefix)){
                        canAddPrefix = false;
                    }
                }
                if (canAddPrefix){
                    addPrefix(inputPrefix);
                } else {
                    ToastUtils.showToast(getString(R.string.prefix_existence));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // isTracking and !isCanceled mean that a full, uncanceled back press was seen. Returning
        // true reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            if(TextUtils.equals(titleText, initialTitle)) {
                closePage();
            } else {
                //标题有改动时，后退弹出二次确认框
                ViewController.getInstance().showConfirmDialog(getString(R.string.devcloud_dont_save_workitem),
                        getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                closePage();
                            }
                        });
            }
            return true;
        }
        return false;
    }

    private void addPrefix(String prefix) {
        WindowUtils.hideSoftInput(getActivity());
        // Clearing the field fires the prefix watcher, which hides the confirm button again. This
        // happens even when the add is refused.
        binding.etCommonPrefix.setText("");
        // At most five prefixes are kept. With five already stored, only the toast is shown and
        // nothing is added.
        if (prefixData.size() >= 5){
            ToastUtils.showToast(getString(R.string.add_up_to_10_prefixes));
        } else {
            // A new prefix goes to index 0 in both the list and the adapter, keeping them aligned,
            // and then the whole list is written back to preferences.
            prefixData.add(0, prefix);
            prefixAdapter.addData(0, new ItemTitlePrefixViewModel(prefix));
            PreferencesUtils.putList(getActivity(), "prefixData", prefixData);
        }
    }

    private void startSpeech() {
        if(speechRecognizer == null){
            speechRecognizer = new SpeechRecognize(this);
        }
        // From Marshmallow on, RECORD_AUDIO is checked at run time. If it is missing, a request is
        // made with code 11, and recognition starts later in grantAudioPermisson instead of here.
        if(Utils.isAtLeastMarshmallow()){
            boolean needPermission = true;
            if (Utils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                DevCloudLog.debug(logTag, "startSpeech");
                needPermission = false;
                speechRecognizer.start(getContext());
            }

            if (needPermission) {
                PermissionHelper.requestPermissions(this, 11, audioPermissions);
            }
        } else {
            DevCloudLog.debug(logTag, "startSpeech");
            speechRecognizer.start(getContext());
        }
    }

    /**
     * Runs once request code 11 is granted. speechRecognizer is not null here, because startSpeech
     * creates it before making the request.
     */
    @PermissionSucceed(requestCode = 11)
    @NotProguard
    public void grantAudioPermisson() {
        DevCloudLog.debug(logTag, "startSpeech");
        speechRecognizer.start(getContext());
    }

    @Override
    public void onSpeechBegin() {
        DevCloudLog.debug(logTag, "onRecognizeStart");
        isRecognizing = true;
        // Hides the microphone button and shows the volume line while recognition runs; the end
        // and error callbacks swap them back.
        binding.addVoiceRecord.setVisibility(View.GONE);
        binding.voiceLine.setVisibility(View.VISIBLE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_stop_speak));
    }

    @Override
    public void onSpeechError(int code, String message) {
        DevCloudLog.debug(logTag, "onRecognizeError");
        binding.addVoiceRecord.setVisibility(View.VISIBLE);
        binding.voiceLine.setVisibility(View.GONE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_start_speak));
        // The greedy pattern removes everything from the first "(" to the last ")", so "failed
        // (detail)" becomes "failed ".
        String errorMsg = message.replaceAll("\\(.*\\)", "");
        DevCloudLog.debug(logTag, "error:" + errorMsg);
        //20006：无录音权限
        if(code == 20006){
            ViewController.getInstance().showMessage(getResources().getString(R.string.devcloud_no_permisson_for_record));
            closePage();
        }
        //10118和20006错误码不弹Toast，其余错误提示用户
        if(code != 10118 && code != 20006){
            ToastUtils.showToast(errorMsg);
        }
        isRecognizing = false;
    }

    @Override
    public void onVolume(int volume) {
        DevCloudLog.debug(logTag, "onRecognizeChange volume:" + volume);
        // Passes each volume level reported by the recognizer straight to the volume line view.
        binding.voiceLine.setVolume(volume);
    }

    @Override
    public void onSpeechEnd(String recognizeResult, long l, String s1) {
        DevCloudLog.debug(logTag, "recognizeResult:" + recognizeResult);
        binding.addVoiceRecord.setVisibility(View.VISIBLE);
        binding.voiceLine.setVisibility(View.GONE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_start_speak));
        if(TextUtils.isEmpty(recognizeResult)){
            ToastUtils.showToast(getString(R.string.unidentified_valid_content));
        } else {
            // The recognized text is appended with no separator, so "fix" plus "login" gives
            // "fixlogin". setText fires the title watcher, and any LengthFilter may truncate the
            // result.
            String finalText = titleText + recognizeResult;
            binding.etTitleContent.setText(finalText);
        }
        isRecognizing = false;
    }

    /**
     * Both keyboard callbacks only log; the layout itself does not react to keyboard changes.
     */
    @Override
    public void onKeyboardHidden(int height) {
        DevCloudLog.debug(logTag,"onHideKeyboard");
    }

    @Override
    public void onKeyboardShown(int height) {
        DevCloudLog.debug(logTag,"onShowKeyboard");
    }

    /**
     * 根据屏幕高度调整标题编辑框的高度
     */
    private void adjustInputHeight() {
        // Takes half the screen height, then subtracts the status bar and the pixels for 99 dp.
        // For example, a 1920 px screen, a 72 px status bar and 297 px from dip2px give 960 - 72 -
        // 297 = 591.
        int desHeight = (int) (WindowUtils.getScreenHeight(getContext()) / 2
                - WindowUtils.getStatusBarHeight(getContext()) - WindowUtils.dip2px(getContext(), 99));
        DevCloudLog.debug(logTag, "desHeight:" + desHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.etTitleContent.getLayoutParams();
        // Weight 0 lets the fixed height take effect instead of weighted sizing in the parent
        // LinearLayout.
        params.weight = 0;
        params.height = desHeight;
        binding.etTitleContent.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Any finger lift anywhere on the screen stops an active recognition, and the event is
            // still passed on to super afterwards.
            case MotionEvent.ACTION_UP:
                // 如果是识别状态，点击屏幕停止语音识别
                if (isRecognizing) {
                    speechRecognizer.stop();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
