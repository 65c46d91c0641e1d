/*
 * Lets the user edit one description text that is handed over through UserInfoStorage and returned
 * through the same store. onCreateView calls loadContent, which reads the starting text and the
 * source page and sets the hint and length limit for that source. onActivityCreated calls
 * initViews, which wires the listeners. afterTextChanged keeps currentContent in step with the
 * field and enables the finish button only when the text differs from initialContent. Speech
 * results are appended to the same text. Saving checks the allowed characters, then the length,
 * then stores the trimmed text and closes the page. Leaving with changed text asks for
 * confirmation first.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.OnKeyboardListener;
import com.huawei.devcloudmobile.Util.SpeechRecognize;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.databinding.FragmentEditDescriptionBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.regex.Pattern;

public class DescriptionEditFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        OnKeyboardListener.OnHideOrShowKeyboardCallback, SpeechRecognize.OnSpeechRecognizeListener {
    /**
     * Requested with code 11; a grant is delivered to grantAudioPermisson through the matching
     * annotation.
     */
    private final static String[] audioPermissions = new String[]{ Manifest.permission.RECORD_AUDIO};
    private FragmentEditDescriptionBinding binding;
    /**
     * The whole text must match from ^ to $, and the + needs at least one character.
     * saveDescription therefore tests it only on non-empty content, so an empty description is
     * never rejected here.
     */
    private String allowedCharsPattern = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().\'\"\\[\\]<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$"; // 正则表达式用于验证允许的字符
    /**
     * Overwritten by every afterTextChanged, so it always mirrors the field after the watcher is
     * attached.
     */
    private String currentContent = ""; // 当前输入框内容
    /**
     * Fixed once in loadContent; the finish button and the exit dialog both compare against it.
     */
    private String initialContent = ""; // 初始输入框内容
    private String childDescriptionFlag = "";
    /**
     * Chooses the hint, length limit and toast texts. Any value other than the three handled cases
     * keeps the layout defaults and maxLength 10000.
     */
    private String sourcePage = "";// DesComeFromPage;
    OnKeyboardListener keyboardListener;
    ViewGroup contentView;
    private String logTag = "DescriptionEditFragment";
    private SpeechRecognize speechRecognizer;
    /**
     * Set in onSpeechBegin and cleared in both onSpeechError and onSpeechEnd.
     */
    private boolean isRecognizing = false;
    /**
     * For "projectSetting", "iteration" and "module" this equals the LengthFilter; other sources
     * have no filter, so only saveDescription enforces it.
     */
    private int maxLength = 10000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_description, container, false);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23 and above the container gets the status bar height as padding.
            WindowUtils.setViewPadding(binding.descriptionContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        // Runs before initViews attaches the TextWatcher, so the setText inside it does not fire
        // afterTextChanged and the finish button stays disabled.
        loadContent();
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        // Guarded because initViews, which creates both objects, may not have run if the view is
        // torn down early.
        if (contentView != null && keyboardListener != null) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        super.onDestroyView();
    }

    private void loadContent() {
        //读取 initialDescriptionContent 内容到输入框
        currentContent = UserInfoStorage.getString("initialDescriptionContent","");
        //DesComeFromPage
        sourcePage = UserInfoStorage.getString("DesComeFromPage","");
        initialContent = currentContent; // 记录初始内容
        // The text is set before applyInputLimits installs the filter, so a longer stored text is
        // not cut. For example, 300 characters from "iteration" stay in the field, and
        // saveDescription rejects them against maxLength 255.
        binding.etDescriptionContent.setText(initialContent);
        applyInputLimits();
    }

    private void applyInputLimits() {
        // 根据来源页面限制输入字符长度
        switch (sourcePage) {
            case "projectSetting":
                binding.etDescriptionContent.setHint(R.string.hint_input_project_des);
                // Kept equal to the filter length so the save check and the typing limit agree.
                maxLength = 1024;
                InputFilter[] projectFilters = new InputFilter[]{new InputFilter.LengthFilter(1024)};
                binding.etDescriptionContent.setFilters(projectFilters);
                break;
            case "iteration":
                binding.etDescriptionContent.setHint(R.string.hint_input_iteration_des);
                maxLength = 255;
                InputFilter[] iterationFilters = new InputFilter[]{new InputFilter.LengthFilter(255)};
                binding.etDescriptionContent.setFilters(iterationFilters);
                break;
            case "module":
                binding.etDescriptionContent.setHint(R.string.hint_input_module_des);
                maxLength = 255;
                InputFilter[] moduleFilters = new InputFilter[]{new InputFilter.LengthFilter(255)};
                binding.etDescriptionContent.setFilters(moduleFilters);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        childDescriptionFlag = UserInfoStorage.getString("WorkItemInsertionHintChild", "");
        // This hint replaces the source-specific one set earlier, because initViews runs after
        // loadContent.
        if("true".equals(childDescriptionFlag)){// 如果是子工作项描述，显示子工作项的提示语
            binding.etDescriptionContent.setHint(R.string.hint_child_description);
        }
        // The keyboard listener watches layout changes of the window content. Its show and hide
        // callbacks are empty here, and onDestroyView removes it.
        contentView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        keyboardListener = new OnKeyboardListener(contentView, getContext());
        keyboardListener.setCallback(this);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        binding.headerBack.setOnClickListener(this);
        binding.headerFinish.setOnClickListener(this);
        binding.addVoiceRecord.setOnClickListener(this); //点击语音输入
        // Stays disabled until afterTextChanged sees text different from initialContent.
        binding.headerFinish.setClickable(false); // 默认不可点击
        binding.etDescriptionContent.addTextChangedListener(this); // 添加监听器
        // 请求焦点并显示软键盘
        binding.etDescriptionContent.post(new Runnable() {
            @Override
            public void run() {
                binding.etDescriptionContent.requestFocus();
            }
        });
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.etDescriptionContent, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_voice_record://语音输入
                startVoiceInput();
                break;
            case R.id.devcloud_edit_description_content_header_back:
                confirmExit();
                break;
            case R.id.devcloud_edit_description_content_header_finish:
                saveDescription();
                break;
            default:
                break;
        }
    }

    private void startVoiceInput() {
        // Created once and reused. grantAudioPermisson calls start on it and relies on it existing
        // from this first click.
        if(speechRecognizer == null){
            speechRecognizer = new SpeechRecognize(this);
        }
        // On Marshmallow and above, recording starts at once only if RECORD_AUDIO is held;
        // otherwise the permission is requested and grantAudioPermisson starts recording on a
        // grant. Older versions start directly.
        if (Utils.isAtLeastMarshmallow()) {
            boolean hasPermission = true ;
            if (Utils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                DevCloudLog.debug(logTag, "startSpeech");
                speechRecognizer.start(getContext());
            }else{
                hasPermission = false;
            }
            if (!hasPermission) {
                PermissionHelper.requestPermissions(this, 11, audioPermissions);
            }
        } else {
            DevCloudLog.debug(logTag, "startSpeech");
            speechRecognizer.start(getContext());
        }

    }

    @PermissionSucceed(requestCode = 11)
    @NotProguard
    public void grantAudioPermisson(){
        DevCloudLog.debug(logTag, "startSpeech");
        speechRecognizer.start(getContext());
    }

    @Override
    public void onSpeechBegin() {
        DevCloudLog.debug(logTag, "onRecognizeStart");
        // While this is true, dispatchTouchEvent stops recognition on the next finger lift.
        isRecognizing = true;
        // While recognizing, the microphone button is replaced by the volume line. The error and
        // end callbacks restore it.
        binding.addVoiceRecord.setVisibility(View.GONE);
        binding.voiceLine.setVisibility(View.VISIBLE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_stop_speak));
    }

    @Override
    public void onSpeechError(int errorCode, String errorMessage) {
        DevCloudLog.debug(logTag, "onRecognizeError");
        binding.addVoiceRecord.setVisibility(View.VISIBLE);
        binding.voiceLine.setVisibility(View.GONE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_start_speak));
        // The greedy pattern removes everything from the first "(" to the last ")". For example,
        // "Timeout (code 5)" becomes "Timeout ".
        String error = errorMessage.replaceAll("\\(.*\\)", "");
        DevCloudLog.debug(logTag, "error:" + error);
        String errorNoPermissionReal = "20006";
        // Error 20006 shows the record-permission message and closes the page instead of showing a
        // toast.
        if (errorCode == Integer.parseInt(errorNoPermissionReal)) {
            ViewController.getInstance().showMessage(getResources().getString(
                    R.string.devcloud_no_permisson_for_record));
            closePage();
        }
        String errorRecognizeTooShort = "10118";
        // Any code other than 10118 and 20006 shows the cleaned message as a toast.
        if (errorCode != Integer.parseInt(errorRecognizeTooShort)
                && errorCode != Integer.parseInt(errorNoPermissionReal)) {
            ToastUtils.showToast(error);
        }
        // Clearing the flag stops later finger lifts from calling stop on an idle recognizer.
        isRecognizing = false;
    }

    @Override
    public void onVolume(int voice) {
        DevCloudLog.debug(logTag, "onRecognizeChange volume:" + voice);
        // Volume levels are passed straight to the animated line while it is visible.
        binding.voiceLine.setVolume(voice);
    }

    @Override
    public void onSpeechEnd(String resultText, long messageId, String wavPath) {
        DevCloudLog.debug(logTag, "recognizeResult:" + resultText);
        binding.addVoiceRecord.setVisibility(View.VISIBLE);
        binding.voiceLine.setVisibility(View.GONE);
        binding.recordHint.setText(getResources().getString(R.string.click_to_start_speak));
        if (TextUtils.isEmpty(resultText)) {
            ToastUtils.showToast(getString(R.string.unidentified_valid_content));
        } else {
            //将识别结果追加到已有内容之后
            String newContent = currentContent + resultText;
            binding.etDescriptionContent.setText(newContent);
        }
        isRecognizing = false;
    }

    @Override
    public void onKeyboardShown(int height) {
    }

    @Override
    public void onKeyboardHidden(int height) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with initial text "a", typing "ab" enables the green finish button, and
        // deleting back to "a" disables it again.
        currentContent = s.toString();
        // 检测内容是否变化
        if (!TextUtils.equals(initialContent, currentContent)) {
            binding.headerFinish.setClickable(true);
            binding.headerFinish.setTextColor(getResources().getColor(R.color.devcloud_green_color));
        } else {
            binding.headerFinish.setClickable(false);
            binding.headerFinish.setTextColor(getResources().getColor(R.color.guide_page_start_btn_normal_bg));
        }
    }

    private void confirmExit() {
        // 检测内容是否变化，如果一致则直接退出，否则提示用户
        if (TextUtils.equals(initialContent, currentContent)) {
            closePage(); // 退出编辑页面
        } else {
            // The passed listener dismisses the dialog and closes the page. Nothing is written to
            // UserInfoStorage, so the edits are dropped.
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
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncanceled back release and returns true so the press is
        // consumed here. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            confirmExit();
            return true;
        }
        return false;
    }

    private void saveDescription() {
        // 含有不允许的字符时提示，否则再检查长度限制
        if (this.currentContent.length() > 0 && !Pattern.matches(allowedCharsPattern, this.currentContent)) {
            switch (sourcePage) {
                case "iteration":
                    ToastUtils.showToast(getString(R.string.iteration_description_word_limit));
                    break;
                case "module":
                    ToastUtils.showToast(getString(R.string.module_description_word_limit));
                    break;
                case "projectSetting":
                    ToastUtils.showToast(getString(R.string.project_description_word_limit));
                    break;
                default:
                    ToastUtils.showToast(getString(R.string.description_word_limit));
                    break;
            }
        } else if(this.currentContent.length() > maxLength){ //不满足 长度限制
            switch (sourcePage) {
                case "iteration":
                    ToastUtils.showToast(getString(R.string.iteration_description_length_limit));
                    break;
                case "module":
                    ToastUtils.showToast(getString(R.string.module_description_length_limit));
                    break;
                case "projectSetting":
                    ToastUtils.showToast(getString(R.string.project_description_length_limit));
                    break;
                default:
                    ToastUtils.showToast(getString(R.string.description_length_limit));
                    break;
            }
        } else{
            // Leading and trailing whitespace is removed: "  fix bug \n" is stored as "fix bug".
            // DescriptionClickFinish "true" records that the page was left through the finish
            // button.
            UserInfoStorage.putString("DescriptionContentStr", currentContent.replaceAll("(^\\s*)|(\\s*$)", ""));
            UserInfoStorage.putString("DescriptionClickFinish", "true");
            closePage();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift anywhere in the fragment ends an active recognition. Every event is
        // still passed on to the superclass.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isRecognizing) {
                    speechRecognizer.stop();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
