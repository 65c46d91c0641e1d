package com.huawei.devcloudmobile.Entity;

/**
 * One item of result.pipelineResult, read by Gson; field names are the JSON keys.
 */
public class PipeLineEntity {
    private String id;
    private String name;
    private String projectName;
    private String result;
    private String status;
    /**
     * "true" or "false".
     */
    private String watched;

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

    public String getWatched() {
        return watched;
    }

    public void setWatched(String watched) {
        this.watched = watched;
    }
}
