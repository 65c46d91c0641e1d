/*
 * Carries one copy request posted to the work-item list. The receiver reads the target type, the
 * source project, the issue ids and the work item type through the getters.
 */
package com.huawei.devcloudmobile.Event;

/**
 * Asks the work-item list to copy work items into another target (type "project"), all values
 * fixed at construction.
 */
public class DuplicateWorkItemEvent {
    private String targetType;
    private String fromProjectUuid;
    /**
     * One String holding all issue ids, not a list.
     */
    private String issueIds;
    private String projectType;
    private String workItemTypeId;

    public DuplicateWorkItemEvent(String targetType, String fromProjectUuid, String issueIds, String projectType,
                                  String workItemTypeId) {
        this.targetType = targetType;
        this.fromProjectUuid = fromProjectUuid;
        this.issueIds = issueIds;
        this.projectType = projectType;
        this.workItemTypeId = workItemTypeId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getFromProjectUuid() {
        return fromProjectUuid;
    }

    public String getIssueIds() {
        return issueIds;
    }

    public String getWorkItemTypeId() {
        return workItemTypeId;
    }
}
