/*
 * Holds the state of one voice playback: the source file path and name, its length in
 * milliseconds, and flags for ready, auto-play, loop, cancelled and finished. The constructor
 * marks the object ready with empty strings and every other flag false. update loads a new file
 * and settings and sets ready and finished to false. Callers then change cancelled, finished, loop
 * or autoPlay through setters. ready has no setter, so only a new instance has it true again.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

/**
 * 播放数据
 */

public class VoiceData {

    // 是否就绪
    private Boolean ready;

    // 时长(毫秒)
    private int durationMillis;

    // 文件路径
    private String filePath;

    // 文件名称
    private String fileName;

    // 是否自动播放
    private Boolean autoPlay = false;

    // 是否循环播放
    private Boolean loop;

    // 是否取消播放
    private Boolean cancelled;

    // 是否已经播放完毕
    private Boolean finished;

    public Boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Every Boolean field gets an explicit value here, so a fresh object's getters never return
     * null unless a setter is later passed null.
     */
    public VoiceData() {
        ready = true;
        durationMillis = 0;
        filePath = "";
        fileName = "";
        autoPlay = false;
        loop = false;
        cancelled = false;
        finished = false;
    }

    public Boolean getReady() {
        return ready;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    /**
     * Replaces all playback settings in one call. cancelled takes its argument, while finished is
     * always set to false here.
     */
    public void update(int durationMillisTmp,
                       String filePathTmp,
                       String fileNameTmp,
                       boolean autoPlayTmp,
                       boolean loopTmp,
                       boolean cancelledTmp,
                       boolean finishedTmp) {
        this.ready = false;
        this.durationMillis = durationMillisTmp;
        this.filePath = filePathTmp;
        this.fileName = fileNameTmp;
        this.autoPlay = autoPlayTmp;
        this.loop = loopTmp;
        this.cancelled = cancelledTmp;
        this.finished = false;
    }

    public Boolean getLoop() {
        return loop;
    }

    public void setLoop(Boolean loop) {
        this.loop = loop;
    }


    public int getDurationMillis() {
        return durationMillis;
    }

    public Boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(Boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
