/*
 * Holds the currently open work item's state in static fields shared across the process: ids, the
 * current user, permission and relation flags, service status, and a data array with an index. The
 * loaders turn server JSON into these values. The detail screen and the request callback read
 * them, and the callback also uses the issue id, project uuid and user id to build follow-up
 * requests. reset clears flags, status, state and the data array but leaves ids, user info and the
 * index untouched.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项信息类
 */
public class WorkItemInfo {

    /**
     * Written only by loadRelations and reset.
     */
    private static Boolean allChildrenDone = false;
    private static Boolean hasChildren = false;
    private static Boolean hasParent = false;
    private static Boolean hasRelations = false;
    private static Boolean isEditable = false;
    private static Boolean isManageable = false;
    private static Boolean isMaster = false;
    private static BetaStatus betaStatus = BetaStatus.NORMAL;

    /**
     * Stays 0 until loadUserInfo succeeds in reading "id".
     */
    private static int userId;
    private static String userFirstName = "";
    private static String issueId = "";
    private static String projectUuid = "";
    private static String workItemState = "normal";

    private static JSONArray dataArray = null;
    private static int currentIndex = 0;

    /**
     * issueId, projectUuid, userId, userFirstName and currentIndex are not reset, so they keep
     * their values across calls.
     */
    public static void reset() {
        allChildrenDone = false;
        hasChildren = false;
        hasParent = false;
        hasRelations = false;
        isEditable = false;
        isManageable = false;
        isMaster = false;
        betaStatus = BetaStatus.NORMAL;
        workItemState = "normal";
        dataArray = null;
    }

    public static String getIssueId() {
        return issueId;
    }

    public static void setIssueId(String issue) {
        issueId = issue;
    }

    public static String getProjectUuid() {
        return projectUuid;
    }

    public static void setProjectUuid(String uuid) {
        projectUuid = uuid;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Fields are set in order, so if "id" parses but "firstname" is missing, only userId changes
     * before the exception is logged.
     */
    static void loadUserInfo(JSONObject userInfoObject) {
        try {
            userId = userInfoObject.getInt("id");
            userFirstName = userInfoObject.getString("firstname");
        } catch (JSONException e) {
            DevCloudLog.debug("WorkItemInfo", e.getMessage());
        }
    }

    static void loadPermissions(JSONObject permissionsObject) {
        try {
            // isManageable needs author or master. isEditable also accepts assignee. For example,
            // is_author 0, is_master 0, is_assigned 1 gives editable true and manageable false.
            isMaster = permissionsObject.getInt("is_master") == 1;
            isManageable = (permissionsObject.getInt("is_author") == 1) || (permissionsObject.getInt("is_master") == 1);
            isEditable = (permissionsObject.getInt("is_author") == 1) || (permissionsObject.getInt("is_master") == 1) || (permissionsObject.getInt("is_assigned") == 1);
        } catch (JSONException e) {
            DevCloudLog.debug("WorkItemInfo", e.getMessage());
        }
    }

    static void loadBetaStatus(JSONObject statusObject) {
        try {
            // order_status 2 wins over the other fields; CLOSED needs both status 0 and free_quota
            // 0. On a missing key the previous status is kept.
            if (statusObject.getInt("order_status") == 2) {
                betaStatus = BetaStatus.FROZEN;
            } else if ((statusObject.getInt("status") == 0) && (statusObject.getInt("free_quota") == 0)) {
                betaStatus = BetaStatus.CLOSED;
            } else {
                betaStatus = BetaStatus.NORMAL;
            }
        } catch (JSONException e) {
            DevCloudLog.debug("WorkItemInfo", e.getMessage());
        }
    }

    public enum BetaStatus {
        NORMAL, FROZEN, CLOSED
    }

    public static int getUserId() {
        return userId;
    }

    public static String getUserFirstName() {
        return userFirstName;
    }

    static BetaStatus getBetaStatus() {
        return betaStatus;
    }

    static Boolean isMaster() {
        return isMaster;
    }

    public static Boolean isEditable() {
        return isEditable;
    }

    public static Boolean isManageable() {
        return isManageable;
    }

    public static Boolean hasChildren() {
        return hasChildren;
    }

    static Boolean hasRelations() {
        return hasRelations;
    }

    public static Boolean hasParent() {
        return hasParent;
    }

    public static void loadRelations(JSONObject relationsObject) {
        try {
            // A parent id of 0 is read as no parent.
            hasParent = (relationsObject.getJSONObject("parent").getInt("id") != 0);
            hasRelations = (relationsObject.getJSONObject("parent").getInt("id") != 0)
                    || (relationsObject.getJSONArray("children").length() != 0);
            hasChildren = (relationsObject.getJSONArray("children").length() != 0);
            if (hasChildren) {
                // 所有子工作项的 status_id 都为 5 时才算全部完成
                for (int i = 0; i < relationsObject.getJSONArray("children").length(); i ++) {
                    if (relationsObject.getJSONArray("children").getJSONObject(i).getInt("status_id") != 5) {
                        allChildrenDone = false;
                        break;
                    }
                    allChildrenDone = true;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.debug("WorkItemInfo", e.getMessage());
        }
    }

    public static String getWorkItemState() {
        return workItemState;
    }

    public static void setWorkItemState(String state) {
        workItemState = state;
    }

    /**
     * Stores the caller's array reference, so later changes to that array are visible through
     * getDataArray.
     */
    public static void setDataArray(JSONArray array) {
        dataArray = array;
    }

    public static JSONArray getDataArray() {
        return dataArray;
    }
}
