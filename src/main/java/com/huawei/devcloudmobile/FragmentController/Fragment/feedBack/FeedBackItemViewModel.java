/*
 * Wraps one local file picked as a feedback attachment for data binding. The constructor derives
 * the display name from the path, then picks a thumbnail and attachment type from the lower-cased
 * extension. Pictures are decoded from the file itself, and every other type gets a bundled icon.
 * Voice items can later switch between an idle icon and a playing icon through setPlaying. Checked
 * and thumbnail changes raise property-change notifications so bound rows refresh.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.feedBack;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentItemViewModel;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class FeedBackItemViewModel extends BaseObservable {

    private String name;
    private long fileSize;
    private Bitmap thumbnail;
    /**
     * Boxed Boolean starting at false, so getChecked never returns null unless a caller passes
     * null to setChecked.
     */
    private Boolean checked = false;
    private int index;
    private Context context;
    private String path;
    /**
     * Stays OTHER unless loadThumbnail recognises a picture or voice extension.
     */
    private InsertionAttachmentItemViewModel.AttachmentType attachmentType = InsertionAttachmentItemViewModel.AttachmentType.OTHER;
    private Boolean playing = false;

    @Bindable
    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
        // Raises a change notification by generated binding id, so views bound to this item
        // re-read their value.
        notifyPropertyChanged(18);
    }

    public String getName() {
        return name;
    }


    public FeedBackItemViewModel(Context context, String path, long fileSize, int index) {
        // Keeps the text after the last '/', so "/sdcard/a/log.txt" gives "log.txt". With no '/',
        // lastIndexOf returns -1 and the whole path is kept.
        this.name = path.substring(path.lastIndexOf("/") + 1);
        this.fileSize = fileSize;
        this.index = index;
        this.context = context;
        this.path = path;
        // Must run last, because loadThumbnail reads name and context, which are assigned above.
        loadThumbnail(path);
    }

    /**
     * Lets layouts bind a Bitmap to an ImageView through a "thumbnail" attribute.
     */
    @BindingAdapter("thumbnail")
    public static void setThumbnail(ImageView imageView, Bitmap thumbnail) {
        imageView.setImageBitmap(thumbnail);
    }

    @Bindable
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    //加载缩略图
    private void loadThumbnail(String path) {
        // With no dot, lastIndexOf gives -1, so the whole name becomes the "extension" and usually
        // falls through to the default icon.
        int lastDotIndex = name.lastIndexOf(".");
        // Lower-casing makes "Photo.JPG" match the "jpg" case.
        String extensionName = name.substring(lastDotIndex + 1).toLowerCase();
        DevCloudLog.debug("FeedBackItemViewModel", extensionName);

        switch (extensionName) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                // Decodes the full file at its stored size. BitmapFactory returns null if it
                // cannot decode the file.
                thumbnail = BitmapFactory.decodeFile(path);
                attachmentType = InsertionAttachmentItemViewModel.AttachmentType.PICTURE;
                break;
            case "log":
                thumbnail = BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.workitem_attachment_log);
                break;
            case "doc":
            case "docx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_word);
                break;
            case "ppt":
            case "pptx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_ppt);
                break;
            case "xls":
            case "xlsx":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xlsx);
                break;
            case "zip":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_zip);
                break;
            case "rar":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_rar);
                break;
            case "html":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_html);
                break;
            case "xml":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xml);
                break;
            case "xmind":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_xmind);
                break;
            case "pdf":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_pdf);
                break;
            case "txt":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_txt);
                break;
            // Only these extensions set VOICE, the type whose icons setPlaying swaps between.
            case "amr":
            case "arm":
            case "wav":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice);
                attachmentType = InsertionAttachmentItemViewModel.AttachmentType.VOICE;
                break;
            // Videos get a play icon but keep the OTHER type.
            case "mpg":
            case "mp4":
            case "mkv":
            case "3gp":
            case "wmv":
            case "avi":
            case "flv":
            case "mov":
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_video_play);
                break;
            default:
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_unknown);
                break;
        }
    }



    public long getFileSize() {
        return fileSize;
    }

    public InsertionAttachmentItemViewModel.AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public String getPath() {
        return path;
    }

    public Boolean isPlaying() {
        return playing;
    }

    /**
     * Replaces the thumbnail with the playing or idle voice icon whatever the item's type, then
     * notifies bound views by generated id.
     */
    public void setPlaying(Boolean playing) {
        this.playing = playing;
        if (this.playing) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice_playing);
        } else {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.workitem_attachment_voice);
        }
        notifyPropertyChanged(55);
    }

    public enum AttachmentType {
        PICTURE,
        VOICE,
        OTHER,
    }
}
