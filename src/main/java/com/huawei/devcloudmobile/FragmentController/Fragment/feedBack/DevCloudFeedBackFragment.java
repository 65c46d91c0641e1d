/*
 * Collects a feedback form and posts it through MobileHttpService under the "hSendFeedbackNew"
 * key. The form has free text, an optional phone or email contact, one of three feedback types and
 * a horizontal list of attachments. When files must go first, dispatchEvent sends them as one
 * multipart upload with this fragment given to the progress listener, and submitWithAttachments
 * later turns the upload result JSON into the request's attachment list. The submitting flag is
 * shared by the click handlers, the back key and both callbacks: it blocks a second submit and
 * leaving mid-request, and is reset on failure, an error status or cancelSubmit. Voice recordings
 * left in UserInfoStorage are pulled into the attachment list when the fragment's visibility hint
 * changes.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.feedBack;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.huawei.devcloudmobile.Activity.ImagePreviewActivity;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.CustomLinearLayoutLayout;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentItemViewModel;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.APIUploadService;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.HttpService.UploadLogProgressListener;
import com.huawei.devcloudmobile.HttpService.UploadService;
import com.huawei.devcloudmobile.Media.MediaRecorderController;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.databinding.FragmentFeedbackBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentHeaderBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the header and type buttons, the log checkbox, the attachment items
 * and touch-up on the root layout, so every handler shares the fields below.
 */
public class DevCloudFeedBackFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, FeedBackRecyclerAdapter.OnFeedBackItemClickListener, CustomLinearLayoutLayout.OnTouchListener {

    /**
     * The whole text must consist only of ASCII letters and digits, CJK ideographs from 4E00 to
     * 9FA5, whitespace and the listed ASCII and full-width punctuation; a single character outside
     * the class, such as an emoji, fails the whole match.
     */
    private String contentRegex = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().'\"\\[\\]" +
        "<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$";
    /**
     * Accepts an optional "+86", "86" or "(+86)" prefix, then "1" and exactly ten more digits;
     * "+8612345678901" matches, while "123 4567 8901" fails because spaces are not allowed.
     */
    private String phoneRegex = "^((\\+?86)|(\\(\\+86\\)))?1\\d{10}$";
    private String emailRegex = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";

    private FeedBackViewModel viewModel;
    private FeedBackRecyclerAdapter adapter;
    private FragmentFeedbackBinding mBinding;
    private WorkItemDetailAttachmentHeaderBinding headerBinding;
    /**
     * Set by a long press so that the touch-up ending that same press does not immediately clear
     * the checked state; onTouchUp consumes it and resets it to false.
     */
    private boolean skipLoadMore = false;

