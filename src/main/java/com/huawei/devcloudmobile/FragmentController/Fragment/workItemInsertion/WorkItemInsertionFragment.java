/*
 * Drives the screen for creating a new work item by keeping one draft as a JSONObject,
 * workItemJson, which the header, attachment and detail controllers display. onCreateView picks a
 * starting project and type from UserInfoStorage, saved preferences or nothing, builds the draft,
 * and fires HTTP requests whose results come back through onRequestSucceeded and fill in defaults.
 * Other pages report choices through UserInfoStorage keys, which setUserVisibleHint reads back
 * when this fragment becomes visible again. Saving checks subject and description, posts
 * hCreateIssue, and on success uploads attachments, stores the chosen project and type as the next
 * default, and opens the work item list. Any method that changes the draft then calls
 * detailViewController.setData, so initControllers has to run before the first draft is built.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Activity.ImagePreviewActivity;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.HttpCache;
import com.huawei.devcloudmobile.Constants.HttpUploadManager;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DescriptionEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WebViewFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.CustomCoordinatorLayout;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentControl;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.header.HeaderViewController;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Media.MediaRecorderController;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.callback.CallbackManager;
import com.huawei.devcloudmobile.Util.callback.IGlobalCallback;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionMainBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the touch layout, the detail HTTP callback, the attachment
 * control, the detail controller and the header. That lets each controller report user actions
 * here, where they become edits to workItemJson.
 */
