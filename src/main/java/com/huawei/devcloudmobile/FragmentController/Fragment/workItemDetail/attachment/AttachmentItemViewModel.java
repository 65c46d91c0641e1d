/*
 * Holds the display state of one work-item attachment for data binding: its name, size, icon,
 * transfer states, progress and selection. An item is built either from a local file path, which
 * gets a fresh unique name for upload, or from a server JSON record with id, filename, disk file
 * name, directory and size. Both constructors then run updateIcon, which maps the lower-cased
 * extension to an icon resource and, for pictures and voice files, sets the type and, for pictures
 * on disk, a preview path. Only setChecked, setProgress and setPlaying notify bound views; the
 * other setters just store the value.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentItemViewModel extends BaseObservable {
    private int id;
    private String filePath;
    private String name;
    private String diskFileName;
    private String directory;
    private long size;
    private int iconRes;
    private int progress;
    /**
     * Starts as OTHER; only updateIcon changes it, to PICTURE or VOICE.
     */
    private AttachmentType type = AttachmentType.OTHER;
    private AttachmentViewModel.UPLOAD_STATES uploadState = AttachmentViewModel.UPLOAD_STATES.DONE;
    private AttachmentViewModel.DOWNLOAD_STATES downloadState = AttachmentViewModel.DOWNLOAD_STATES
            .TODO;
    private Boolean checked = false;
    /**
     * Set only by updateIcon, for a picture extension whose argument names an existing file; the
     * adapter shows a thumbnail whenever this is non-empty.
     */
    private String previewPath;
    private Boolean playing = false;

    /**
     * Local-file constructor. A filePath whose file name has no '.' gets an empty extension.
     */
    AttachmentItemViewModel(String filePath, long filesize, AttachmentViewModel.UPLOAD_STATES
            state, AttachmentViewModel.DOWNLOAD_STATES dowloadState) {
        this.filePath = filePath;
        // The name ends at the last '.' only if that dot lies after the last '/'. For
        // "/sdcard/dir.v2/readme", the dot is before the slash, so nameEnd is the length and the
        // extension is "".
        int nameEnd = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath
                .lastIndexOf(".") : filePath.length();
        String extensionName = filePath.substring(nameEnd).toLowerCase();
        // For "/sdcard/a/report.PDF" the name becomes "report_" + millis + a random 0–99 + ".pdf".
        // The random digits follow the millis with no separator, and the extension keeps its
        // leading dot.
        this.name = filePath.substring(filePath.lastIndexOf("/") + 1, nameEnd) + "_"
                + System.currentTimeMillis() + ((int) (Math.random() * 100))
                + extensionName;
        this.size = filesize;
        this.uploadState = state;
        this.downloadState = dowloadState;
        // downloadState is assigned before this call because the video icon choice depends on it.
        updateIcon(filePath);
    }

    AttachmentItemViewModel(JSONObject attachmentJson, AttachmentViewModel.UPLOAD_STATES state,
                            AttachmentViewModel.DOWNLOAD_STATES dowloadState) {
        // If a key is missing or has the wrong type, fields read before it keep their values, the
        // rest keep their defaults, and the error is only logged.
        try {
            this.id = attachmentJson.getInt("id");
            this.name = attachmentJson.getString("filename");
            this.diskFileName = attachmentJson.getString("disk_filename");
            this.directory = attachmentJson.getString("directory");
            this.size = attachmentJson.getLong("filesize");
            this.uploadState = state;
            this.downloadState = dowloadState;
            // The icon comes from the server filename; filePath stays null for these items, so a
            // re-upload click does nothing for them.
            updateIcon(name);
        } catch (JSONException e) {
            DevCloudLog.debug("AttachmentItemViewModel", e.getMessage());
        }
    }

    @Bindable
    public Boolean isChecked() {
        return checked;
    }

    void setChecked(Boolean checked) {
        this.checked = checked;
        // generated data binding property id
        notifyPropertyChanged(18);
    }

    private void updateIcon(String filePath) {
        // The extension is taken after the last '.'. With no dot, lastIndexOf gives -1, so the
        // whole lower-cased string is used; "readme" then falls to the unknown icon.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        DevCloudLog.info("AttachmentItemViewModel", extension);
        switch (extension) {
            case "doc":
            case "docx":
                iconRes = R.mipmap.workitem_attachment_word;
                break;
            case "zip":
                iconRes = R.mipmap.workitem_attachment_zip;
                break;
            case "ppt":
            case "pptx":
                iconRes = R.mipmap.workitem_attachment_ppt;
                break;
            case "pdf":
                iconRes = R.mipmap.workitem_attachment_pdf;
                break;
            case "xls":
            case "xlsx":
                iconRes = R.mipmap.workitem_attachment_xlsx;
                break;
            case "rar":
                iconRes = R.mipmap.workitem_attachment_rar;
                break;
            case "txt":
                iconRes = R.mipmap.workitem_attachment_txt;
                break;
            case "arm":
            case "amr":
            case "wav":
                iconRes = R.mipmap.workitem_attachment_voice;
                type = AttachmentType.VOICE;
                break;
            case "jpg":
            case "png":
            case "jpeg":
            case "bmp":
            case "gif":
                iconRes = R.mipmap.workitem_attachment_pic;
                // A preview needs the string to name an existing file, so a bare server filename
                // normally gets none.
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    this.previewPath = filePath;
                }
                type = AttachmentType.PICTURE;
                break;
            case "xmind":
                iconRes = R.mipmap.workitem_attachment_xmind;
                break;
            case "3gp":
            case "flv":
            case "mov":
            case "mp4":
            case "wmv":
            case "avi":
            case "mkv":
            case "mpg":
                // Playable video icon only once downloaded; the icon is not recomputed when
                // setDownloadState changes the state later.
                if (downloadState == AttachmentViewModel.DOWNLOAD_STATES.DONE) {
                    iconRes = R.mipmap.workitem_attachment_video_play;
                } else {
                    iconRes = R.mipmap.workitem_attachment_video;
                }
                break;
            case "html":
                iconRes = R.mipmap.workitem_attachment_html;
                break;
            case "xml":
                iconRes = R.mipmap.workitem_attachment_xml;
                break;
            case "log":
                iconRes = R.mipmap.workitem_attachment_log;
                break;
            default:
                iconRes = R.mipmap.workitem_attachment_unknown;
                break;
        }
    }

    public long getSize() {
        return size;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    String getDiskFileName() {
        return diskFileName;
    }

    void setDiskFileName(String diskFileName) {
        this.diskFileName = diskFileName;
    }

    public String getDirectory() {
        return directory;
    }

    @Bindable
    public int getIconRes() {
        return iconRes;
    }

    String getPreviewPath() {
        return previewPath;
    }


    public String getFilePath() {
        return filePath;
    }

    /**
     * Recomputes the icon, and possibly previewPath, from the new path using the current
     * downloadState; name and size are left unchanged.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        updateIcon(filePath);
    }

    AttachmentViewModel.UPLOAD_STATES getUploadState() {
        return uploadState;
    }

    void setUploadState(AttachmentViewModel.UPLOAD_STATES uploadState) {
        this.uploadState = uploadState;
    }

    public AttachmentViewModel.DOWNLOAD_STATES getDownloadState() {
        return downloadState;
    }

    void setDownloadState(AttachmentViewModel.DOWNLOAD_STATES downloadState) {
        this.downloadState = downloadState;
    }

    @Bindable
    public int getProgress() {
        return progress;
    }

    /**
     * Bound views see the new value through the notification below.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // generated data binding property id
        notifyPropertyChanged(46);
    }

    public Boolean isPlaying() {
        return playing;
    }

    /**
     * Replaces iconRes with a voice icon whatever the type is; turning playing off restores the
     * plain voice icon, not the type's original icon.
     */
    public void setPlaying(Boolean playing) {
        this.playing = playing;
        if (this.playing) {
            iconRes = R.mipmap.workitem_attachment_voice_playing;
        } else {
            iconRes = R.mipmap.workitem_attachment_voice;
        }
        // generated data binding property id
        notifyPropertyChanged(55);

    }

    public enum AttachmentType {
        /**
         * 照片
         */
        PICTURE,
        /**
         * 语音
         */
        VOICE,
        /**
         * 其他
         */
        OTHER

    }

    public AttachmentType getType() {
        return type;
    }
}
