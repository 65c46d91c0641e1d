/*
 * Turns taps on list rows into actions: createExecutor maps each ExecutorType to a private
 * executor whose execute switches on the tapped view id in param[0] and reads the row's data from
 * the FormedListItem. Each action either navigates, by writing the selected ids into
 * UserInfoStorage and then adding a fragment class to the shared activity, or sends a
 * MobileHttpService request with a callback supplied by the caller. The activity and home page are
 * static fields that every executor shares, so the constructor must run before any execute, and
 * setHome must run before a new-message row is tapped while the unread count is above zero. The
 * meaning of the other param slots differs between executors.
 */
package com.huawei.devcloudmobile.View.Executor;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Entity.DealMessageEntity;
import com.huawei.devcloudmobile.Entity.MessageTitleParams;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectMemberFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.FormedListItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemExecutor {
    /**
     * Static, so every executor sees the activity from the most recent constructor call, including
     * executors created before that call; addFragment is only ever called on this field.
     */
    private static DevCloudBaseActivity activity;
    /**
     * Read only by NewMessageListExecutor.refreshUnreadBadge; it stays null until setHome is
     * called.
     */
    private static DevCloudHome home;

    /**
     * Constructing an instance only sets the shared static activity; the executors themselves come
     * from the static createExecutor, not from this object.
     */
    public ListItemExecutor(DevCloudBaseActivity homeActivity) {
        DevCloudLog.debug("ListItemExecutor", "jordan ListItemExecutor: " + homeActivity);
        activity = homeActivity;
    }

    public static void setHome(DevCloudHome homepage) {
        home = homepage;
    }

    /**
     * Each call returns a new executor instance, one kind per ExecutorType constant; a null mode
     * fails on the switch with a NullPointerException before any case is reached.
     */
    public static ItemExecutorInterface createExecutor(ExecutorType mode) {
        switch (mode) {
            case PROJECT_LIST:
                return new ProjectListExecutor();
            case WORK_ITEM_LIST:
                return new WorkItemListExecutor();
            case AWAIT_ITEM_LIST:
                return new AwaitItemListExecutor();
            case COMMENT_MESSAGE_LIST:
                return new CommentMessageListExecutor();
            case SYSTEM_MESSAGE_LIST:
                return new SystemMessageListExecutor();
            case SEARCH_RESULT_LIST:
                return new SearchResultListExecutor();
            case NEW_MESSAGE_LIST:
                return new NewMessageListExecutor();
            case SEARCH_PIPELINELIST:
                return new SearchPipeLineExecutor();
            case DEAL_MESSAGE_LIST:
                return new DealMessageListExecutor();
            default:
                throw new IllegalStateException("No such list item type");
        }
    }

    public enum ExecutorType {
        PROJECT_LIST, WORK_ITEM_LIST, AWAIT_ITEM_LIST, COMMENT_MESSAGE_LIST, SYSTEM_MESSAGE_LIST, SEARCH_RESULT_LIST, NEW_MESSAGE_LIST, SEARCH_PIPELINELIST, DEAL_MESSAGE_LIST
    }

    /**
     * param[0] is the tapped view id; for the watch toggle, param[1] is the current watched state
     * and param[2] is the request callback.
     */
    private static class ProjectListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            // The cast unboxes param[0], so callers must pass an Integer view id as the first
            // argument.
            switch ((int) param[0]) {
                case R.id.project_list_background:
                    JSONObject jProjectTemp = (JSONObject) itemView.getData();
                    try {

                        // All four fields are read before anything is stored, so a missing key
                        // throws before any UserInfoStorage write and nothing is half-updated.
                        String uuid = jProjectTemp.getString("project_uuid");
                        String subject = jProjectTemp.getString("name");
                        String projectType = jProjectTemp.getString("type");
                        String projectId = jProjectTemp.getString("id");
                        // addFragment receives only a class, so these stored keys are the only
                        // selection data this path passes on.
                        UserInfoStorage.putString("project_uuid", uuid);
                        UserInfoStorage.putString("project_id", projectId);
                        UserInfoStorage.putString("project_subject", subject);
                        UserInfoStorage.putString("project_type", projectType);

                        DevCloudLog.debug("ListItemExecutor", "jordan startFragment: " + activity);
                        // The work items are reset before each path in this file that opens
                        // WorkItemListFragment, here and in both message executors.
                        Utils.resetWorkItems();
                        activity.addFragment(WorkItemListFragment.class);
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                case R.id.project_watcher_container:
                    // isWatched is the state before the tap: true sends the cancel request with
                    // type un-watch, false sends the watch request.
                    boolean isWatched = (boolean) param[1];
                    MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[2];
                    try {
                        JSONObject jTemp = (JSONObject) itemView.getData();
                        Map<String, Object> map = new HashMap<>();
                        // Projects are identified here by their "id" field, not by project_uuid as
                        // in the comment-message executor.
                        map.put("project_id", jTemp.getString("id"));

                        if (isWatched) {
                            map.put("type", "un-watch");
                            MobileHttpService.getInstance().request(callback, "hWatchProjectCancel", map);
                        } else {
                            map.put("type", "watch");
                            MobileHttpService.getInstance().request(callback, "hWatchProject", map);
                        }

                        // The loading indicator is shown only after the request has been issued;
                        // if reading "id" throws, no request is sent and no indicator appears.
                        ViewController.getInstance().showLoading();
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Same param layout as ProjectListExecutor, but for work items inside the current project.
     */
    private static class WorkItemListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            switch ((int) param[0]) {
                case R.id.work_list_item_background:
                    JSONObject jTemp = (JSONObject) itemView.getData();
                    try {
                        int iIssueId = jTemp.getInt("id");
                        // The issue type is the numeric id inside the nested "type" object, stored
                        // as an int while the issue id is stored as a string.
                        int iIssueType = jTemp.getJSONObject("type").getInt("id");
                        String sIssueTitle = jTemp.getString("subject");
                        UserInfoStorage.putString("issue_id", String.valueOf(iIssueId));
                        UserInfoStorage.putString("issue_subject", sIssueTitle);
                        UserInfoStorage.putInt("issue_type", iIssueType);
                        activity.addFragment(WorkItemDetailFragment.class);
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                case R.id.work_item_background_right:
                    boolean isWatched = (boolean) param[1];
                    MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[2];
                    try {
                        JSONObject issue = (JSONObject) itemView.getData();
                        Map<String, Object> map = new HashMap<>();
                        map.put("issue_id", issue.getInt("id"));
                        // Unlike the await list, the watch toggle here also records the issue as
                        // the current issue_id before sending the request.
                        UserInfoStorage.putString("issue_id", String.valueOf(issue.getInt("id")));
                        if (isWatched) {
                            map.put("type", "un-watch");
                            MobileHttpService.getInstance().request(callback, "hWatchIssueCancel", map);
                        } else {
                            map.put("type", "watch");
                            MobileHttpService.getInstance().request(callback, "hWatchIssue", map);
                        }
                        ViewController.getInstance().showLoading();
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Rows here can come from any project, so opening one also overwrites the stored project uuid,
     * subject and type with the issue's own nested "project" object.
     */
    private static class AwaitItemListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            switch ((int) param[0]) {
                case R.id.await_item_background:
                    JSONObject jTemp = (JSONObject) itemView.getData();
                    try {
                        int iIssueId = jTemp.getInt("id");
                        int iIssueType = jTemp.getJSONObject("type").getInt("id");
                        String sIssueTitle = jTemp.getString("subject");
                        // A row whose data lacks a "project" object throws at this point, before
                        // any key is stored, so the detail page is not opened.
                        String sIssueProjectUuid = jTemp.getJSONObject("project").getString("uuid");
                        String sIssueProjectName = jTemp.getJSONObject("project").getString("name");
                        String sIssueProjectType = jTemp.getJSONObject("project").getString("type");
                        UserInfoStorage.putString("issue_id", String.valueOf(iIssueId));
                        UserInfoStorage.putString("issue_subject", sIssueTitle);
                        UserInfoStorage.putInt("issue_type", iIssueType);
                        UserInfoStorage.putString("project_uuid", sIssueProjectUuid);
                        UserInfoStorage.putString("project_subject", sIssueProjectName);
                        UserInfoStorage.putString("project_type", sIssueProjectType);
                        DevCloudLog.error("starttime_clickpage");
                        activity.addFragment(WorkItemDetailFragment.class);
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                case R.id.await_item_background_right:
                    boolean isWatched = (boolean) param[1];
                    MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[2];
                    try {
                        JSONObject jIssueTemp = (JSONObject) itemView.getData();
                        Map<String, Object> map = new HashMap<>();
                        // Unlike the work item list, this toggle sends the request without storing
                        // issue_id.
                        map.put("issue_id", jIssueTemp.getInt("id"));
                        if (isWatched) {
                            map.put("type", "un-watch");
                            MobileHttpService.getInstance().request(callback, "hWatchIssueCancel", map);
                        } else {
                            map.put("type", "watch");
                            MobileHttpService.getInstance().request(callback, "hWatchIssue", map);
                        }
                        ViewController.getInstance().showLoading();
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The view id is still read from param[0], but the callback sits in param[2] and param[1] is
     * ignored.
     */
    private static class CommentMessageListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            switch ((int) param[0]) {
                case R.id.comment_message_image:
                    DevCloudLog.debug("ListItemExecutor", "casey clear comment message");
                    MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[2];
                    try {
                        JSONObject jTemp = (JSONObject) itemView.getData();
                        Map<String, Object> map = new HashMap<>();
                        // Sends an un-watch of the row's project keyed by project_uuid; unlike the
                        // list executors it shows no loading indicator.
                        map.put("project_uuid", jTemp.getString("project_uuid"));
                        map.put("type", "un-watch");
                        MobileHttpService.getInstance().request(callback, "hWatchProjectCancel", map);
                    } catch (JSONException e) {
                        DevCloudLog.error(e);
                    }
                    break;
                // Tapping the right side only logs; no page is opened.
                case R.id.comment_message_right:
                    DevCloudLog.debug("ListItemExecutor", "casey jump to related page from comment message");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the detail page for a searched issue; only the issue id, subject, type and project
     * uuid are stored, and project subject and type keep their earlier values.
     */
    private static class SearchResultListExecutor implements ItemExecutorInterface {

		@Override
		public void execute(FormedListItem itemView, Object... param) {
            switch ((int) param[0]) {
                case R.id.search_text:
                    JSONObject jTemp = (JSONObject) itemView.getData();
                    try {
                        int iIssueId = jTemp.getInt("id");
                        int iIssueType = jTemp.getJSONObject("type").getInt("id");
                        String sIssueTitle = jTemp.getString("subject");
                        String sIssueProjectUuid = jTemp.getJSONObject("project").getString("uuid");
                        String sIssueProjectName = jTemp.getJSONObject("project").getString("name");
                        UserInfoStorage.putString("issue_id", String.valueOf(iIssueId));
                        UserInfoStorage.putString("project_uuid", sIssueProjectUuid);
                        UserInfoStorage.putString("issue_subject", sIssueTitle);
                        UserInfoStorage.putInt("issue_type", iIssueType);
                        // The soft keyboard from the search field is hidden before the detail
                        // fragment is added.
                        WindowUtils.hideSoftInput(activity);
                        activity.addFragment(WorkItemDetailFragment.class);
                    } catch (JSONException e) {
                        DevCloudLog.error("ListItemExecutor", e.getMessage());
                    }
                    break;
                default:
            }
		}
    }

    /**
     * Handles taps on new-message rows; the whole row is the only tap target.
     */
    private static class NewMessageListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            switch ((int) param[0]) {
                case R.id.ll_whole:
                    JSONObject jIssueTemp = (JSONObject) itemView.getData();

                    // Offline taps show the title bar and return early, so handleMessage is never
                    // reached and the trailing log line is skipped.
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        handleMessage(jIssueTemp);
                   }
                    DevCloudLog.debug("ListItemExecutor", "casey jump to related page from system message");
                    break;
                default:
            }
        }

        /**
         * The JSON row holds messageTitleParams as a string of JSON, which Gson parses into a
         * MessageTitleParams; operationCode then chooses the destination page.
         */
        private void handleMessage(JSONObject jIssueTemp) {

            try {
                MessageTitleParams params = new Gson().fromJson(jIssueTemp.getString("messageTitleParams"), MessageTitleParams.class);
                String operationCode = jIssueTemp.getString("operationCode");
                // The project uuid is stored before the switch, so even a code that falls to
                // default still overwrites project_uuid when a project is present.
                if (params.getProject() != null) {
                    UserInfoStorage.putString("project_uuid", params.getProject().getProject_uuid());
                }

                // Every matched group calls refreshUnreadBadge first; an operationCode outside
                // these lists opens nothing and leaves the badge alone.
                switch (operationCode) {
                    case "1000":
                    case "1001":
                    case "1002":
                    // These codes open an issue: the issue id and title come from the parsed
                    // params rather than from the row's own fields.
                    case "1014":
                        refreshUnreadBadge();
                        UserInfoStorage.putString("issue_id", params.getIssue().getId());
                        UserInfoStorage.putString("issue_subject", params.getIssue().getTitle());
                        activity.addFragment(WorkItemDetailFragment.class);
                        break;
                    case "1003":
                    case "1005":
                    // These codes open the project's work item list; project subject and type come
                    // from the parsed project, which must not be null here or the call throws.
                    case "1012":
                    case "1009":
                        refreshUnreadBadge();
                        UserInfoStorage.putString("project_subject", params.getProject().getTitle());
                        UserInfoStorage.putString("project_type", params.getProject().getType());
                        Utils.resetWorkItems();
                        activity.addFragment(WorkItemListFragment.class);
                        break;
                    case "1007":
                    case "1008":
                        refreshUnreadBadge();
                        activity.addFragment(ProjectMemberFragment.class);
                        break;
                    case "2000":
                    case "2001":
                    case "2002":
                        refreshUnreadBadge();
                        // The same seven keys are filled as in the other pipeline paths; "time" is
                        // the row's raw createTime string and is not formatted.
                        Map<String, Object> map = new ArrayMap<String, Object>();
                        map.put("id", params.getPipeline().getId());
                        map.put("name", params.getPipeline().getName());
                        map.put("creator", params.getSenderUppercase());
                        map.put("time", jIssueTemp.getString("createTime"));
                        map.put("projectName", params.getPipeline().getProjectName());
                        map.put("result", params.getPipeline().getResult());
                        map.put("status", params.getPipeline().getStatus());
                        UserInfoStorage.putMap("pipelineDetailData", map);
                        activity.addFragment(PipelineDetailFragment.class);
                        break;
                    case "2004":
                        refreshUnreadBadge();
                        // Same keys as the group above, but result is forced to an empty string
                        // and status to "Waiting" rather than taken from the parsed pipeline.
                        Map<String, Object> map1 = new ArrayMap<>();
                        map1.put("id", params.getPipeline().getId());
                        map1.put("name", params.getPipeline().getName());
                        map1.put("creator", params.getSenderUppercase());
                        map1.put("time", jIssueTemp.getString("createTime"));
                        map1.put("projectName", params.getPipeline().getProjectName());
                        map1.put("result", "");
                        map1.put("status", "Waiting");
                        UserInfoStorage.putMap("pipelineDetailData", map1);
                        activity.addFragment(PipelineDetailFragment.class);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Only JSONException from the row lookups is caught here; a failed Gson parse is
                // not.
                e.printStackTrace();
            }
        }

        /**
         * Calls the home page only while the stored UnReadmessageCount is above zero, e.g. a count
         * of 3 triggers onMessageTabShown and 0 does nothing; home must already be set by setHome.
         */
        private void refreshUnreadBadge() {
            if (UserInfoStorage.getInt("UnReadmessageCount", 0) > 0)
                home.onMessageTabShown();
        }
    }

    /**
     * param[0] is the tapped view id and param[2] the callback for the mark-read request; param[1]
     * is not used.
     */
    private static class SystemMessageListExecutor implements ItemExecutorInterface {

        @SuppressWarnings("unchecked")
        @Override
        public void execute(FormedListItem itemView, Object... param) {
            int clickId = (int) param[0];
            MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[2];
            // Boolean rather than boolean, so a missing is_read field leaves it null and both
            // mark-read paths skip the request.
            Boolean is_read = null;
            JSONObject jIssueTemp = (JSONObject) itemView.getData();
            try {
                is_read = jIssueTemp.getBoolean("is_read");
            } catch (JSONException e) {
                DevCloudLog.error(e);
            }
            switch (clickId) {
                case R.id.system_message_image:
                    DevCloudLog.debug("ListItemExecutor", "casey clear system message");
                    // Only an unread message (is_read false) is marked read; a read or unknown
                    // state sends nothing.
                    if (is_read != null && !is_read)
                        markMessageRead(itemView, callback);
                    break;
                case R.id.system_message_right:
                    // Offline taps on the right side show the title bar and return before
                    // jumpToRelatedPage and the log line.
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        jumpToRelatedPage(jIssueTemp, is_read, itemView, callback);
                    }
                    DevCloudLog.debug("ListItemExecutor", "casey jump to related page from system message");
                    break;
                default:
                    break;
            }
        }

        /**
         * Re-reads the row data and sends its message_uuid as messageId; any failure reading the
         * uuid is logged and no request is sent.
         */
        private void markMessageRead(FormedListItem itemView, MobileHttpService.BaseHttpCallback callback) {
            try {
                JSONObject jTemp = (JSONObject) itemView.getData();
                Map<String, Object> map = new HashMap<>();
                map.put("messageId", jTemp.getString("message_uuid"));
                DevCloudLog.debug("ListItemExecutor", "messageId:" + jTemp.getString("message_uuid"));
                MobileHttpService.getInstance().request(callback, "hUpdateMessages", map);
            } catch (JSONException e) {
                DevCloudLog.error(e);
            }
        }

        /**
         * Derives the destination entirely from the message URL, and only when service_type is
         * projectMan; other service types open nothing.
         */
        private void jumpToRelatedPage(JSONObject jIssueTemp, Boolean is_read, FormedListItem itemView, MobileHttpService.BaseHttpCallback callback) {
            try {
                // operation_type is read before the service_type check, so a message without it
                // stops here with nothing stored or opened.
                String operation_type = jIssueTemp.getString("operation_type");
                if (TextUtils.equals(jIssueTemp.getString("service_type"), "projectMan")) {
                    String url = jIssueTemp.getString("url");
                    DevCloudLog.debug("ListItemExecutor", "url:" + url);
                    if (url.contains("/project/")) {
                        // The marker "/project/" is 9 characters long, so the uuid starts 9
                        // characters after it and the next 32 characters are taken, e.g.
                        // ".../project/" followed by a 32-character id yields exactly that id; the
                        // URL must have at least 32 characters after the marker.
                        String projectUUId = url.substring(url.indexOf("/project/") + 9, url.indexOf("/project/") + 9 + 32);
                        UserInfoStorage.putString("project_uuid", projectUUId);
                        DevCloudLog.debug("ListItemExecutor", "projectUUId:" + projectUUId);
                    }

                    // Project type comes only from the URL: "scrum" when it contains "/scrum/",
                    // otherwise "normal", so it is written on every projectMan tap.
                    if (url.contains("/scrum/")) {
                        DevCloudLog.debug("ListItemExecutor", "/scrum/");
                        UserInfoStorage.putString("project_type", "scrum");
                    } else {
                        DevCloudLog.debug("ListItemExecutor", "/normal/");
                        UserInfoStorage.putString("project_type", "normal");
                    }

                    // The URL checks run in priority order: "/detail/" wins over "/home", which
                    // wins over "/config/member/approve"; a URL matching none of them stores keys
                    // but opens nothing and marks nothing read.
                    if (url.contains("/detail/")) {
                        DevCloudLog.debug("ListItemExecutor", "/detail/");
                        // "/detail/" is 8 characters, so everything after it to the end of the URL
                        // becomes the issue id, e.g. ".../detail/42" gives "42".
                        String issueId = url.substring(url.indexOf("/detail/") + 8);
                        UserInfoStorage.putString("issue_id", issueId);
                        DevCloudLog.debug("ListItemExecutor", "issueId:" + issueId);
                        // Each opening branch marks the message read just before adding its
                        // fragment, so skipped branches leave it unread.
                        if (is_read != null && !is_read)
                            markMessageRead(itemView, callback);

                        activity.addFragment(WorkItemDetailFragment.class);
                    } else if (url.contains("/home")) {
                        DevCloudLog.debug("ListItemExecutor", "/home");

                        // The first operation_type value always skips, while the second skips only
                        // when the URL has no "/project/" part and so no project uuid was stored
                        // above.
                        if (TextUtils.equals(operation_type, "移出项目") || (TextUtils.equals(operation_type, "主动申请加入项目") && !url.contains("/project/"))) {
                            // removed from the project, or a join request without a project: nothing to open
                        } else {
                            if (is_read != null && !is_read)
                                markMessageRead(itemView, callback);

                            // The URL carries no project name, so the stored subject is cleared
                            // instead of keeping one from an earlier project.
                            UserInfoStorage.putString("project_subject", "");
                            Utils.resetWorkItems();
                            activity.addFragment(WorkItemListFragment.class);
                        }


                    } else if (url.contains("/config/member/approve")) {
                        // Membership-approval links mark the message read and open the project
                        // member page for the uuid stored above.
                        if(is_read != null && !is_read)
                            markMessageRead(itemView,callback);

                        activity.addFragment(ProjectMemberFragment.class);
                    }
                }

            } catch (JSONException e) {
                DevCloudLog.error(e);
            }
        }
    }

    /**
     * Opens a pipeline from a search result row; only the search_text tap is handled and offline
     * taps just show the title bar.
     */
    private static class SearchPipeLineExecutor implements ItemExecutorInterface{

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            int clickId = (int) param[0];
            JSONObject jIssueTemp = (JSONObject) itemView.getData();

            switch (clickId) {
                case R.id.search_text:
                    JSONObject jTemp = (JSONObject) itemView.getData();
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        openPipelineFromJson(jIssueTemp);
                    }
                    DevCloudLog.debug("ListItemExecutor", "casey jump to related page from system message");
                    break;
                default:
                    break;
            }
        }

        /**
         * Copies the row's pipeline fields into the same pipelineDetailData map that the
         * new-message executor fills, then opens the detail fragment.
         */
        private void openPipelineFromJson(JSONObject jIssueTemp){
            try {
                String id = jIssueTemp.getString("id");
                String name = jIssueTemp.getString("name");
                String creator = jIssueTemp.getString("creator");
                String executor = jIssueTemp.getString("executor");
                String projectName = jIssueTemp.getString("projectName");
                String result = jIssueTemp.getString("result");
                String status = jIssueTemp.getString("status");
                String time;
                // An empty startTime yields an empty time; otherwise the string must be decimal
                // milliseconds, which formatDateMillis turns into display text.
                if(jIssueTemp.getString("startTime").isEmpty()){
                    time = "";
                }else {
                    time = (Utils.formatDateMillis(Long.parseLong(jIssueTemp.getString("startTime"))));
                }

                Map<String, Object> map = new ArrayMap<String, Object>();
                map.put("id", id);
                map.put("name", name);
                map.put("creator", creator);
                map.put("time", time);
                map.put("projectName", projectName);
                map.put("result", result);
                map.put("status", status);
                // The map is stored before addFragment so it is already written when the detail
                // fragment is added.
                UserInfoStorage.putMap("pipelineDetailData", map);
                activity.addFragment(PipelineDetailFragment.class);


            } catch (JSONException e) {
                // Only JSONException is caught; a non-numeric startTime raises a
                // NumberFormatException that is not handled here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows hold a DealMessageEntity, not a JSONObject; type 1 means a pipeline approval and any
     * other type means a project membership request.
     */
    private static class DealMessageListExecutor implements ItemExecutorInterface {

        @Override
        public void execute(FormedListItem itemView, Object... param) {
            // Here param[1] carries the callback, unlike the other executors where it sits in
            // param[2].
            int clickId = (int) param[0];
            DealMessageEntity entity = (DealMessageEntity) itemView.getData();

            switch (clickId) {
                // Tapping the whole row opens a page for the item; the reject and agree buttons
                // below send requests instead.
                case R.id.ll_deal_message_whole:
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        if (entity.getType() == 1) {
                            openPipelineDetail(entity);
                        } else {
                            openProjectMembers(entity);
                        }
                    }
                    break;
                // Reject aborts the pipeline for type 1, otherwise it refuses the member request
                // by auditing with isPass false.
                case R.id.ll_refuse:    // reject
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[1];

                        if (entity.getType() == 1) {
                            abortPipeline(entity.getPipeline().getProjectName(), entity.getPipeline().getId(),
                                    entity.getPipeline().getBuildId(), callback);
                        } else {
                            auditMember(callback, entity.getProject().getUuid(), false);
                        }
                    }
                    break;
                // Agree submits the pipeline for type 1, otherwise it approves the member request
                // by auditing with isPass true.
                case R.id.ll_agree:     // agree
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        ViewController.getInstance().showTitleBar();
                        return;
                    } else {
                        MobileHttpService.BaseHttpCallback callback = (MobileHttpService.BaseHttpCallback) param[1];

                        if (entity.getType() == 1) {
                            submitPipeline(entity.getPipeline().getProjectName(), entity.getPipeline().getId(),
                                    entity.getPipeline().getBuildId(), callback);
                        } else {
                            auditMember(callback, entity.getProject().getUuid(), true);
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The project uuid from the entity is sent as audit_uuid, and isPass is sent as a boolean
         * status.
         */
        private void auditMember(MobileHttpService.BaseHttpCallback callback, String uuid, boolean isPass) {
            Map<String, Object> map = new HashMap<>();
            map.put("audit_uuid", uuid);
            map.put("status", isPass);
            MobileHttpService.getInstance().request(callback, "hApproveMembers", map);
        }

        /**
         * The caller passes the pipeline's project name as taskName, so it is sent as task_name.
         */
        private void abortPipeline(String taskName, String id, String buildId, MobileHttpService.BaseHttpCallback callback) {
            Map<String, Object> map = new HashMap<>();
            map.put("pipeline_id", id);
            map.put("build_id", buildId);
            map.put("task_name", taskName);

            MobileHttpService.getInstance().request(callback, "hAbortPipeline", map);
        }

        /**
         * Builds the same three keys as abortPipeline; only the request name differs.
         */
        private void submitPipeline(String taskName, String id, String buildId, MobileHttpService.BaseHttpCallback callback) {
            Map<String, Object> map = new HashMap<>();
            map.put("pipeline_id", id);
            map.put("build_id", buildId);
            map.put("task_name", taskName);

            MobileHttpService.getInstance().request(callback, "hSubmitPipeline", map);
        }

        private void openProjectMembers(DealMessageEntity entity) {
            // The stored project uuid comes from getProjectId, whereas auditMember sends getUuid.
            UserInfoStorage.putString("project_uuid", entity.getProject().getProjectId());
            activity.addFragment(ProjectMemberFragment.class);
        }

        /**
         * Unlike the other pipeline paths this map has no "creator" key, and the entity's
         * createTime is formatted from milliseconds before it is stored.
         */
        private void openPipelineDetail(DealMessageEntity entity) {
            DealMessageEntity.PipelineBean pipeline = entity.getPipeline();

            Map<String, Object> map = new ArrayMap<>();
            map.put("id", pipeline.getId());
            map.put("name", pipeline.getName());
            map.put("time", Utils.formatDateMillis(entity.getCreateTime()));
            map.put("projectName", pipeline.getProjectName());
            map.put("result", pipeline.getResult());
            map.put("status", pipeline.getStatus());
            UserInfoStorage.putMap("pipelineDetailData", map);

            // pipeline_id is stored separately as well as inside the map, and only this path
            // writes it.
            UserInfoStorage.putString("pipeline_id", pipeline.getId());
            activity.addFragment(PipelineDetailFragment.class);
        }
    }
}