    /**
     * "1", "2" or "3" for the demand, functional-recommendation and defect buttons, sent as
     * voc_type; any value other than "1" counts as unsaved content.
     */
    private String feedbackType = "1";
    /**
     * True from a passed validation until a failure, error status, parse failure or cancelSubmit;
     * while true, submit clicks, the header back button and the back key do nothing.
     */
    private boolean submitting = false;
    /**
     * Rebuilt on every submit: log copies first when the checkbox is ticked, then each attachment
     * in list order.
     */
    private ArrayList<File> uploadFiles = new ArrayList<>();
    // 存储上传附件对应的文件名
    private ArrayList<String> uploadFileNames = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
        Bundle savedInstanceState) {
        // Inflated through data binding so the view fields used below are reachable through
        // mBinding.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_feedback, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 up, WindowUtils.setMargins sets one margin of the root layout to the
            // status-bar height; older versions keep the layout's margins.
            WindowUtils.setMargins(mBinding.rootLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because bindListeners calls adapter.setItemClickListener and
        // adapter is only created in initViews.
        initViews();
        bindListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (UserInfoStorage.getList("voiceFiles").size() > 0) {
            List<String> voiceFiles = UserInfoStorage.getList("voiceFiles");

            JSONArray attachmentArray = new JSONArray();
            for (int i = 0; i < voiceFiles.size(); i++) {
                JSONObject voiceFileObj = new JSONObject();
                DevCloudLog.info("DevCloudFeedBackFragment", "voice path:" + voiceFiles.get(i));
                File file = new File(voiceFiles.get(i));
                try {
                    voiceFileObj.put("src", file.getAbsolutePath());
                    // File.length() gives 0 for a path that does not exist, so a stale path still
                    // produces an entry, with size 0.
                    voiceFileObj.put("fileSize", file.length());
                    attachmentArray.put(voiceFileObj);
                } catch (JSONException e) {
                    DevCloudLog.debug("DevCloudFeedBackFragment", e.getMessage());
                }
            }
            onAttachmentsSelected(attachmentArray);
            // Clearing the stored list means the same recordings are not added again on the next
            // visibility change.
            UserInfoStorage.putList("voiceFiles", (List<String>) null);
        }
    }

    private void bindListeners() {
        mBinding.uploadLogCheckBox.setOnClickListener(this);

        mBinding.headerBack.setOnClickListener(this);

        mBinding.rbProductDemand.setOnClickListener(this);

        mBinding.rbProductDefect.setOnClickListener(this);

        mBinding.rbFunctionalRecommendations.setOnClickListener(this);

        mBinding.uploadLogCheckBox.setOnCheckedChangeListener(this);

        mBinding.submitButton.setOnClickListener(this);

        adapter.setItemClickListener(this);

        mBinding.rootLayout.setOnLinearLayoutTouchListener(this);
    }

    private void initViews() {
        // Pre-highlights the demand button to match feedbackType's initial value "1".
        mBinding.rbProductDemand.setBackgroundResource(R.color.color_48CFA1);
        mBinding.rbProductDemand.setTextColor(getActivity().getResources().getColor(R.color.white));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A zero change duration makes rebinding an item, for example when its playing or checked
        // state changes, redraw at once instead of cross-fading.
        mBinding.attachmentRecyclerView.getItemAnimator().setChangeDuration(0L);
        mBinding.attachmentRecyclerView.setLayoutManager(linearLayoutManager);
        mBinding.attachmentRecyclerView.setNestedScrollingEnabled(false);

        adapter = new FeedBackRecyclerAdapter(R.layout.feedback_attachment_list_cell);
        headerBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R
            .layout.work_item_detail_attachment_header, (ViewGroup) mBinding.attachmentRecyclerView.getParent(), false);
        View headerView = headerBinding.getRoot();
        // The header row holds the add-attachment button and sits ahead of every attachment item.
        adapter.addHeaderView(headerView, -1, 0);
        mBinding.attachmentRecyclerView.setAdapter(adapter);
        // The view model receives the adapter so that adding and removing attachments updates the
        // list this fragment reads through adapter.getData().
        viewModel = new FeedBackViewModel(this, adapter);

        headerBinding.addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevCloudLog.info("DevCloudFeedBackFragment", "addAttachment");
                getFragmentManagement().showPhotoDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The three type cases each set feedbackType and repaint all three buttons: the chosen one
        // gets the color_48CFA1 background and white text, the other two a white background and
        // the title text color.
        switch (v.getId()) {
            case R.id.devcloud_feedback_header_back:
                // Back is ignored while a request is in flight; with unsaved input a confirm
                // dialog appears and closePage runs only from its confirm button.
                if (!submitting) {
                    if (hasUnsavedContent()) {
                        ViewController.getInstance().showConfirmDialog(getString(R.string.devcloud_dont_save_workitem), getString(R
                            .string.devcloud_cancle), getString(R.string
                            .devcloud_confirm), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                DevCloudFeedBackFragment.this.closePage();
                            }
                        });
                    } else {
                        closePage();
                    }
                }
                break;
            case R.id.rb_product_demand:
                feedbackType = "1";
                mBinding.rbProductDemand.setBackgroundResource(R.color.color_48CFA1);
                mBinding.rbProductDemand.setTextColor(getActivity().getResources().getColor(R.color.white));
                mBinding.rbProductDefect.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                mBinding.rbFunctionalRecommendations.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                mBinding.rbProductDefect.setBackgroundResource(R.color.devcloud_white);
                mBinding.rbFunctionalRecommendations.setBackgroundResource(R.color.devcloud_white);
                break;
            case R.id.rb_functional_recommendations:
                feedbackType = "2";
                mBinding.rbProductDemand.setBackgroundResource(R.color.devcloud_white);
                mBinding.rbProductDefect.setBackgroundResource(R.color.devcloud_white);
                mBinding.rbFunctionalRecommendations.setBackgroundResource(R.color.color_48CFA1);
                mBinding.rbProductDemand.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                mBinding.rbProductDefect.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                mBinding.rbFunctionalRecommendations.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
            case R.id.rb_product_defect:
                feedbackType = "3";
                mBinding.rbProductDemand.setBackgroundResource(R.color.devcloud_white);
                mBinding.rbProductDefect.setBackgroundResource(R.color.color_48CFA1);
                mBinding.rbFunctionalRecommendations.setBackgroundResource(R.color.devcloud_white);
                mBinding.rbProductDemand.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                mBinding.rbProductDefect.setTextColor(getActivity().getResources().getColor(R.color.white));
                mBinding.rbFunctionalRecommendations.setTextColor(getActivity().getResources().getColor(R.color
                    .devcloud_system_message_title));
                break;

            case R.id.tv_submit:
                // Validation and the upload or direct request both happen in submitFeedback.
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and leaves submitting false:
     * empty text, disallowed characters, more than 500 characters, a non-empty contact that is
     * neither phone nor email, then a contact over 50 characters. For example, 600 allowed
     * characters pass the regex and stop at the length check, while the contact "abc" fails both
     * patterns and gets the format toast.
     */
    private void submitFeedback() {
        uploadFiles.clear();
        if (!submitting) {
            String content = mBinding.contentEditText.getText().toString();
            String connection = mBinding.contactEditText.getText().toString();

            if (content.length() == 0) {
                ToastUtils.showToast(getString(R.string.description_content_cant_null));
            } else if (!Pattern.matches(contentRegex, content)) {
                ToastUtils.showToast(getString(R.string.description_content_limit));
            } else if (content.length() > 500) {
                ToastUtils.showToast(getString(R.string.description_number_limit));
            } else if (connection.length() > 0 && !Pattern.matches(phoneRegex, connection) && !Pattern
                .matches(emailRegex, connection)) {
                ToastUtils.showToast(getString(R.string.connection_mode_content_limit));
            } else if (connection.length() > 50) {
                ToastUtils.showToast(getString(R.string.connection_mode_number_limit));
            } else {
                // 在手动点完提交之后，状态为 true ，再点击的时候不会做任何事情
                submitting = true;

                // 有附件时先上传附件，上传完成后再提交反馈参数
                // 没有附件时直接提交反馈参数
                String voiceAttachments = buildVoiceAttachments();
                try {

                    JSONArray newJsonArray = new JSONArray(voiceAttachments);
                    if (mBinding.uploadLogCheckBox.isChecked()) {
                        if (newJsonArray.length() > 0) {
                            for (int i = 0; i < newJsonArray.length(); i++) {
                                uploadFiles.add(new File(newJsonArray.getJSONObject(i).getString("src")));
                            }
                        }
                    }
                    // Each attachment item contributes the file at its stored path, after the log
                    // copies.
                    if (adapter.getData() != null && adapter.getData().size() > 0) {
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            uploadFiles.add(new File(adapter.getData().get(i).getPath()));
                        }
                    }
                    // With any file, dispatchEvent receives the whole list and "" as the required
                    // id, and the feedback request is sent later from submitWithAttachments;
                    // without files it is sent here at once.
                    if (uploadFiles.size() > 0) {
                        ViewController.getInstance().showLoading();
                        dispatchEvent(uploadFiles, "");
                    } else {
                        ViewController.getInstance().showLoading();
                        Map<String, Object> params = new HashMap<>();
                        params.put("voc_status", "1");
                        params.put("voc_source", "2");
                        params.put("voc_type", feedbackType);
                        // Here emailOrTel is left out when the contact is empty, whereas
                        // submitWithAttachments always sends it, possibly empty.
                        if (connection.length() > 0) {
                            params.put("emailOrTel", connection);
                        }
                        params.put("content", content);
                        params.put("title", "");
                        MobileHttpService.getInstance().request(new sendFeedBackCallback("hSendFeedbackNew"), "hSendFeedbackNew", params);
                    }

                } catch (JSONException e) {
                    // 解析json失败
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onAttachmentsSelected(JSONArray attachments) {
        // Adding goes through the view model, which owns the adapter's data.
        viewModel.addAttachments(attachments);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_product_demand:
                feedbackType = "1";
                break;
            case R.id.rb_functional_recommendations:
                feedbackType = "2";
                break;
            case R.id.rb_product_defect:
                feedbackType = "3";
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * 附件图片，语音，其他类型点击处理
     */
    @Override
    public void onItemClick(final FeedBackItemViewModel model) {
        // Pictures open the full-screen preview at the tapped picture, voice items toggle
        // playback, and other items open through an external app if the file still exists.
        DevCloudLog.info("DevCloudFeedBackFragment", "onPreviewAttachment");
        int currentSelectedIdx = 0;
        int pictureIndex = 0;
        List<ImageInfo> attachments = new ArrayList<>();
        List<FeedBackItemViewModel> feedBackModelList = adapter.getData();
        if (model.getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.PICTURE) {
            DevCloudLog.info("DevCloudFeedBackFragment", "onPreviewAttachment 0");
            // Gathers only picture items with a non-empty path, in list order, and matches the
            // tapped one by path; for items [picture A, voice, picture B], tapping B gives the
            // list [A, B] and index 1. If two pictures share a path, the later one's index is
            // used.
            for (int i = 0; i < feedBackModelList.size(); i++) {
                if (!TextUtils.isEmpty(feedBackModelList.get(i).getPath()) && feedBackModelList.get(i)
                    .getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.PICTURE) {
                    DevCloudLog.info("DevCloudFeedBackFragment", "onPreviewAttachment 1");
                    File file = new File(feedBackModelList.get(i).getPath());
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setFile(file);
                    attachments.add(imageInfo);
                    if (feedBackModelList.get(i).getPath().equals(model.getPath())) {
                        currentSelectedIdx = pictureIndex;
                    }
                    pictureIndex++;
                }
            }
            // The tapped picture may be left out when its path is empty; this check keeps the
            // index inside the collected list.
            if (attachments.size() > currentSelectedIdx) {
                DevCloudLog.info("DevCloudFeedBackFragment", "onPreviewAttachment 2");
                startImagePreview(attachments, attachments.get(currentSelectedIdx));
            }
        } else if (model.getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.VOICE) {
            // The item's playing flag decides the action: stop and release the recorder, or start
            // playback and set the flag, which the completion listener clears when the recording
            // ends.
            if (model.isPlaying()) {
                model.setPlaying(false);
                getFragmentManagement().releaseRecorder();
            } else {
                getFragmentManagement().playRecording(model.getPath(), new MediaRecorderController.OnMediaCompletionListener() {
                    @Override
                    public void onCompleted() {
                        model.setPlaying(false);
                    }
                });
                model.setPlaying(true);
            }

        } else {
            File file = new File(model.getPath());
            if (file.exists()) {
                LaunchAppUtils.getInstance();
                LaunchAppUtils.openFile(getActivity(), file);
            } else {
                ToastUtils.showToast(getActivity().getString(R.string.file_does_not_exist));
            }

        }
    }

    private void startImagePreview(List<ImageInfo> attachments, ImageInfo currentSelect) {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("ImageInfo", currentSelect);
        // The list is an ArrayList, so the cast to Serializable holds for the list itself.
        intent.putExtra("ImageInfoList", (Serializable) attachments);
        intent.putExtra("CheckBoxHide", true);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemLongClick(DataBindingAdapter.BindingViewHolder holder, FeedBackItemViewModel model) {
        // Every item is marked checked, not just the pressed one, and the flag keeps the next
        // touch-up from undoing it.
        skipLoadMore = true;
        for (FeedBackItemViewModel item : adapter.getData()) {
            item.setChecked(true);
        }
    }

    @Override
    public void onDeleteClick(DataBindingAdapter.BindingViewHolder holder, FeedBackItemViewModel model) {
        // Removal goes through the view model, so the adapter's data and hasUnsavedContent's count
        // stay in step.
        viewModel.removeAttachment(model);
    }

    @Override
    public void onTouchUp() {
        // Any touch-up on the root layout leaves checked mode, except the one that ends a long
        // press.
        if (!skipLoadMore) {
            viewModel.clearChecked();
        } else {
            skipLoadMore = false;
        }
    }

    /**
     * 监听返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallowed while submitting so the page stays open until the callback finishes.
            if (submitting) {
                return true;
            }
            if (hasUnsavedContent()) {
                ViewController.getInstance().showConfirmDialog(getString(R.string.devcloud_dont_save_workitem), getString(R.string
                    .devcloud_cancle), getString(R.string.devcloud_confirm), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            DevCloudFeedBackFragment.this.closePage();
                        }
                    });
                // Consumed while the dialog decides; closePage runs only on confirm.
                return true;
            }
            // With nothing entered the page closes, and the key event still goes on to the
            // superclass.
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean hasUnsavedContent() {
        int contentLength = mBinding.contentEditText.getText().toString().length();
        int phoneLength = mBinding.contactEditText.getText().toString().length();
        int attachmentSize = adapter.getData().size();
        boolean voice = mBinding.uploadLogCheckBox.isChecked();
        boolean other = feedbackType.equals("1") ? false : true;
        // True when there is text, a contact, any attachment, or a type other than "1"; switching
        // to the defect type with every field empty still brings up the confirm dialog.
        boolean result = contentLength > 0 || attachmentSize > 0 || phoneLength > 0 || other ? true : false;
        return result;
    }

    /**
     * 问题反馈上传的重写
     */
    @Override
    protected <T> void dispatchEvent(T data, Object... params) {
        uploadFileNames.clear();
        if (params.length < 1) {
            throw new RuntimeException("feedback upload has wrong id");
        }
        String uploadid = (String) params[0];

        // Both service variants post to the same upload path under the doc-manager base URL.
        String url = Constants.getDocManUrl() + "/v1/docman/common/upload_file";
        if (data instanceof File) {
            File file = (File) data;
            String fileName = file.getName();
            // 先存储文件名，上传成功后提交反馈时使用
            uploadFileNames.add(fileName);
            MultipartBody.Part part = MultipartBody.Part.createFormData("tinyfileName", fileName, RequestBody
                .create(MediaType.parse("application/octet-stream"), file));
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class).uploadTokenFile(url, Constants
                    .getLoginInfo(), "1", "common", Constants.getLoginInfo(), part)
                    .setProgressListener(new UploadLogProgressListener<>(fileName, getActivity(), this, true))
                    .setProgressOnMainThread(true).submit();
            } else {
                String userID = UserInfoStorage.getString("self_user_name", "");
                String oinfo = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class).uploadTokenInfoFile(url, oinfo, userID,
                    userID, "1", "common", Constants.getLoginInfo(), part).setProgressListener(new
                    UploadLogProgressListener<>(fileName, getActivity(), this, true))
                    .setProgressOnMainThread(true).submit();
            }

        } else if (data instanceof Collection<?>) {
            // This local list shadows the field of the same name; from submitFeedback it is that
            // field's list.
            List<File> uploadFiles = (List<File>) data;
            List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
            for (int index = 0; index < uploadFiles.size(); index++) {
                File file = uploadFiles.get(index);
                String fileName = file.getName();
                // 先存储文件名，上传成功后提交反馈时使用
                uploadFileNames.add(fileName);
                parts.add(MultipartBody.Part.createFormData("tinyfileName", fileName, RequestBody
                    .create(MediaType.parse("application/octet-stream"), file)));
            }
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class).uploadTokenFiles(url, Constants
                    .getLoginInfo(), "1", "common", Constants.getLoginInfo(), parts)
                    .setProgressListener(new UploadLogProgressListener<>(uploadFiles, getActivity(), this, true))
                    .setProgressOnMainThread(true).submit();
            } else {
                String userID = UserInfoStorage.getString("self_user_name", "");
                String oinfo = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class).uploadTokenInfoFiles(url, oinfo, userID,
                    userID, "1", "common", Constants.getLoginInfo(), parts)
                    .setProgressListener(new UploadLogProgressListener<>(uploadFiles, getActivity(), this, true))
                    .setProgressOnMainThread(true).submit();
            }

        } else {
            throw new RuntimeException("The type of upload file should be File or List<File>");
        }
    }

    /**
     * 构建日志文件的附件信息，文件先复制到临时目录
     */
    public String buildVoiceAttachments() {
        String resultStr = "";
        List<File> voiceList = DevCloudLog.listLogFiles();
        try {
            JSONArray attachmentArray = new JSONArray();
            for (int i = 0; i < voiceList.size(); i++) {
                String voiceFilePath = voiceList.get(i).getAbsolutePath();
                String voiceFileName =
                    voiceFilePath.substring(voiceFilePath.lastIndexOf("/"), voiceFilePath.lastIndexOf("."));
                String voiceFileSuffix =
                    voiceFilePath.substring(voiceFilePath.lastIndexOf("."), voiceFilePath.length());
                String tempPath = DevCloudLog.logDir + "/temp/" + voiceFileName + "_" + System.currentTimeMillis
                    () + voiceFileSuffix;
                Utils.copySingleFile(voiceFilePath, tempPath);
                JSONObject voiceFileObj = new JSONObject();
                voiceFileObj.put("src", tempPath);
                voiceFileObj.put("fileSize", voiceList.get(i).length());
                attachmentArray.put(voiceFileObj);
            }
            DevCloudLog.debug("DevCloudFeedBackFragment", attachmentArray.toString());
            resultStr = attachmentArray.toString();
        } catch (JSONException e) {
            DevCloudLog.debug("DevCloudFeedBackFragment", e.getMessage());
        }
        return resultStr;
    }

    /**
     * Serves both the direct request and the one sent after uploads. The temp directory is deleted
     * on every response and on failure, and submitting goes back to false on any outcome except
     * success, where the page closes instead.
     */
    private class sendFeedBackCallback extends MobileHttpService.BaseHttpCallback {

        public sendFeedBackCallback(String languageKey) {
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // 删除临时目录下的附件文件
            Utils.deleteRecursive(new File(DevCloudLog.logDir + "/temp"));
            if (response == null || TextUtils.isEmpty(response.getBody())) {
                ViewController.getInstance().hideLoading();
                submitting = false;
                return;
            }
            super.onResponse(response);
            ViewController.getInstance().hideLoading();
            String responseData = response.getBody();
            if (!TextUtils.isEmpty(responseData)) {
                try {
                    JSONObject dataObj = new JSONObject(responseData);
                    // The body must be JSON with a "status" field; any status other than "success"
                    // needs an "error" object with "reason", or the resulting JSONException leads
                    // to the catch, which only resets submitting.
                    String status = dataObj.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        ToastUtils.showToast(getString(R.string.feedback_submit_success));
                        closePage();
                    } else {
                        submitting = false;
                        JSONObject errorObj = dataObj.getJSONObject("error");
                        ViewController.getInstance().showMessage(errorObj.getString("reason"));
                    }
                } catch (JSONException e) {
                    submitting = false;
                    DevCloudLog.debug("DevCloudFeedBackFragment", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            submitting = false;
            Utils.deleteRecursive(new File(DevCloudLog.logDir + "/temp"));
        }
    }

    /**
     * 附件上传完成后的回调方法
     * 携带附件信息、反馈内容、联系方式提交反馈
     */
    public void submitWithAttachments(String data) {
        String connection = mBinding.contactEditText.getText().toString();
        String content = mBinding.contentEditText.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("voc_status", "1");
        params.put("voc_source", "2");
        params.put("voc_type", feedbackType);
        params.put("emailOrTel", connection);
        params.put("content", content);
        params.put("title", "");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                // 移除 pat 字段
                String dataID = jsonArray.getJSONObject(i).getString("store_name");
                jsonArray.getJSONObject(i).remove("pat");
                // 采用当前的时间戳作为 doc_id, voc_upload_id 的参数传递
                jsonArray.getJSONObject(i).put("doc_id", System.currentTimeMillis());
                jsonArray.getJSONObject(i).put("file_name", uploadFileNames.get(i));
                jsonArray.getJSONObject(i).put("voc_upload_id", System.currentTimeMillis());
            }
            params.put("attachments", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            ViewController.getInstance().hideLoading();
            cancelSubmit();
            return;
        }
        // The response goes through the same callback as a direct submit, which closes the page on
        // success.
        MobileHttpService.getInstance().request(new sendFeedBackCallback("hSendFeedbackNew"), "hSendFeedbackNew", params);
    }

    /**
     * 取消提交：重置提交状态并删除临时文件
     */
    public void cancelSubmit() {
        // Resets the flag so the form can be submitted again and removes the log copies made by
        // buildVoiceAttachments.
        submitting = false;
        Utils.deleteRecursive(new File(DevCloudLog.logDir + "/temp"));
    }
}
