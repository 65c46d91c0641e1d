package com.huawei.devcloudmobile.Entity;

/**
 * One to-do message (a pipeline waiting for a manual check, or a member application), read by
 * Gson; field names are the JSON keys.
 */
public class DealMessageEntity {
    /**
     * 1 a pipeline; any other value a member application.
     */
    private int type;
    private long createTime;
    private PipelineBean pipeline;
    private ProjectBean project;

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public PipelineBean getPipeline() {
        return pipeline;
    }

    public ProjectBean getProject() {
        return project;
    }

    public static class PipelineBean {
        private String id;
        private String name;
        private String projectName;
        private String buildId;
        private String result;
        private String status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getBuildId() {
            return buildId;
        }

        public String getResult() {
            return result;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class ProjectBean {
        /**
         * Id of the application, sent as audit_uuid.
         */
        private String uuid;
        private String projectId;

        public String getUuid() {
            return uuid;
        }

        public String getProjectId() {
            return projectId;
        }
    }
}
