/*
 * Holds one tile of the attachment grid: the file's name, size, a thumbnail bitmap and the
 * selection and playback flags the layout binds to. The constructor derives the name from the path
 * and at once picks a thumbnail from the lower-cased extension, either a bundled icon or, for
 * images, a downsampled decode of the file itself. It also records whether the file counts as a
 * picture or voice attachment. setSelected and setPlaying notify data binding so bound views
 * refresh, and getItemType lets the adapter choose between the tile and the add-entry layout.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class InsertionAttachmentItemViewModel extends BaseObservable implements MultiItemEntity{

    /**
     * Boxed flags read through data binding; both start false.
     */
    private Boolean selected = false;
    private String fileName;
    private int itemType;
    // 附件大小
    private long fileSize;
    private Bitmap thumbnail;
    private Context context;

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public enum AttachmentType {
        PICTURE,
        VOICE,
        OTHER
    }


    /**
     * Field initializers run before the constructor body, so this OTHER default is in place before
     * loadThumbnail may change it to PICTURE or VOICE.
     */
    private AttachmentType attachmentType = AttachmentType.OTHER;
    /**
     * 附件本地路径
     */
    private final String filePath;
    private Boolean playing = false;

    InsertionAttachmentItemViewModel(Context context, String filePath, long fileSize, int itemType) {
        // The name is the text after the last slash, or the whole path when it has none; the empty
        // path used for the add entry gives an empty name.
        this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        this.fileSize = fileSize;
        this.itemType = itemType;
        this.context = context;
        this.filePath = filePath;
        loadThumbnail(filePath);

    }

    private void loadThumbnail(String path) {
        // The extension comes from the name, not the path, so a dot in a folder name is never
        // taken for one. Without a dot lastIndexOf gives -1 and the whole name is used: README
        // becomes readme and falls to the unknown icon. Photo.JPG matches jpg.
        int lastIndex = this.fileName.lastIndexOf(".");
        String extName = fileName.substring(lastIndex + 1).toLowerCase();
        DevCloudLog.debug("InsertionAttachmentItemViewModel", extName);
        switch (extName) {
            case "doc":
            case "docx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_word);
                break;
            case "xls":
            case "xlsx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xlsx);
                break;
            case "ppt":
            case "pptx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_ppt);
                break;
            case "pdf":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_pdf);
                break;
            case "txt":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_txt);
                break;
            case "zip":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_zip);
                break;
            // Only these image types decode the file itself and are marked PICTURE.
            case "jpg":
            case "png":
            case "gif":
            case "bmp":
            case "jpeg":
                thumbnail = decodeScaledBitmap(path);
                attachmentType = AttachmentType.PICTURE;
                break;
            case "mp4":
            case "avi":
            case "flv":
            case "mov":
            case "wmv":
            case "mkv":
            case "mpg":
            case "3gp":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_video_play);
                break;
            case "arm":
            case "amr":
            case "wav":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice);
                // VOICE is set only for these three extensions; video files get their own icon but
                // stay OTHER.
                attachmentType = AttachmentType.VOICE;
                break;
            case "html":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_html);
                break;
            case "log":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_log);
                break;
            case "rar":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_rar);
                break;
            case "xmind":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xmind);
                break;
            case "xml":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xml);
                break;
            // Anything unlisted, including the empty add-entry name, gets the unknown-file icon
            // and stays OTHER.
            default:
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_unknown);
                break;
        }

    }

    @Bindable
    public Boolean isSelected() {
        return selected;
    }
    /**
     * Only the flag and its notification change here; the adapter sets the delete icon's
     * visibility from isSelected when it binds the tile.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
        // generated data binding property id
        notifyPropertyChanged(18);
    }

    public String getFileName() {
        return this.fileName;
    }

    @Bindable
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }
    public long getFileSize() {
        return fileSize;
    }

    public Boolean isPlaying() {
        return playing;
    }

    /**
     * Swaps the thumbnail between the playing and idle voice icons; it does not check
     * attachmentType.
     */
    public void setPlaying(Boolean playing) {
        this.playing = playing;
        if (this.playing) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice_playing);
        } else {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice);
        }
        // generated data binding property id
        notifyPropertyChanged(55);
    }

    /**
     * The first pass reads only the dimensions. The sample size is the long side divided by 480
     * for landscape or by 800 for portrait, rounded down. For example, 1920x1080 gives 4 and
     * 1080x2400 gives 3. Square images are treated as landscape. The decoder may round the sample size
     * down to a power of two, and decodeFile returns null for an unreadable file.
     */
    private Bitmap decodeScaledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Cleared so the second decodeFile call decodes pixels at the chosen sample size instead
        // of reading bounds again.
        options.inJustDecodeBounds = false;

        int width = options.outWidth;
        int height = options.outHeight;

        int size = 1;
        // The comparisons are strict: a 480x480 image keeps sample size 1, and 900x600 also gets 1
        // because 900/480 is 1.875, truncated.
        if (width >= height && width > 480f) {
            size = (int) (options.outWidth / 480f);
        }
        else if (width < height && height > 800f) {
            size = (int) (options.outHeight / 800f);
        }
        options.inSampleSize = size > 0 ? size : 1;
        return BitmapFactory.decodeFile(path, options);
    }
}
