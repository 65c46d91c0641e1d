/*
 * Holds the parsed parameters of a message title: the sender, a role, and the project, issue and
 * pipeline the message refers to, each as a nested bean. Gson fills the fields by name, so each
 * name must match its JSON key. An absent key leaves null, or 0 for IssueBean.type.
 */
package com.huawei.devcloudmobile.Entity;

/**
 * The messageTitleParams of a message (a JSON string inside the message), read by Gson; field
 * names are the JSON keys.
 */
public class MessageTitleParams {
    private String sender;
    private String senderUppercase;
    private String role;
    private ProjectBean project;
    private IssueBean issue;
    private PipelineBean pipeline;

    public String getSender() {
        return sender;
    }

    public String getSenderUppercase() {
        return senderUppercase;
    }

    public String getRole() {
        return role;
    }

    public ProjectBean getProject() {
        return project;
    }

    public IssueBean getIssue() {
        return issue;
    }

    public PipelineBean getPipeline() {
        return pipeline;
    }

    public static class ProjectBean {
        private String title;
        private String type;
        /**
         * Snake case matches the JSON key; renaming it to camel case would stop Gson filling it.
         */
        private String project_uuid;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getProject_uuid() {
            return project_uuid;
        }
    }

    public static class IssueBean {
        private String id;
        private String title;
        /**
         * An int, so Gson needs a numeric JSON value here.
         */
        private int type;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }

    public static class PipelineBean {
        private String id;
        private String name;
        private String projectName;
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

        public String getResult() {
            return result;
        }

        public String getStatus() {
            return status;
        }
    }
}
