/*
 * Maps request names to a path and HTTP method in one static table. initTables rebuilds the table
 * from a fixed list of register calls, each of which wraps its two trailing arguments in a
 * MatchTable. getMatchTables exposes the live map for lookups, which see an empty map until
 * initTables has run. Because the map is keyed by name, registering a name twice keeps only the
 * later entry.
 */
package com.huawei.devcloudmobile.Constants;

import java.util.HashMap;
import java.util.Map;

public class HttpMatchTable {
    /**
     * Keyed by request name, so each name maps to exactly one entry and registration order is not
     * kept.
     */
    private static final Map<String, MatchTable> matchTables = new HashMap<>();

    /**
     * Returns the live map, not a copy; callers see later rebuilds by initTables and can change
     * the shared entries.
     */
    public static Map<String, MatchTable> getMatchTables() {
        return matchTables;
    }

    public static void initTables() {
        // Clearing first makes repeated calls rebuild the same table instead of mixing in stale
        // entries.
        matchTables.clear();
        //(匹配关键字,路径, 方法)
        register("hGetLoginUser", "/", "GET");
        // Many names share one path and method, e.g. hGetMyProjects, hGetProjectDetails and
        // hGetIssueList are all "/v1/projects" GET; in this table only the key tells them apart.
        register("hGetMyProjects", "/v1/projects", "GET");
        register("hGetProjectDetails", "/v1/projects", "GET");
        register("hWatchProject", "/v1/projects", "POST");
        register("hWatchProjectCancel", "/v1/projects", "POST");
        register("hDeleteProject", "/v1/projects", "DELETE");
        register("hCheckProjectUniqueness", "/v1/projects/validation", "POST");
        register("hUpdateProject", "/v1/projects", "PUT");
        register("hCreateProject", "/v1/projects", "POST");
        // Issue search and list use the v2 path, while issue watch calls further down use
        // "/v1/issues".
        register("hGetAwaitIssuesSearch", "/v2/issues", "GET");
        register("hGetAwaitIssuesList", "/v2/issues", "GET");
        register("hWatchIssueCancel", "/v1/issues", "POST");
        register("hWatchIssue", "/v1/issues", "POST");
        register("hQueryRootIssue", "/v1/projects", "POST");
        register("hQueryIssue", "/v1/projects", "POST");
        register("hQueryIssueSearch", "/v1/projects", "POST");
        register("hGetIssueList", "/v1/projects", "GET");
        register("hCreateIssue", "/v1/projects", "POST");
        register("hQueryProjectTags", "/v1/projects", "GET");
        register("hShowIssueDetail", "/v2/projects", "GET");
        register("hValidateAuthor", "/v1/projects", "GET");
        register("hDeleteIssue", "/v1/projects", "DELETE");
        register("hUpdateIssue", "/v1/projects", "PUT");
        register("hGetStatus", "/v1/projects", "GET");
        register("hGetSeverity", "/v1/severities", "GET");
        register("hGetCurrentUserInfo", "/v1/users/me", "GET");
        register("hGetModule", "/v1/projects", "GET");

        register("hGetIssueRole", "/v1/projects", "GET");

        // Entries under /MobileEdgeService spell out the path down to the operation, unlike the
        // shared /v1/projects entries.
        register("hValidateModuleName", "/MobileEdgeService/v1/mobile/project/moduleName_validation", "GET");

        register("hUpdateModule", "/MobileEdgeService/v1/mobile/project/module_modification", "POST");

        register("hAddModule", "/MobileEdgeService/v1/mobile/project/module", "POST");

        // A later call registers hDeleteModule again as "/v1/projects" DELETE, and that later
        // entry is what remains after initTables.
        register("hDeleteModule", "/MobileEdgeService/v1/mobile/project/module_deletion", "POST");

        register("hGetMilestone", "/v1/projects", "GET");
        register("hValidateMilestoneName", "/MobileEdgeService/v1/mobile/version/name_verification", "GET");
        register("hValidateMilestoneDate", "/MobileEdgeService/v1/mobile/version/date_verification", "GET");
        register("hCreateMilestone", "/MobileEdgeService/v1/mobile/version", "POST");
        register("hUpdateMilestone", "/MobileEdgeService/v1/mobile/version/version_modification", "POST");
        register("hDeleteMilestone", "/MobileEdgeService/v1/mobile/version/version_deletion", "POST");
        register("hGetMilestoneDetails", "/MobileEdgeService/v1/mobile/version", "GET");
        register("hGetDomain", "/v1/projects", "GET");
        register("hAddDomain", "/MobileEdgeService/v1/mobile/project/domain", "POST");
        register("hGetSystemDomain", "/MobileEdgeService/v1/mobile/project/all_domain", "GET");
        register("hDeleteDomain", "/MobileEdgeService/v1/mobile/project/domain_deletion", "POST");
        register("hGetUserListByProjectId", "/v1/projects", "GET");
        register("hGrantedTenantVerification", "/v1/projects", "POST");
        register("hUserTenantVerification", "/v1/enterprises", "GET");
        register("hTenantInvitation", "/v1/projects", "POST");
        register("hAddMember", "/v1/projects", "POST");
        register("hUserBetaStatus", "/v1/projects", "GET");
        register("hGetUserList", "/v1/projects", "GET");

        register("hGetIssueFilter", "/MobileEdgeService/v1/mobile/issues/issue_filter", "GET");
        register("hCreateFilter", "/MobileEdgeService/v1/mobile/issues/custom_filter", "POST");

        register("hGetServerTime", "/", "GET");

        // The later hSendFeedback registration replaces this one, so the table ends up with
        // "/v1/feedback" POST for this name.
        register("hSendFeedback", "/", "POST");
        // Messages are split by version: only hGetMessages uses "/v1/messages"; the new, unread
        // and status-update requests use "/v2/messages".
        register("hGetMessages", "/v1/messages", "GET");
        register("hGetNewMessages", "/v2/messages", "GET");
        register("hUpdataNewMessagesStatus", "/v2/messages", "PUT");
        register("hGetNoReadMessages", "/v2/messages", "GET");
        register("hSendFeedback", "/v1/feedback", "POST");
        register("hAddAttachmentForWorkItem", "/v1/projects", "POST");
        register("hDeleteAttachmentForWorkItem", "/v1/projects", "PUT");
        register("hDeleteAttachmentForDocMan", "/v1/docman/mobile/prj_delete_file", "POST");
        register("hGetAppVersion", "/v1/appversion", "GET");
        register("hAddCommentForWorkItem", "/v1/projects", "POST");
        register("hGetCommentOfWorkItem", "/v1/projects", "GET");
        register("hJoinProject", "/v1/projects", "POST");
        register("hUpdateMessages", "/v1/update_messages", "POST");
        register("hGetAuthorityStatus", "/v1/projects", "GET");
        register("hSetAuthorityStatus", "/v1/projects", "PUT");
        register("hGetApprovedMembers", "/v1/projects", "GET");
        register("hApproveMembers", "/v1/projects", "POST");
        // Push comment and token registration both POST to "/v2/notifications"; hDeleteToken uses
        // DELETE on the same path.
        register("hPushComment", "/v2/notifications", "POST");
        register("hPushToken", "/v2/notifications", "POST");
        register("hDeleteToken", "/v2/notifications", "DELETE");
        register("hGetClasses", "/v1/classes", "GET");
        register("hGetJobs", "/v1/classes", "GET");
        register("hJoinMobileJob", "/v1/classes", "POST");
        register("hJoinMobileClass", "/v1/classes", "POST");
        register("hGetMobileClassDetail", "/v1/classes", "GET");
        register("hGetMobileJobDetail", "/v1/classes", "GET");
        register("hGetMobileClassDetailSummary", "/v1/classes", "GET");
        register("hGetMobileJobDetailSummary", "/v1/classes", "GET");
        register("hWatchClassroom", "/v1/classes", "POST");
        register("hStopReceivingJob", "/v1/classes", "POST");
        register("hReceivingJobSchedule", "/v1/classes", "GET");
        register("hGetModules", "/v1/projects", "GET");
        register("hCreateModule", "/v1/projects", "POST");
        register("hUpatateModule", "/v1/projects", "PUT");
        register("hGetIterations", "/v1/projects", "GET");
        register("hCreateIterations", "/v1/projects", "POST");
        register("hUpatateIterations", "/v1/projects", "PUT");
        // Replaces the earlier module_deletion entry for hDeleteModule.
        register("hDeleteModule", "/v1/projects", "DELETE");
        register("hDeleteIteration", "/v1/projects", "DELETE");
        register("hGetDomains", "/v1/projects", "GET");
        register("hOpenDomains", "/v1/projects", "POST");
        register("hCloseDomains", "/v1/projects", "DELETE");
        register("hGetProjectIterationDetail", "/v1/projects", "GET");
        register("hGetProjectModuleDetail", "/v1/projects", "GET");
        register("hGetAllDomains", "/v1/domains", "GET");
        register("hCheckModuleName", "/v1/projects", "POST");
        register("hCheckIterationName", "/v1/projects", "POST");
        register("hCheckIterationDate", "/v1/projects", "POST");
        // Unlike most entries, this path has no version segment.
        register("hGetUserPhoto", "/upload/userPhoto", "GET");
        register("hGetPipeLineList", "/v1/pipelines", "GET");
        register("hGetPipeLineStatus", "/v1/pipelines", "GET");
        register("hGetPipeLineCDDL", "/v1/pipelines", "GET");
        register("hGetPipeLineRecords", "/v1/pipelines", "GET");
        register("hGetPipeLineParams", "/v1/pipelines", "POST");
        register("hExecutePipeLine", "/v1/pipelines", "POST");
        register("hStopPipeLine", "/v1/pipelines", "POST");
        register("hDuplicateWorkItem", "/v1/issues", "POST");
        register("hSendFeedbackNew", "/v1/create/voc", "POST");
        register("hGetFilterConditions", "/v2/projects", "GET");
        register("hGetStatusesNew", "/v1/statuses", "GET");
        register("hWatchPipeline", "/v1/pipelines", "POST");
        register("hGetPipelineLog", "/v1/pipelines", "GET");
        register("hGetIsJobHistoryExist", "/v1/pipelines", "GET");
        register("hGetPipelineFilter", "/v1/pipelines", "POST");
        register("hBonus", "/v1/users/bonus", "POST");
        register("hBonusSignIn", "/v1/users/bonus", "POST");
        register("hSubmitPipeline", "/v1/pipelines", "POST");
        register("hAbortPipeline", "/v1/pipelines", "POST");
        register("hAudits", "/v1/audits", "GET");
        // Last registration; after it the table holds one entry per distinct name, which is fewer
        // than the number of register calls because some names repeat.
        register("hManualCheckPipelines", "/v1/pipelines", "POST");
    }

    /**
     * The first vararg becomes the path and the second the method. A call with fewer than two
     * throws ArrayIndexOutOfBoundsException, extra values are ignored, and put replaces any entry
     * already under the name.
     */
    private static void register(String name, String... args) {
        matchTables.put(name, new MatchTable(args));
    }

    /**
     * Immutable pair of path and HTTP method for one request name.
     */
    public static class MatchTable {
        public final String path;
        public final String httpMethod;

        public MatchTable(String[] args) {
            this.path = args[0];
            this.httpMethod = args[1];
        }
    }
}