public class WorkItemInsertionFragment extends BaseFragment implements CustomCoordinatorLayout.OnTouchListener,
        WorkInsertionDetailHttpRequestCallback.OnHttpRequestCompleteListener, InsertionAttachmentControl.OnInsertionAttachmentListener, InsertionDetailViewController.OnInsertionDetailDialogListener, InsertionDetailViewController.OnInsertionDetailListener, HeaderViewController.OnUpdateHeaderListener {

    private static final String TAG = "WorkItemInsertionFragment";
    private WorkItemInsertionMainBinding binding;
    private HeaderViewController headerViewController;
    private InsertionAttachmentControl attachmentControl;
    private InsertionDetailViewController detailViewController;
    /**
     * Pattern.matches needs the whole subject to be one or more characters from one set. The set
     * is ASCII letters and digits, the CJK range U+4E00 to U+9FA5, whitespace, and the listed
     * ASCII and full-width punctuation. A subject such as "Fix login crash" passes, but a single
     * character outside the set, such as an emoji, fails.
     */
    private String titlePattern = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().'\"\\[\\]<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$";
    /**
     * Uses the same character set as the title, but submitWorkItem applies it only when the
     * description is not empty, so an empty description is accepted.
     */
    private String descriptionPattern = "^[a-zA-Z0-9\\u4E00-\\u9FA5\\s\\^\\-_*&`~\\\\/|;；:：{},!@#$&().'\"\\[\\]<>?·！（）——、‘“”？—。，《》%【】\\\\+]+$";
    /**
     * Holds the title read back from "TitleContentStr" each time the fragment becomes visible. A
     * non-empty value is pushed into the header once, and then the key is cleared.
     */
    private String titleContent = "";
    /**
     * Updated only after the description editor finishes, when "DescriptionClickFinish" is "true".
     * Until then it keeps its previous value, which starts as null.
     */
    private String descriptionContent;
    /**
     * Makes sure the cached title and description are cleared only on the first visibility of this
     * instance, so later visibilities can read what the edit pages wrote.
     */
    private boolean isFirstVisible = true;
    private String workItemTemplate = "{\"project\":{\"id\":,\"name\":\"\",\"uuid\":\"\",\"type\":\"\"},\"type\":{\"name\":\"\",\"id\":},\"priority\":{\"name\":\"\",\"id\":},\"assigned_to\":{\"name\":\"\",\"id\":,\"first_name\":\"\",\"last_name\":\"\",\"image_id\":null,\"nickname\":null,\"remark_name\":null},\"iteration\":{\"name\":\"\",\"id\":},\"severity\":{\"name\":\"\",\"id\":},\"domain\":{\"name\":\"\",\"id\":},\"module\":{\"name\":\"\",\"id\":}}";
    /**
     * The draft being edited. Its keys are project, type, priority, iteration, severity, domain,
     * module, tags, author, assigned_to, start_date, due_date and parent. buildWorkItemJson
     * replaces it as a whole, and every other method changes it in place.
     */
    private JSONObject workItemJson;
    /**
     * Set once a valid submit has started, so a second tap on save does nothing while hCreateIssue
     * is pending. CreateWorkItemCallBack resets it on failure paths.
     */
    private boolean isSubmitting = false;
    /**
     * True only when loadPreferences finds a non-empty "projectUUID" saved by savePreferences
     * after an earlier successful create.
     */
    private boolean hasSavedProject = false;
    private String savedProjectUuid = "";
    private String workItemType;
    private String workItemTypeId;
    private String projectType;
    private String projectName;
    private JSONObject userInfoJson;
    /**
     * userInfoLoaded and membersLoaded let the current-user and project-member responses arrive in
     * either order. Whichever arrives second triggers fillAssigneeFromMembers.
     */
    private boolean userInfoLoaded = false;
    private JSONObject projectMembersJson;
    private boolean membersLoaded = false;
    private JSONObject tempJson = new JSONObject();
    private String draftJson;
    /**
     * Set by loadParentIssue when both the parent id and the parent name are present. It changes
     * the default type in buildWorkItemJson and is passed to the detail controller and the type
     * lists.
     */
    private boolean hasParentIssue = false;
    private String projectUuid;
    /**
     * fromProjectUuid and fromSavedProject choose which uuid the hGetMyProjects response is
     * matched against. If neither is set, the match uuid stays empty.
     */
    private boolean fromProjectUuid = false;
    private boolean fromSavedProject = false;
    private String parentIssueType = "";
    private String parentIssueName = "";
    private String parentIssueId = "";
    private HttpUploadListerner uploadListener;
    /**
     * Static, so one list is shared by all instances. It is rebuilt from the attachment control
     * after each successful create.
     */
    private static List<String> attachmentPaths;
    /**
     * Decides whether closing or pressing back shows the discard confirmation dialog. It is set by
     * edits reported from sub pages, dialogs and date changes.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Set when the attachment list enters selection mode. The next onTouchUp then skips
     * clearSelection once and resets the flag, so the touch that started selection does not end
     * it.
     */
    private boolean skipBackConfirm = false;
    /**
     * 24 × 60 × 60 × 1000 ms. It widens an iteration whose start and due dates parse to the same
     * instant, so that iteration spans one day.
     */
    private long oneDayMillis = 86400000L;

    /**
     * Order matters here. loadParentIssue runs before initControllers, which passes hasParentIssue
     * to the detail controller. loadPreferences runs before buildWorkItemJson, which reads
     * projectName. initControllers runs before any buildWorkItemJson, because that ends in
     * detailViewController.setData.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.work_item_insertion_main, container,
                false);
        // 获取父工作项相关数据
        loadParentIssue();
        loadPreferences();
        initControllers();
        // Registers this fragment as the receiver for WorkInsertionDetailHttpRequestCallback
        // results, which arrive in onRequestSucceeded, onRequestFailed and onAuthError.
        WorkInsertionDetailHttpRequestCallback.setListener(this);

        // A non-empty "project_uuid" means the caller chose the project. The type then comes from
        // "workItem_type", or from "issue_type" when that is empty.
        projectUuid = UserInfoStorage.getString("project_uuid", "");
        if (!TextUtils.isEmpty(projectUuid)) {
            fromProjectUuid = true;
            // 得到项目类型
            String project_type = UserInfoStorage.getString("project_type", "");
            // 得到工作项类型
            String WorkItemType = UserInfoStorage.getString("workItem_type", "");
            String issueType = "";
            //如果传过来的WorkItemType为空，则根据 issue_type创建
            if (TextUtils.isEmpty(WorkItemType)) {
                // getInt defaults to 0, so issueType becomes "0" and is never empty here. That
                // means the issue_type path is always taken when workItem_type is empty.
                issueType = UserInfoStorage.getInt("issue_type", 0) + "";
            }
            int typeIndex = -1;
            String WorkItemTypeId = "";
            String WorkItemTypeName = "";
            // Uses two steps: first the stored code becomes typeIndex, then typeIndex becomes an
            // id and a display name. An unknown code leaves typeIndex at -1 and falls to the
            // default case.
            if (!TextUtils.isEmpty(issueType)) {
                //主要通过判断 issue_type 来判断工作项类型
                if (project_type.equals("normal")) {
                    // Normal projects map issue_type "1", "2" and "3" to the same ids, 需求, 任务 and
                    // 缺陷. Any other code, including the "0" default, becomes 缺陷 with id "3".
                    switch (issueType) {
                        case "1":
                            //需求
                            typeIndex = 0;
                            break;
                        case "2":
                            //任务
                            typeIndex = 1;
                            break;
                        case "3":
                            //缺陷
                            typeIndex = 2;
                            break;
                        default:
                            break;
                    }
                    switch (typeIndex) {
                        case 0:
                            //需求
                            WorkItemTypeId = "1";
                            WorkItemTypeName = "需求";
                            break;
                        case 1:
                            //任务
                            WorkItemTypeId = "2";
                            WorkItemTypeName = "任务";
                            break;
                        case 2:
                            //缺陷
                            WorkItemTypeId = "3";
                            WorkItemTypeName = "缺陷";
                            break;
                        default:
                            WorkItemTypeId = "3";
                            WorkItemTypeName = "缺陷";
                            break;
                    }
                } else {

                    // Other project types map "6" to Feature 6, "7" and "2" to Story 7, and "3" to
                    // Bug 3. Unknown codes leave the id and name empty, which buildWorkItemJson
                    // turns into id 0 and an empty name.
                    switch (issueType) {
                        case "2":
                            typeIndex = 2;
                            break;
                        case "3":
                            typeIndex = 3;
                            break;
                        case "6":
                            //敏捷型项目的类型
                            typeIndex = 0;
                            break;
                        case "7":
                            typeIndex = 1;
                            break;
                        default:
                            break;
                    }

                    switch (typeIndex) {
                        case 0:
                            WorkItemTypeName = "Feature";
                            WorkItemTypeId = "6";
                            break;
                        case 1:
                            WorkItemTypeName = "Story";
                            WorkItemTypeId = "7";
                            break;
                        case 2:
                            WorkItemTypeName = "Story";
                            WorkItemTypeId = "7";
                            break;
                        case 3:
                            WorkItemTypeName = "Bug";
                            WorkItemTypeId = "3";
                            break;
                        default:
                            WorkItemTypeName = "";
                            WorkItemTypeId = "";
                            break;
                    }
                }
            } else {
                //主要通过判断 workItem_type 来判断工作项类型
                if (project_type.equals("normal")) {
                    // workItem_type uses a different numbering from issue_type for normal
                    // projects: "0" and "3" give 缺陷, "1" gives 需求 and "2" gives 任务. Anything else
                    // also gives 缺陷 "3".
                    switch (WorkItemType) {
                        case "0":
                            typeIndex = 0;
                            break;
                        case "1":
                            typeIndex = 1;
                            break;
                        case "2":
                            typeIndex = 2;
                            break;
                        case "3":
                            typeIndex = 3;
                            break;
                        default:
                            break;
                    }
                    switch (typeIndex) {
                        case 0:
                            //缺陷
                            WorkItemTypeId = "3";
                            WorkItemTypeName = "缺陷";
                            break;
                        case 1:
                            //需求
                            WorkItemTypeId = "1";
                            WorkItemTypeName = "需求";
                            break;
                        case 2:
                            //任务
                            WorkItemTypeId = "2";
                            WorkItemTypeName = "任务";
                            break;
                        case 3:
                            //缺陷
                            WorkItemTypeId = "3";
                            WorkItemTypeName = "缺陷";
                            break;
                        default:
                            WorkItemTypeId = "3";
                            WorkItemTypeName = "缺陷";
                            break;
                    }
                } else {

                    // Here "0" is Epic 5, "1" is Feature 6, "2" and "3" are Story 7, and "4" is
                    // Bug 3. The default case empties only the name, and the id keeps its initial
                    // "", which becomes 0 in the draft.
                    switch (WorkItemType) {
                        case "0":
                            //敏捷型项目的类型
                            WorkItemTypeName = "Epic";
                            WorkItemTypeId = "5";
                            break;
                        case "1":
                            //Feature
                            WorkItemTypeName = "Feature";
                            WorkItemTypeId = "6";
                            break;
                        case "2":
                            //Story
                            WorkItemTypeName = "Story";
                            WorkItemTypeId = "7";
                            break;
                        case "3":
                            //Story
                            WorkItemTypeName = "Story";
                            WorkItemTypeId = "7";
                            break;
                        case "4":
                            //Bug
                            WorkItemTypeName = "Bug";
                            WorkItemTypeId = "3";
                            break;
                        default:
                            WorkItemTypeName = "";
                            break;
                    }
                }
            }

            // isInitial is true, so besides the project lists this also requests the project list,
            // severities and the current user, which let the draft fill the project name and
            // default severity.
            buildWorkItemJson(projectUuid, project_type, WorkItemTypeId, WorkItemTypeName, hasParentIssue);
            loadProjectData(projectUuid, true);

        } else {


            // With no explicit project, the draft falls back to the project and type saved by the
            // last successful create. If none was saved, an empty draft is built and
            // loadInitialData requests only data that does not depend on a project.
            if (hasSavedProject) {

                fromSavedProject = true;

                //设置默认值
                buildWorkItemJson(savedProjectUuid, projectType, workItemTypeId, workItemType, hasParentIssue);
                loadProjectData(savedProjectUuid, true);


            } else {
                buildWorkItemJson("", "", "", "", hasParentIssue);
                loadInitialData();

            }

        }
        return binding.getRoot();
    }


    /**
     * 获取保存的WorkItemTypeId
     */
    private void loadPreferences() {
        savedProjectUuid = PreferencesUtils.getString(getActivity(), "projectUUID");
        workItemType = PreferencesUtils.getString(getActivity(), "workItemType");
        workItemTypeId = PreferencesUtils.getString(getActivity(), "workItemTypeId");
        projectType = PreferencesUtils.getString(getActivity(), "projectType");
        projectName = PreferencesUtils.getString(getActivity(), "projectName");
        if (!TextUtils.isEmpty(savedProjectUuid)) {
            hasSavedProject = true;
        }
    }

    /**
     * 获取父工作项传的数据
     */
    private void loadParentIssue() {
        parentIssueType = UserInfoStorage.getString("parent_issue_type", "");
        parentIssueId = UserInfoStorage.getString("parent_issue_id", "");
        parentIssueName = UserInfoStorage.getString("parent_issue_name", "");
        if (!TextUtils.isEmpty(parentIssueId) && !TextUtils.isEmpty(parentIssueName)) {
            hasParentIssue = true;
        }
    }


    /**
     * Replaces workItemJson with a fresh draft. Unknown ids start at 0, which submitWorkItem
     * leaves out of the request, and priority defaults to id 2, 中. Domain and module show 待分配 only
     * when a saved project name exists; otherwise their names stay empty.
     */
    private void buildWorkItemJson(String project_uuid, String type, String workItemTypeId, String workItemTypeName,
                                   boolean hasParentIssue) {
        try {
            JSONObject project = new JSONObject();
            project.put("id", 0);
            if (TextUtils.isEmpty(project_uuid)) {
                project.put("uuid", "");
            } else {
                project.put("uuid", project_uuid);
            }

            project.put("name", "");
            if (!TextUtils.isEmpty(type)) {
                project.put("type", type);
            } else {
                project.put("type", "");
            }

            JSONObject workItemType = new JSONObject();
            if (!TextUtils.isEmpty(workItemTypeId)) {
                workItemType.put("id", workItemTypeId);
            } else {
                workItemType.put("id", 0);
            }
            if (!TextUtils.isEmpty(workItemTypeName)) {
                workItemType.put("name", workItemTypeName);
            } else {
                workItemType.put("name", "");
            }

            JSONObject priority = new JSONObject();
            priority.put("id", 2);
            priority.put("name", "中");

            JSONObject iteration = new JSONObject();
            iteration.put("id", 0);
            iteration.put("name", "待分配");

            JSONObject severity = new JSONObject();
            severity.put("id", 0);
            severity.put("name", "");

            JSONObject domain = new JSONObject();
            domain.put("id", 0);
            if (!TextUtils.isEmpty(projectName)) {
                domain.put("name", "待分配");
            } else {
                domain.put("name", "");
            }

            JSONObject module = new JSONObject();
            module.put("id", 0);//默认给个0
            if (!TextUtils.isEmpty(projectName)) {
                module.put("name", "待分配");
            } else {
                module.put("name", "");
            }
            JSONArray tags = new JSONArray();

            JSONObject author = new JSONObject();
            author.put("id", 0);
            author.put("name", "");


            JSONObject parent = new JSONObject();

            if (hasParentIssue) {
                parent.put("id", parentIssueId);
                parent.put("name", parentIssueName);
            } else {
                // 新建工作项未指定父工作项时,默认值为待分配
                parent.put("id", 0);
                parent.put("name", "待分配");
            }

            JSONObject assignedTo = new JSONObject();
            assignedTo.put("id", 0);
            assignedTo.put("name", "");
            assignedTo.put("last_name", "");
            assignedTo.put("image_id", "");
            // The nickname and remark_name keys are written with trailing spaces, so they differ
            // from "nickname" and "remark_name".
            assignedTo.put("nickname    ", "");
            assignedTo.put("remark_name    ", "");
            workItemJson = new JSONObject();
            workItemJson.put("project", project);
            workItemJson.put("type", workItemType);
            workItemJson.put("priority", priority);
            workItemJson.put("iteration", iteration);
            workItemJson.put("severity", severity);
            workItemJson.put("domain", domain);
            workItemJson.put("module", module);
            workItemJson.put("tags", tags);
            workItemJson.put("author", author);
            workItemJson.put("assigned_to", assignedTo);
            workItemJson.put("due_date", "");
            workItemJson.put("start_date", "");

            workItemJson.put("parent", parent);
            // Refreshes the static type list of PropertySelectionDialog for this project type and
            // type id. It is skipped when no type id is known, which also keeps Integer.parseInt
            // away from an empty string.
            if (!TextUtils.isEmpty(workItemTypeId)) {
                PropertySelectionDialog.setTypeListForOldCreate(type, Integer.parseInt(workItemTypeId), hasParentIssue);
            }
            // With a parent issue the default type moves one level down: Feature 6 becomes Story
            // 7, Story 7 becomes Task 2, and Epic 5 becomes Feature 6. Any other id is kept.
            // Example: a parent chosen while the type is "7" gives a new Task with id "2".
            if (hasParentIssue) {

                JSONObject workItemJsonType = workItemJson.getJSONObject("type");
                if (workItemTypeId.equals("6")) {
                    workItemJsonType.put("id", "7");
                    workItemJsonType.put("name", "Story");

                } else if (workItemTypeId.equals("7")) {

                    workItemJsonType.put("id", "2");
                    workItemJsonType.put("name", "Task");
                } else if (workItemTypeId.equals("5")) {
                    workItemJsonType.put("id", "6");
                    workItemJsonType.put("name", "Feature");
                }

            }

            detailViewController.setData(workItemJson);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the title and description that the edit pages exchange through UserInfoStorage, so
     * text from an earlier creation does not appear in a new draft.
     */
    private void clearCachedContent() {
        // 清除缓存的标题和描述内容
        UserInfoStorage.putString("TitleContentStr", "");
        UserInfoStorage.putString("DescriptionContentStr", "");
    }


    /**
     * On each visibility this applies at most one pending result from another page, checked in
     * this order: chosen item, chosen tags, recorded voice files, title, then description. When
     * hidden, it resets "DescriptionClickFinish" so a finished description is applied only once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                //在首次可见时,清空缓存
                clearCachedContent();
                isFirstVisible = false;
            }

            titleContent = UserInfoStorage.getString("TitleContentStr", "");
            //只有Java页面点击完成之后，才把富文本框的内容保存起来
            if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                descriptionContent = UserInfoStorage.getString("DescriptionContentStr", "");

            }

            try {

                // Each branch clears its own key after use, so the same result is not applied
                // again when the fragment becomes visible a second time.
                if (!TextUtils.isEmpty(UserInfoStorage.getString("choosedItem", ""))) {
                    hasUnsavedChanges = true;
                    applyChosenItem();

                } else if (!TextUtils.isEmpty(UserInfoStorage.getString("choosedTags", ""))) {
                    hasUnsavedChanges = true;
                    applyChosenTags();

                } else if (UserInfoStorage.getList("voiceFiles").size() > 0) {
                    hasUnsavedChanges = true;
                    List<String> subjectAttachmentPaths = UserInfoStorage.getList("voiceFiles");
                    JSONArray subjectAttachmentJson = new JSONArray();
                    for (int i = 0; i < subjectAttachmentPaths.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        DevCloudLog.debug(TAG, "voice path:" + subjectAttachmentPaths.get(i));
                        File file = new File(subjectAttachmentPaths.get(i));
                        try {
                            jsonObject.put("src", file.getAbsolutePath());
                            jsonObject.put("fileSize", file.length());
                            subjectAttachmentJson.put(jsonObject);
                        } catch (JSONException e) {
                            DevCloudLog.error(TAG, e.getMessage());
                        }
                    }
                    onAttachmentsSelected(subjectAttachmentJson);
                    UserInfoStorage.putList("voiceFiles", null);

                } else if (!TextUtils.isEmpty(titleContent)) {
                    hasUnsavedChanges = true;
                    String description = "";
                    // header setData takes subject and description together, so the current
                    // description is read back first to avoid losing it when only the title
                    // changed.
                    if (headerViewController.getWorkItem() != null && headerViewController.getWorkItem().has("description")) {
                        description = headerViewController.getWorkItem().getString("description");
                    }
                    headerViewController.setData(new JSONObject().put("subject", titleContent).put("description", description));
                    UserInfoStorage.putString("TitleContentStr", "");
                    updateSaveButtonState();

                } else {
                    // A finished description edit sets hasUnsavedChanges, so back then asks for
                    // confirmation.
                    if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                        hasUnsavedChanges = true;
                    }
                    // On a visibility with no finished description edit, descriptionContent can
                    // still be null. org.json's put with a null value leaves the key out, so the
                    // header then receives only the subject.
                    String subject = "";
                    if (headerViewController.getWorkItem() != null && headerViewController.getWorkItem().has("subject")) {
                        subject = headerViewController.getWorkItem().getString("subject");
                    }
                    headerViewController.setData(new JSONObject().put("description", descriptionContent).put("subject", subject));
                    //需要把点击完成的键值对移除，保证其它页面正常显示
                    if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                        UserInfoStorage.putString("DescriptionContentStr", "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            UserInfoStorage.putString("DescriptionClickFinish", "false");
        }
    }

    /**
     * Replaces the tags array as a whole with the JSON array written by the tag page. The key is
     * cleared even when parsing fails, so a bad value is not retried.
     */
    private void applyChosenTags() {
        Map<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("project_uuid", WorkItemInfo.getProjectUuid());
        queryParam.put("issue_id", WorkItemInfo.getIssueId());
        try {
            JSONArray jsonArray = new JSONArray(UserInfoStorage.getString("choosedTags", ""));
            workItemJson.put("tags", jsonArray);
            detailViewController.setData(workItemJson);
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
        UserInfoStorage.putString("choosedTags", "");
    }

    /**
     * Dispatches the chosen JSON on "choosedItemKey". A project choice also refreshes the parent
     * query and the save button, because both depend on the project uuid. Unknown keys are
     * ignored.
     */
    private void applyChosenItem() {
        String itemString = UserInfoStorage.getString("choosedItem", "");
        String itemTag = UserInfoStorage.getString("choosedItemKey", "");
        // 清除缓存,避免切换页面时会重复取值
        UserInfoStorage.putString("choosedItem", "");
        DevCloudLog.debug(TAG, itemString);
        try {
            JSONObject item = new JSONObject(itemString);

            // 项目
            if (itemTag.equals("project_uuid")) {
                applyProject(item);
                refreshIssueQuery();
                updateSaveButtonState();

            } else if (itemTag.equals("iteration_id")) {
                applyIteration(item);

            } else if (itemTag.equals("module_id")) {
                applyModule(item);

            } else if (itemTag.equals("assigned_to_id")) {
                applyAssignee(item);
            } else if (itemTag.equals("parent_issue_id")) {
                applyParentIssue(item);
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 选择父工作项
     */
    private void applyParentIssue(JSONObject item) {
        try {
            String id = item.getString("id");
            String subject = item.optString("subject");
            if (!TextUtils.isEmpty(subject)) {
                workItemJson.getJSONObject("parent").put("id", id);
                workItemJson.getJSONObject("parent").put("name", subject);
            } else {
                workItemJson.getJSONObject("parent").put("id", id);
                workItemJson.getJSONObject("parent").put("name", "待分配");
            }
            detailViewController.setData(workItemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新保存按钮状态
     */
    private void updateSaveButtonState() {
        try {
            String project_uuid = workItemJson.getJSONObject("project").getString("uuid");
            String subject = "";
            if (headerViewController.getWorkItem() != null && headerViewController.getWorkItem().has("subject")) {
                subject = headerViewController.getWorkItem().getString("subject");
            }
            if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(project_uuid)) {
                headerViewController.setActionEnabled(true);
            } else {
                headerViewController.setActionEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更换处理人
     */
    private void applyAssignee(JSONObject item) {
        try {
            JSONObject assignedTo = workItemJson.getJSONObject("assigned_to");
            assignedTo.put("id", item.getString("id"));
            assignedTo.put("name", Utils.getDisplayName(item));
            detailViewController.setData(workItemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在项目成员中找到当前用户，将其设为处理人
     */
    private void fillAssigneeFromMembers() {

        try {
            JSONArray membersJsonArray = projectMembersJson.getJSONArray("members");
            projectMembersJson = membersJsonArray.getJSONObject(0);
            projectMembersJson.getJSONArray("group_members");
            for (int i = 0; i < membersJsonArray.length(); i++) {
                JSONArray memberJsonArray = membersJsonArray.getJSONObject(i).getJSONArray("group_members");
                for (int j = 0; j < memberJsonArray.length(); j++) {
                    if (!TextUtils.equals(memberJsonArray.getJSONObject(j).getString("name").toLowerCase(), userInfoJson.getString("user_name").toLowerCase())) {
                    } else {
                        JSONObject userObj = memberJsonArray.getJSONObject(j);
                        JSONObject assignedTo = workItemJson.getJSONObject("assigned_to");
                        assignedTo.put("id", userObj.getString("id"));
                        assignedTo.put("name", Utils.getDisplayName(userObj));
                        detailViewController.setData(workItemJson);
                    }

                }
            }

        } catch (JSONException e) {
            DevCloudLog.error(e);


        }
    }

    /**
     * Id "-1" is the unassigned choice: it sets the name to 待分配 and leaves the dates alone. A real
     * iteration also copies its start and due dates into the draft. The plan-time toast is shown
     * in both cases.
     */
    private void applyIteration(JSONObject item) {
        try {
            JSONObject iteration = workItemJson.getJSONObject("iteration");
            // 待分配
            if ("-1".equals(item.getString("id"))) {
                iteration.put("id", item.getString("id"));
                iteration.put("name", "待分配");
                // 迭代
            } else {
                iteration.put("id", item.getString("id"));
                iteration.put("name", item.getString("name"));
                workItemJson.put("start_date", item.getString("start_date"));
                workItemJson.put("due_date", item.getString("due_date"));
            }
            detailViewController.setData(workItemJson);
            ToastUtils.showToast(getString(R.string.change_iteration_plan_time_adjustment));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing a module also makes its owner the assignee. If the item has no owner object, the
     * module id and name are already changed when the exception stops the method, and the detail
     * view is not refreshed.
     */
    private void applyModule(JSONObject item) {
        try {
            JSONObject module = workItemJson.getJSONObject("module");
            module.put("id", item.getString("id"));
            module.put("name", item.getString("name"));

            JSONObject assignedTo = workItemJson.getJSONObject("assigned_to");
            assignedTo.put("id", item.getJSONObject("owner").getString("id"));
            assignedTo.put("name", item.getJSONObject("owner").getString("name"));
            detailViewController.setData(workItemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching project resets everything that depends on it. Type becomes Story 7 for non-normal
     * projects or 缺陷 3 for normal ones, and module, iteration and domain become -1 with 待分配, which
     * submit leaves out. Priority returns to 中, and project data is reloaded with isInitial false.
     */
    private void applyProject(JSONObject item) {
        try {
            JSONObject project = workItemJson.getJSONObject("project");
            project.put("id", item.getString("id"));
            project.put("name", item.getString("name"));
            project.put("uuid", item.getString("project_uuid"));
            project.put("type", item.getString("type"));
            PropertySelectionDialog.setTypeListForCreate(item.getString("type"), 0);

            // 设置默认工作项类型
            JSONObject type = workItemJson.getJSONObject("type");
            // 敏捷
            if (!TextUtils.equals("normal", item.getString("type"))) {
                type.put("name", "Story");
                type.put("id", 7);
                PropertySelectionDialog.setTypeListForOldCreate("scrum", type.getInt("id"), hasParentIssue);
                // 普通项目
            } else {
                type.put("name", "缺陷");
                type.put("id", 3);

                PropertySelectionDialog.setTypeListForOldCreate("normal", type.getInt("id"), hasParentIssue);

            }

            JSONObject module = workItemJson.getJSONObject("module");
            module.put("id", -1);
            module.put("name", "待分配");

            JSONObject iteration = workItemJson.getJSONObject("iteration");
            iteration.put("id", -1);
            iteration.put("name", "待分配");

            JSONObject domain = workItemJson.getJSONObject("domain");
            domain.put("id", -1);
            domain.put("name", "待分配");

            JSONObject priority = workItemJson.getJSONObject("priority");
            priority.put("id", 2);
            priority.put("name", "中");
            detailViewController.setData(workItemJson);
            loadProjectData(item.getString("project_uuid"), false);
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Clears HttpCache so lists cached for another project are not reused. The detail controller
     * belongs to the attachment control, so the attachment control must be created before the
     * detail listeners are set.
     */
    private void initControllers() {
        // 新建进来的时候,将HttpCache中的数据清空
        HttpCache.clearAll();
        CustomCoordinatorLayout coordinatorLayout = binding.coordinatorLayout;

        // header
        headerViewController = new HeaderViewController(getContext());
        headerViewController.attachTo(coordinatorLayout);
        headerViewController.setListener(this);

        // attachments
        attachmentControl = new InsertionAttachmentControl(getContext());
        attachmentControl.attachTo(coordinatorLayout);
        attachmentControl.setListener(this);

        // detail
        detailViewController = attachmentControl.getDetailController();
        // 设置传进来的状态
        detailViewController.setHasParentIssue(hasParentIssue);
        detailViewController.setListener(this);
        detailViewController.setDialogListener(this);

        binding.coordinatorLayout.setOnTouchListener(this);

    }

    /**
     * Stores the current subject as "initialTitleContent" for TitleEditFragment. The edited title
     * comes back through "TitleContentStr" in setUserVisibleHint.
     */
    @Override
    public void onTitleChanged() {
        if (headerViewController.getWorkItem() != null) {
            try {
                //将header中的标题保存起来，供标题编辑页使用
                UserInfoStorage.putString("initialTitleContent", headerViewController.getWorkItem().getString("subject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            UserInfoStorage.putString("initialTitleContent", "");
        }

        UserInfoStorage.putString("DesComeFromPage", "");
        pushFragment(TitleEditFragment.class);


    }

    /**
     * Behaves like the back key in onKeyUp: it closes at once when nothing changed, and otherwise
     * closes only after the user confirms the discard dialog.
     */
    @Override
    public void onCloseRequested() {

        if (!hasUnsavedChanges) {
            closePage();
        } else {
            ViewController.getInstance().showConfirmDialog(
                    getString(R.string.devcloud_dont_save_workitem), getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null,
                    /*positive*/
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            closePage();
                        }
                    });
        }

    }

    @Override
    public void onSaveRequested() {
        if (!isSubmitting) {
            submitWorkItem();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. They are: empty
     * subject, subject longer than 128 chars, subject outside titlePattern, description longer
     * than 1000 chars, then a non-empty description outside descriptionPattern. Example: a
     * 130-character subject stops at the second check.
     */
    private void submitWorkItem() {
        String subject = "";
        String descrpition = "";
        try {
            // If subject is missing, getString throws before description is read, so both stay ""
            // and the empty-title toast appears.
            subject = headerViewController.getWorkItem().getString("subject");
            descrpition = headerViewController.getWorkItem().getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (subject.length() == 0) {
            ToastUtils.showToast(getString(R.string.project_title_no_word));
            return;
        } else if (subject.length() > 128) {
            ToastUtils.showToast(getString(R.string.project_title_word_exceed_limit));
            return;
        } else if (!Pattern.matches(titlePattern, subject)) {
            ToastUtils.showToast(getString(R.string.project_title_word_rules));
            return;
        } else if (descrpition.length() > 1000) {
            ToastUtils.showToast(getString(R.string.project_description_word_exceed_limit));
            return;
        } else if (!descrpition.isEmpty() && !Pattern.matches(descriptionPattern, descrpition)) {
            ToastUtils.showToast(getString(R.string.project_description_word_rules));
            return;
        } else {
            // Set before the request is sent and cleared by a server error, an unreadable
            // response or a failure.
            // After a successful create it stays true.
            isSubmitting = true;
            String project_uuid;
            String type_id;
            String start_date;
            String due_date;
            String assigned_to_id;
            String severity_id;
            try {
                // Reading any of these keys can throw. The catch below then resets isSubmitting,
                // because no request was sent and loading is not shown.
                project_uuid = workItemJson.getJSONObject("project").getString("uuid");
                type_id = workItemJson.getJSONObject("type").getString("id");
                start_date = workItemJson.getString("start_date");
                due_date = workItemJson.getString("due_date");
                assigned_to_id = workItemJson.getJSONObject("assigned_to").getString("id");
                severity_id = workItemJson.getJSONObject("severity").getString("id");
                Map<String, Object> param = new HashMap<>();
                param.put("project_uuid", project_uuid);
                param.put("subject", subject);
                // "&" is escaped first so the entities added by the later replacements are not
                // escaped twice. Example: `a <b>` becomes `a&nbsp;&lt;b&gt;` inside the styled
                // <p>.
                String newDescription = "<p style='font-size: 20px;font-weight: normal;line-height: 30px'>" + descrpition.replaceAll("&", "&amp;").replaceAll(" ", "&nbsp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;") + "</p>";
                param.put("description", newDescription);
                param.put("type_id", type_id);
                param.put("priority_id", workItemJson.getJSONObject("priority").getString("id"));
                // 变成接口需要的格式
                param.put("start_date", Utils.parseDate(start_date));
                param.put("due_date", Utils.parseDate(due_date));

                param.put("expected_work_hours", "0.0");
                param.put("assigned_to_id", assigned_to_id);
                param.put("severity_id", severity_id);

                //添加父工作项ID
                if (!TextUtils.isEmpty(workItemJson.getJSONObject("parent").getString("id"))) {
                    param.put("parent_id", workItemJson.getJSONObject("parent").getString("id"));
                }
                // 添加迭代
                if (workItemJson.getJSONObject("iteration").getInt("id") > 0) {
                    param.put("iteration_id", workItemJson.getJSONObject("iteration").getInt("id"));
                }
                if (workItemJson.getJSONObject("module").getInt("id") > 0) {
                    param.put("module_id", workItemJson.getJSONObject("module").getInt("id"));

                }
                if (workItemJson.getJSONObject("domain").getInt("id") > 0) {
                    param.put("domain_id", workItemJson.getJSONObject("domain").getInt("id"));
                }
                if (workItemJson.getJSONArray("tags").length() > 0) {
                    param.put("tags", workItemJson.getJSONArray("tags"));
                }
                //父工作项
                if (workItemJson.getJSONObject("parent").getInt("id") > 0) {
                    param.put("parent_issue_id", workItemJson.getJSONObject("parent").getInt("id"));
                }
                // 创建工作项
                MobileHttpService.getInstance().request(new CreateWorkItemCallBack(project_uuid, type_id), "hCreateIssue", param);
                ViewController.getInstance().showLoading();
            } catch (JSONException e) {
                e.printStackTrace();
                isSubmitting = false;
            }
        }

    }

    /**
     * Keeps the project uuid and type id as they were at submit time. The attachment upload and
     * the statistics event then use those values even if the draft changes while the request is
     * pending.
     */
    private class CreateWorkItemCallBack extends MobileHttpService.BaseHttpCallback {
        private String projectUuid;
        private String typeId;

        public CreateWorkItemCallBack(String projectUuid, String typeId) {
            this.projectUuid = projectUuid;
            this.typeId = typeId;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String response = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(response)) {
                // Marks that the create succeeded, so a JSON error afterwards, for example a
                // missing result.issue.id, does not reset isSubmitting or hide the loading a
                // second time.
                boolean created = false;
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        created = true;
                        ViewController.getInstance().hideLoading();
                        savePreferences();
                        //上传附件
                        List<InsertionAttachmentItemViewModel> attachmentItems = attachmentControl.getAttachments();
                        // Attachments are uploaded only when the list has more than one entry, and
                        // the loop starts at 1, so the first entry is never uploaded. Example:
                        // three entries upload the paths of entries 1 and 2.
                        if (attachmentItems.size() > 1) {
                            attachmentPaths = new ArrayList<>();
                            for (int i = 1; i < attachmentItems.size(); i++) {
                                InsertionAttachmentItemViewModel item = attachmentItems.get(i);
                                attachmentPaths.add(item.getFilePath());
                            }
                            uploadAttachments(attachmentPaths, projectUuid, responseJson.getJSONObject("result").getJSONObject("issue").getString("id"));
                        }
                        // Type id "3" counts as a created bug, and "1" or "7" as a created demand.
                        // Other types record no event.
                        if ("3".equals(typeId)) {
                            StatisticsManager.create(getActivity()).trackEvent("create_bug_count");
                        } else if ("1".equals(typeId) || "7".equals(typeId)) {
                            StatisticsManager.create(getActivity()).trackEvent("create_demand_count");
                        }
                        // Sets a flag in UserInfoStorage, "needRequestAwaitWorkItem", and then
                        // moves to the created project's list.
                        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
                        openCreatedProject();
                    } else {
                        // A failed create ends the submit so the user can retry. Two error codes
                        // get their own localized toasts, and every other error shows the server's
                        // reason text.
                        isSubmitting = false;
                        ViewController.getInstance().hideLoading();
                        //用户不属于项目
                        if (TextUtils.equals(responseJson.getJSONObject("error").getString("code"), "DEV_21_100316")) {
                            ToastUtils.showToast(getActivity().getString(R.string.users_are_not_in_the_project));
                        }
                        //余额未结清
                        else if (TextUtils.equals(responseJson.getJSONObject("error").getString("code"), "DEV_21_500549")) {
                            ToastUtils.showToast(getActivity().getString(R.string.insufficient_account_balance));
                        } else {
                            ViewController.getInstance().showMessage(responseJson.getJSONObject("error").getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                    if (!created) {
                        isSubmitting = false;
                        ViewController.getInstance().hideLoading();
                    }
                }
            } else {
                isSubmitting = false;
                ViewController.getInstance().hideLoading();
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            isSubmitting = false;
            ViewController.getInstance().hideLoading();
        }
    }


    /**
     * Stores the current description as "initialDescriptionContent" for DescriptionEditFragment.
     * The edit comes back through "DescriptionContentStr" once "DescriptionClickFinish" is "true".
     */
    @Override
    public void onDescriptionChanged() {
        headerViewController.getWorkItem();
        if (headerViewController.getWorkItem() != null) {
            try {
                UserInfoStorage.putString("initialDescriptionContent", headerViewController.getWorkItem().getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            UserInfoStorage.putString("initialDescriptionContent", "");
        }
        UserInfoStorage.putString("DesComeFromPage", "");
        pushFragment(DescriptionEditFragment.class);
    }

    /**
     * Clears the attachment selection on touch-up, except right after selection mode was entered,
     * when it only resets the one-shot flag.
     */
    @Override
    public void onTouchUp() {
        if (!skipBackConfirm) {
            attachmentControl.clearSelection();
        } else {
            skipBackConfirm = false;
        }
    }


    @Override
    public void onAddClicked() {
        getFragmentManagement().showPhotoDialog();
    }

    @Override
    public void onSelectionModeEntered() {
        skipBackConfirm = true;
    }

    /**
     * Pictures open in a preview of every picture attachment that has a path. Voice items toggle
     * playback. Any other file opens through LaunchAppUtils if it exists, and otherwise a toast
     * says it is missing.
     */
    @Override
    public void onItemSelected(List<InsertionAttachmentItemViewModel> items,
                               InsertionAttachmentItemViewModel selectedItem) {
        DevCloudLog.debug(TAG, "onPreviewAttachment");
        List<ImageInfo> fileList = new ArrayList<>();
        if (selectedItem.getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.PICTURE) {
            DevCloudLog.debug(TAG, "onPreviewAttachment 0");
            int currentPos = 0;
            int index = 0;
            // currentPos counts only items that are added to fileList. Example: items [empty path,
            // picture A, voice V, picture B] with B selected give fileList [A, B] and currentPos
            // 1.
            for (int i = 0; i < items.size(); i++) {
                if (!TextUtils.isEmpty(items.get(i).getFilePath())
                        && items.get(i).getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.PICTURE) {
                    DevCloudLog.debug(TAG, "onPreviewAttachment 1");
                    File file = new File(items.get(i).getFilePath());
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setFile(file);

                    fileList.add(imageInfo);
                    if (items.get(i).getFilePath().equals(selectedItem.getFilePath())) {
                        currentPos = index;
                    }
                    index++;
                }
            }
            if (fileList.size() > currentPos) {
                DevCloudLog.debug(TAG, "onPreviewAttachment 2");
                startImagePreview(fileList, fileList.get(currentPos));
            }
        } else if (selectedItem.getAttachmentType() == InsertionAttachmentItemViewModel.AttachmentType.VOICE) {
            if (selectedItem.isPlaying()) {
                selectedItem.setPlaying(false);
                // 停止语音播放
                getFragmentManagement().releaseRecorder();

            } else {
                // The completion listener clears the playing flag when playback ends by itself.
                // Tapping again while playing releases the recorder instead.
                getFragmentManagement().playRecording(selectedItem.getFilePath(), new MediaRecorderController.OnMediaCompletionListener() {
                    @Override
                    public void onCompleted() {
                        selectedItem.setPlaying(false);

                    }

                });
                selectedItem.setPlaying(true);

            }
        } else {
            File file = new File(selectedItem.getFilePath());

            if (file.exists()) {
                LaunchAppUtils.getInstance();
                LaunchAppUtils.openFile(getActivity(), file);
            } else {
                ToastUtils.showToast(getActivity().getString(R.string.file_does_not_exist));
            }
        }
    }

    @Override
    public void onCollapse() {
        headerViewController.collapse();
    }

    /**
     * Opens a local HTML page in WebViewFragment. The page gets its title and the whole draft
     * through UserInfoStorage, and its choice returns through "choosedItem" or "choosedTags". An
     * unknown field gets an empty title and the default list page.
     */
    @Override
    public void onSubPageRequested(String field) {
        String detailTitle = "";
        UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/workItemDetailListN.html");
        switch (field) {
            case "assigned_to":
                detailTitle = "选择处理人";
                break;
            case "project":
                detailTitle = "选择项目";
                break;
            case "module":
                detailTitle = "选择模块";
                break;
            case "domain":
                detailTitle = "选择领域";
                break;
            case "iteration":
                detailTitle = "选择迭代";
                break;
            case "description":
                detailTitle = "查看描述";
                UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/workItemDescription.html");
                break;
            case "tags":
                detailTitle = "编辑标签";
                UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/workItemTagN.html");
                break;

            case "parent":
                detailTitle = "选择父工作项";
                UserInfoStorage.putString("web_view_fragment_url", "file:///android_asset/page/workItemSubPage/parentIssueList.html");
                break;
            default:
                break;
        }

        UserInfoStorage.putString("web_view_fragment_title", detailTitle);
        UserInfoStorage.putString("workItemInfo", workItemJson.toString());
        pushFragment(WebViewFragment.class);
    }

    /**
     * Only start_date and due_date are applied from the map. A change marks the draft unsaved only
     * when the new value differs from the stored one, so setting the same date again does not
     * trigger the discard dialog.
     */
    @Override
    public void onFieldsChanged(Map<String, String> dateMap) {
        try {
            for (String key : dateMap.keySet()) {
                if (TextUtils.equals(key, "start_date")) {
                    if (!TextUtils.equals(workItemJson.getString("start_date"),
                            dateMap.get("start_date"))) {
                        hasUnsavedChanges = true;
                    }

                    workItemJson.put("start_date", dateMap.get("start_date"));

                    detailViewController.setData(workItemJson);
                } else if (TextUtils.equals(key, "due_date")) {
                    if (!TextUtils.equals(workItemJson.getString("due_date"), dateMap.get("due_date"))) {
                        hasUnsavedChanges = true;
                    }
                    workItemJson.put("due_date", dateMap.get("due_date"));
                    detailViewController.setData(workItemJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles responses from WorkInsertionDetailHttpRequestCallback by key. Any JSON error in a
     * branch without its own catch is logged, and the rest of that response is skipped.
     */
    @Override
    public void onRequestSucceeded(String key, JSONObject response) {
        try {
            switch (key) {
                case "hGetMilestone":

                    JSONArray iterationArray = response.getJSONArray("iterations");
                    try {
                        // With several iterations, the one whose range contains now is chosen, and
                        // the last one is the fallback. Example: iterations covering days 1–14 and
                        // 15–28, with today day 20, give index 1. If today is day 40, the last one
                        // is still chosen.
                        if (iterationArray.length() > 1) {
                            JSONObject iteration = workItemJson.getJSONObject("iteration");
                            // 获取到当前时间
                            long nowTime = System.currentTimeMillis();
                            // 查询迭代　若获取到的迭代中没有符合当前时间的迭代，取最后一个迭代
                            int index = iterationArray.length() - 1;

                            for (int i = 0; i < iterationArray.length(); i++) {
                                Long startDate = Utils.parseDate(iterationArray.getJSONObject(i).getString("start_date"));
                                Long endDate = Utils.parseDate(iterationArray.getJSONObject(i).getString("due_date"));
                                // 若开始时间和结束时间一样，则结束时间按加一天计算
                                if (startDate.equals(endDate)) {
                                    endDate += oneDayMillis;
                                }
                                // 符合当前时间,则index=i
                                if (nowTime >= startDate && nowTime <= endDate) {
                                    index = i;
                                    break;
                                }
                            }
                            iteration.put("id", iterationArray.getJSONObject(index).getString("id"));
                            iteration.put("name", iterationArray.getJSONObject(index).getString("name"));
                            // 设置当前迭代的开始时间和结束时间
                            workItemJson.put("start_date", iterationArray.getJSONObject(index).getString("start_date"));
                            workItemJson.put("due_date", iterationArray.getJSONObject(index).getString("due_date"));
                        } else if (iterationArray.length() == 1) {
                            JSONObject iteration = workItemJson.getJSONObject("iteration");
                            iteration.put("id", iterationArray.getJSONObject(0).getString("id"));
                            iteration.put("name", iterationArray.getJSONObject(0).getString("name"));
                            // 设置当前迭代的开始时间和结束时间
                            workItemJson.put("start_date", iterationArray.getJSONObject(0).getString("start_date"));
                            workItemJson.put("due_date", iterationArray.getJSONObject(0).getString("due_date"));
                        } else {
                            // 当前迭代不存在,给工作项初值
                            setDefaultDates();
                        }
                        detailViewController.setData(workItemJson);
                    } catch (JSONException e) {
                        DevCloudLog.error(e);
                    }
                    break;
                case "hGetCurrentUserInfo":
                    userInfoLoaded = true;
                    userInfoJson = response;
                    if (membersLoaded) {
                        fillAssigneeFromMembers();
                    }
                    break;
                case "hGetUserListByProjectId":
                    membersLoaded = true;
                    projectMembersJson = response;
                    if (userInfoLoaded) {
                        fillAssigneeFromMembers();
                    }
                    break;

                // Fills the project's id, name and type from the list entry whose project_uuid
                // equals the uuid that started this screen. When the draft came from neither
                // source, match_uuid stays "" and only an entry with an empty uuid would match.
                case "hGetMyProjects":
                    try {

                        String match_uuid = "";
                        JSONArray projects = response.getJSONArray("projects");
                        if (fromSavedProject) {
                            match_uuid = savedProjectUuid;
                        } else if (fromProjectUuid) {
                            match_uuid = projectUuid;
                        }
                        for (int i = 0; i < projects.length(); i++) {
                            JSONObject jsonObject = projects.getJSONObject(i);

                            if (TextUtils.equals(match_uuid, jsonObject.getString("project_uuid"))) {
                                JSONObject project = workItemJson.getJSONObject("project");
                                project.put("id", jsonObject.getString("id"));
                                project.put("name", jsonObject.getString("name"));
                                project.put("uuid", jsonObject.getString("project_uuid"));
                                project.put("type", jsonObject.getString("type"));
                                detailViewController.setData(workItemJson);
                            }
                        }


                    } catch (JSONException e) {
                        DevCloudLog.error(e);
                    }
                    break;
                case "hGetStatus":
                    PropertySelectionDialog.initData("status", response.getJSONArray("statuses"));
                    break;
                // Stores the severities for the selection dialog and copies each is_default entry
                // into the draft. If several are marked default, the last one wins.
                case "hGetSeverity":
                    PropertySelectionDialog.initData("severity", response.getJSONArray("severities"));
                    JSONArray severities = response.getJSONArray("severities");
                    for (int i = 0; i < severities.length(); i++) {
                        if (severities.getJSONObject(i).getBoolean("is_default")) {
                            workItemJson.getJSONObject("severity").put("name", severities.getJSONObject(i).getString("name")).put("id", severities.getJSONObject(i).getString("id"));
                            detailViewController.setData(workItemJson);
                        }
                    }
                    break;
                case "hGetDomain":
                    PropertySelectionDialog.initData("domain", response.getJSONArray("domains"));
                    break;
                case "hQueryProjectTags":
                    // Stores the project's tags as a JSON string under "allTaglist", in
                    // UserInfoStorage.
                    UserInfoStorage.putString("allTaglist", response.getJSONArray("tags").toString());
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }

    }


    // 当前时间的迭代不存在,此时给workItem一个默认的初始值
    private void setDefaultDates() {
        String startDate = Utils.formatDate(new Date());
        String dueDate = Utils.getDateAfterDays(new Date(), 1);
        try {
            workItemJson.put("start_date", startDate);
            workItemJson.put("due_date", dueDate);
            workItemJson.put("name", "待分配");

            draftJson = workItemJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Authentication errors and failed requests leave the draft and the loading flags as they are,
     * so fields keep their placeholder values.
     */
    @Override
    public void onAuthError() {

    }

    @Override
    public void onRequestFailed(String key) {

    }


    /**
     * Adds each JSON entry to the attachment list. The voice-file branch of setUserVisibleHint
     * builds these entries with src and fileSize.
     */
    @Override
    protected void onAttachmentsSelected(JSONArray attachments) {
        attachmentControl.addAttachments(attachments);
    }

    /**
     * With no project chosen, it requests only the project list, severities and the current user.
     * Project members are not loaded, so fillAssigneeFromMembers cannot run until a project is
     * chosen.
     */
    private void loadInitialData() {
        HttpCache.markPending("hGetMyProjects");
        Map<String, String> params = new HashMap<>();
        params.put("query_type", "simplify");
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetMyProjects"), "hGetMyProjects", params);

        Map<String, Object> HGetSeverityParams = new HashMap<>();
        // Severities are requested with the uuid from WorkItemInfo, not the draft, because the
        // draft has no project yet.
        HGetSeverityParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetSeverity"), "hGetSeverity", HGetSeverityParams);

        HashMap<String, Object> HGetCurrentUserInfoParams = new HashMap<>();
        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetCurrentUserInfo"), "hGetCurrentUserInfo", HGetCurrentUserInfoParams);

        setDefaultDates();


        detailViewController.setData(workItemJson);
    }

    /**
     * Clears cached responses and the list strings that the selection pages store. Several keys
     * are requested twice, once with the HttpServiceResultWebImpl callback and once with
     * WorkInsertionDetailHttpRequestCallback, whose result reaches onRequestSucceeded. Each
     * markPending is called before its request is sent.
     */
    private void loadProjectData(String uuid, boolean isInitial) {
        HttpCache.clearAll();
        refreshIssueQuery();
        UserInfoStorage.putString("userList", "");
        UserInfoStorage.putString("domainList", "");
        UserInfoStorage.putString("moduleList", "");
        UserInfoStorage.putString("iterationList", "");
        UserInfoStorage.putString("projectList", "");
        // Only the first load needs the project list, severities and current user. A later project
        // switch from applyProject skips them and reloads only per-project data.
        if (isInitial) {
            HttpCache.markPending("hGetMyProjects");
            Map<String, String> params = new HashMap<>();
            params.put("query_type", "simplify");
            MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetMyProjects"), "hGetMyProjects", params);

            Map<String, Object> HGetSeverityParams = new HashMap<>();
            HGetSeverityParams.put("project_uuid", WorkItemInfo.getProjectUuid());
            MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetSeverity"), "hGetSeverity", HGetSeverityParams);

            HashMap<String, Object> HGetCurrentUserInfoParams = new HashMap<>();
            MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetCurrentUserInfo"), "hGetCurrentUserInfo", HGetCurrentUserInfoParams);
            // 再次请求项目列表,结果交给本页面处理
            HttpCache.markPending("hGetMyProjects");
            Map<String, Object> myProjectParam = new HashMap<>();
            myProjectParam.put("query_type", "simplify");
            MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetMyProjects"), "hGetMyProjects", myProjectParam);


        }
        HttpCache.markPending("hGetMilestone");
        Map<String, String> iterationParam = new HashMap<>();
        iterationParam.put("project_uuid", uuid);

        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetMilestone"), "hGetMilestone", iterationParam);

        Map<String, String> userListParams = new HashMap<>();
        HttpCache.markPending("hGetUserListByProjectId");
        userListParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetUserListByProjectId"), "hGetUserListByProjectId", userListParams);


        HttpCache.markPending("hGetMilestone");
        Map<String, String> iterationParams = new HashMap<>();
        iterationParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetMilestone"), "hGetMilestone", iterationParams);

        HttpCache.markPending("hGetModule");
        Map<String, String> moduleParams = new HashMap<>();
        moduleParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetModule"), "hGetModule", moduleParams);

        HttpCache.markPending("hQueryProjectTags");
        Map<String, String> tagsParams = new HashMap<>();
        tagsParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hQueryProjectTags"), "hQueryProjectTags", tagsParams);

        HttpCache.markPending("hQueryProjectTags");
        Map<String, String> HQueryProjectTagsParams = new HashMap<>();
        HQueryProjectTagsParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hQueryProjectTags"), "hQueryProjectTags", HQueryProjectTagsParams);

        Map<String, Object> HGetDomainParams = new HashMap<>();
        HGetDomainParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetDomain"), "hGetDomain", HGetDomainParams);

        HttpCache.markPending("hGetUserListByProjectId");
        Map<String, Object> HGetUserListParams = new HashMap<>();
        HGetUserListParams.put("project_uuid", uuid);
        MobileHttpService.getInstance().request(new WorkInsertionDetailHttpRequestCallback("hGetUserListByProjectId"), "hGetUserListByProjectId", HGetUserListParams);


        // Module and domain return to -1 and 待分配 for the new project, so values from the earlier
        // project are not submitted.
        try {
            JSONObject module = workItemJson.getJSONObject("module");
            module.put("id", -1);
            module.put("name", "待分配");

            JSONObject domain = workItemJson.getJSONObject("domain");
            domain.put("id", -1);
            domain.put("name", "待分配");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        detailViewController.setData(workItemJson);

    }

    /**
     * Copies the chosen id and name into the field's object. A name change marks the draft
     * unsaved. Changing the type also resets the parent and reruns the parent query, because
     * getTrackerIds depends on the type.
     */
    @Override
    public void onDialogItemChosen(String field, DialogItemViewModel data) {
        try {
            JSONObject fieldObject = workItemJson.getJSONObject(field);
            if (!TextUtils.equals(workItemJson.getJSONObject(field).getString("name"), data.getName())) {
                hasUnsavedChanges = true;
            }
            fieldObject.put("id", data.getId());
            fieldObject.put("name", data.getName());
            detailViewController.setData(workItemJson);
            if ("type".equals(field)) {
                // 重置父工作项
                JSONObject parentIssue = workItemJson.getJSONObject("parent");
                parentIssue.put("id", 0);
                parentIssue.put("name", "待分配");
                refreshIssueQuery();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens ImagePreviewActivity at the selected image, with the checkbox hidden. The cast works
     * because onItemSelected builds the list as an ArrayList.
     */
    private void startImagePreview(List<ImageInfo> fileList, ImageInfo imageInfo) {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("ImageInfo", imageInfo);
        intent.putExtra("ImageInfoList", (Serializable) fileList);
        intent.putExtra("CheckBoxHide", true);
        getActivity().startActivity(intent);
    }

    /**
     * Writes the five keys that loadPreferences reads, so the next new work item starts with the
     * same project and type. Any missing key stops the method before later keys are written.
     */
    private void savePreferences() {
        String project_uuid;
        String project_type;
        String project_name;
        String workItem_type;
        String workItem_type_id;
        try {
            project_uuid = workItemJson.getJSONObject("project").getString("uuid");
            project_type = workItemJson.getJSONObject("project").getString("type");
            project_name = workItemJson.getJSONObject("project").getString("name");
            workItem_type = workItemJson.getJSONObject("type").getString("name");
            workItem_type_id = workItemJson.getJSONObject("type").getString("id");
            PreferencesUtils.putString(getActivity(), "projectUUID", project_uuid);
            PreferencesUtils.putString(getActivity(), "workItemType", workItem_type);
            PreferencesUtils.putString(getActivity(), "workItemTypeId", workItem_type_id);
            PreferencesUtils.putString(getActivity(), "projectType", project_type);
            PreferencesUtils.putString(getActivity(), "projectName", project_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Publishes the created item's project and type in UserInfoStorage, resets the cached work
     * items, then pushes the list page and switches to tab 0 of DevCloudFragment.
     */
    private void openCreatedProject() {
        FragmentManagement fragmentManagement = getFragmentManagement();
        try {
            String uuid = workItemJson.getJSONObject("project").getString("uuid");
            String name = workItemJson.getJSONObject("project").getString("name");
            String type = workItemJson.getJSONObject("project").getString("type");
            String work_item_type = workItemJson.getJSONObject("type").getString("id");
            UserInfoStorage.putString("project_uuid", uuid);
            UserInfoStorage.putString("project_subject", name);
            UserInfoStorage.putString("project_type", type);
            UserInfoStorage.putString("workitem_type_id", work_item_type);
            Utils.resetWorkItems();
            pushFragment(WorkItemListFragment.class);
            fragmentManagement.navigateToTab(DevCloudFragment.class, 0);
        } catch (JSONException e) {
            DevCloudLog.error(e);
        }

    }

    /**
     * 上传附件
     */
    public void uploadAttachments(List<String> filepath, String project_uuid, String issue_uuid) {
        uploadListener = new HttpUploadListerner();
        HttpUploadManager.getInstance().addListener(uploadListener);
        HttpUploadManager.getInstance().startUpload(filepath, project_uuid, issue_uuid, getActivity());
    }


    /**
     * Handles back only when the key-up event was tracked and not canceled, and returns true to
     * consume it. Unsaved edits show the same discard confirmation as onCloseRequested.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {

            if (!hasUnsavedChanges) {
                closePage();
            } else {
                ViewController.getInstance().showConfirmDialog(
                        getString(R.string.devcloud_dont_save_workitem), getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null,
                        /*positive*/
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                closePage();
                            }
                        });
            }
            return true;
        }
        return false;
    }

    /**
     * Success and failure both mark the callback key "uploadDone" in UserInfoStorage. On failure
     * the registered callback, if any, receives an empty string instead of the server result.
     */
    private class HttpUploadListerner implements HttpUploadManager.HttpUploadListener {

        @Override
        public void onUploadSuccess(String callbackKey, String result) {

            UserInfoStorage.putString(callbackKey, "uploadDone");
            DevCloudLog.debug(TAG, "uploadDone:" + callbackKey);
            IGlobalCallback callback = CallbackManager.getInstance().get(callbackKey);
            if (callback != null) {
                DevCloudLog.debug(TAG, "executeCallback");
                callback.onCallback(result);
            } else {
                DevCloudLog.debug(TAG, "callback is null");
            }
        }

        @Override
        public void onUploadFailure(String callbackKey, String result) {

            UserInfoStorage.putString(callbackKey, "uploadDone");
            DevCloudLog.debug(TAG, "uploadFailed");
            IGlobalCallback callback = CallbackManager.getInstance().get(callbackKey);
            if (callback != null) {
                DevCloudLog.debug(TAG, "executeCallback");
                callback.onCallback("");
            }
        }


    }

    /**
     * Passes only non-empty responses on to the web callback. For a failed status with the
     * specific error code it clears the saved project defaults, so the next new work item does not
     * start from that project. A failed request removes its HttpCache entry.
     */
    public class IssueHttpServiceAsyncResultCallback extends HttpServiceResultWebImpl.HttpServiceAsyncResultCallback {

        private String mKey;


        public IssueHttpServiceAsyncResultCallback(String key) {
            super(key);
            mKey = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {

            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                super.onResponse(retrofitResponse);
                DevCloudLog.debug(TAG, "jdoe mKey: " + mKey);
                DevCloudLog.debug(TAG, "jdoe retrofitResponse.body: " + retrofitResponse.getBody());
                responseBody = retrofitResponse.getBody();
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        responseJson = new JSONObject(responseBody);
                        if (!TextUtils.equals(responseJson.getString("status"), "success")) {
                            if ("DEV_21_100169".equals(responseJson.getJSONObject("error").getString("code"))) {
                                clearProjectPrefs();
                            }
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error(TAG, e.getMessage());
                    }

                }
            }
        }

        private void clearProjectPrefs() {
            // The response can arrive after the fragment has left its activity. The null check
            // then skips the preference writes instead of calling PreferencesUtils without a
            // context.
            if (getActivity() != null) {
                PreferencesUtils.putString(getActivity(), "projectUUID", "");
                PreferencesUtils.putString(getActivity(), "workItemType", "");
                PreferencesUtils.putString(getActivity(), "workItemTypeId", "");
                PreferencesUtils.putString(getActivity(), "projectType", "");
                PreferencesUtils.putString(getActivity(), "projectName", "");
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            HttpCache.removeEntry(mKey);

        }

    }


    /**
     * Stores the parent-query parameters first, then requests up to 100 candidate parent issues
     * for the draft's project. Watched items come first, then the newest created and then status.
     * The tracker ids come from getTrackerIds.
     */
    private void refreshIssueQuery() {
        try {
            String project_uuid = workItemJson.getJSONObject("project").getString("uuid");
            // 保存查询参数
            saveParentQueryParam();

            HttpCache.markPending("hQueryIssue");
            Map<String, Object> params = new HashMap<>();
            params.put("project_uuid", project_uuid);
            params.put("page_size", "100");
            params.put("page_no", "1");
            // 增加排序字段
            params.put("sort", "is_watcher:desc,created_on:desc,status:desc");
            params.put("tracker_id", getTrackerIds());
            if (workItemJson.getJSONObject("project").getString("type").equals("scrum")) {
                params.put("issueQuery", "7");
            }
            MobileHttpService.getInstance().request(new IssueHttpServiceAsyncResultCallback("hQueryIssue"), "hQueryIssue", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the same parameters as refreshIssueQuery, without the sort, and stores them under
     * "parentIssueQueryParam". If a key is missing, whatever was set before the exception is still
     * saved.
     */
    private void saveParentQueryParam() {
        JSONObject queryParam = new JSONObject();
        try {
            queryParam.put("project_uuid", workItemJson.getJSONObject("project").getString("uuid"));
            queryParam.put("page_size", "100");
            queryParam.put("page_no", "1");
            queryParam.put("tracker_id", getTrackerIds());

            if (workItemJson.getJSONObject("project").getString("type").equals("scrum")) {
                queryParam.put("issueQuery", "7");
            }

        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }

        UserInfoStorage.putString("parentIssueQueryParam", queryParam.toString());

    }

    /**
     * 父工作项的trackerID
     */
    private String getTrackerIds() {
        String trackerIds = "";
        try {
            int typeId = workItemJson.getJSONObject("type").getInt("id");
            // 来判断项目类型
            if (workItemJson.getJSONObject("project").getString("type").equals("scrum")) {
                switch (typeId) {
                    case 2:
                        //任务
                        trackerIds = "7";//story
                        break;
                    case 3:
                        //BUG
                        trackerIds = "7";// story
                        break;
                    case 6:
                        trackerIds = "5";//Epic
                        break;

                    case 7:
                        trackerIds = "6";//Feature
                        break;
                    default:
                        break;
                }

            } else {
                trackerIds = "1,2,3";
                // 需求 任务 缺陷
            }
        } catch (JSONException e) {
            e.printStackTrace();

            trackerIds = "1,2,3";
        }
        return trackerIds;
    }


    /**
     * When the detail date picker is showing, back only dismisses it and is consumed. The discard
     * check in onKeyUp is left for a later back press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && detailViewController.isDatePickerShowing()) {
            detailViewController.dismissDatePicker();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clears HttpCache on destroy, so responses cached for this draft's project are not used by
     * the next screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpCache.clearAll();
    }
}
