/*
 * List adapter for voice attachments. Each row has only a VoiceItem, with no result panel.
 * Listeners are set once per inflated row and locate their item through the position tag refreshed
 * on every bind. Tapping a row uses the finished flag as the playing marker: it stops the playing
 * clip, or clears all flags and starts this clip with an animated icon. Deleting removes the file
 * and the entry, then calls the listener.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.MediaPlayerUtils;
import com.huawei.devcloudmobile.Util.SpeechRecognize;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.List;

public class VoiceAttachmentAdapter extends ArrayAdapter<VoiceData> {
    /**
     * The same list given to the superclass. getCount reads its size, and each element's flag is
     * cleared before a new clip starts.
     */
    private List<VoiceData> voices;
    private LayoutInflater inflater;
    private OnVoiceDeleteListener deleteListener;
    /**
     * The icon of the row most recently started or stopped, shared across rows. It lets a new
     * start reset the old row and lets the completion callback reset the icon.
     */
    private ImageView playingIcon;

    public VoiceAttachmentAdapter(@NonNull Context context, OnVoiceDeleteListener listener, @NonNull List<VoiceData> objects) {
        super(context, -1, objects);
        inflater = LayoutInflater.from(context);
        this.voices = objects;
        this.deleteListener = listener;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DevCloudLog.debug("VoiceAttachmentAdapter", "getView");
        VoiceData data = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voice_listview_item, parent, false);
            holder = new ViewHolder();
            holder.voiceItem = (VoiceItem) convertView.findViewById(R.id.voice_item);
            holder.voiceItem.setOnVoiceClickListener(new VoiceItem.OnVoiceClickListener() {
                @Override
                public void onDeleteClick(VoiceItem voiceItem) {
                    DevCloudLog.debug("VoiceAttachmentAdapter", "getFilePath:" + getItem((int) voiceItem.getTag()).getFilePath());
                    SpeechRecognize.deleteFile(getItem((int) voiceItem.getTag()).getFilePath());
                    // Deleting the file first and then removing the entry uses the same
                    // tag-derived position for both steps.
                    VoiceAttachmentAdapter.this.remove(getItem((int) voiceItem.getTag()));
                    // Rebinding refreshes the tags so later taps map to the shifted positions.
                    VoiceAttachmentAdapter.this.notifyDataSetChanged();
                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }
                }

                @Override
                public void onItemClick(final VoiceItem voiceItem) {

                    int position = (int) voiceItem.getTag();
                    final VoiceData voiceData = getItem(position);
                    final String filePath = voiceData.getFilePath();
                    final String text = voiceData.getFileName();
                    Boolean isPlaying = voiceData.getFinished();

                    DevCloudLog.debug("VoiceAttachmentAdapter","position:" + position+",getFilePath:" + filePath+",getText" + text+",isPlaying" + isPlaying);

                    // Tapping the row that is marked playing stops the player and shows the still
                    // icon.
                    if (isPlaying) {//判断是否正在播放
                        MediaPlayerUtils.stop();
                        playingIcon = (ImageView) voiceItem.findViewById(R.id.voice_icon);
                        playingIcon.setImageResource(R.mipmap.voice_anim3);
                        voiceData.setFinished(false);
                    } else {
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {//判断文件是否存在
                            // Clearing every flag before setting this one keeps no more than one
                            // item marked playing.
                            for (VoiceData data : voices) {
                                data.setFinished(false);
                            }
                            if (playingIcon != null) {
                                playingIcon.setImageResource(R.mipmap.voice_anim3);
                                playingIcon = null;
                            }
                            playingIcon = (ImageView) voiceItem.findViewById(R.id.voice_icon);
                            playingIcon.setImageResource(R.drawable.voice_play_anim);
                            ((AnimationDrawable) playingIcon.getDrawable()).start();
                            voiceData.setFinished(true);
                            // At completion, the callback resets the icon that playingIcon refers
                            // to at that time and clears this item's flag.
                            MediaPlayerUtils.play(filePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playingIcon.setImageResource(R.mipmap.voice_anim3);
                                    voiceData.setFinished(false);
                                    DevCloudLog.debug("VoiceAttachmentAdapter", "playVoice onCompletion");
                                }
                            });
                        } else {
                            DevCloudLog.debug("VoiceAttachmentAdapter", "file not exists , path : " + filePath);
                            // If the path is empty or the file is gone, the tap only logs.
                            return;
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must point at the position they currently show
        holder.voiceItem.setTag(position);
        ImageView icon = (ImageView) holder.voiceItem.findViewById(R.id.voice_icon);
        // Items not playing get the still icon, so a reused row does not keep animating.
        if (!data.getFinished() && null != icon) {
            icon.setImageResource(R.mipmap.voice_anim3);
        }

        // Items not yet ready show their clip data and delete control; ready items are shown
        // through setRecord.
        if (!data.getReady()) {
            holder.voiceItem.setData(data);
            // The delete control is visible only for autoPlay items, and INVISIBLE still reserves
            // its space.
            holder.voiceItem.setDeleteVisibility(data.getAutoPlay() ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.voiceItem.setRecord();
        }
        return convertView;
    }

    public interface OnVoiceDeleteListener {
        void onDelete();
    }

    private class ViewHolder {

        VoiceItem voiceItem;
    }
}
