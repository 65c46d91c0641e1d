/*
 * Mutable record of one download: the source URL and request params, the target path, the total
 * and received byte counts, a check key, whether resuming is allowed, and a status code. It holds
 * no logic; IDownloadStrategy adds, finds, updates and removes these records.
 */
package com.huawei.it.w3m.core.http.download;

/**
 * 下载记录（对应 DBHelper 的 download 表）。
 * status：0 已停止，1 下载中，2 已完成。
 */
public class Downloader {

    /**
     * Table row id; 0 until one is assigned.
     */
    private long id;
    private String urlString;
    private String params;
    private long fileSize;
    /**
     * Bytes received so far; together with fileSize it gives progress, e.g. 512 of 2048 is 25%.
     */
    private long completeSize;
    private String filePath;
    private String checkKey;
    /**
     * When true, a stopped download keeps its partial file and record, so it can resume later.
     */
    private boolean breakPoints;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCheckKey() {
        return checkKey;
    }

    public void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
    }

    public boolean isBreakPoints() {
        return breakPoints;
    }

    public void setBreakPoints(boolean breakPoints) {
        this.breakPoints = breakPoints;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
