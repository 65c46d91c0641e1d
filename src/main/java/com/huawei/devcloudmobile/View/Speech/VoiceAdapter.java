/*
 * List adapter for recorded voice clips. Each row pairs a VoiceItem with a ReconizeResultItem that
 * shows the clip's file-name text. Row listeners are attached once, when a row is inflated, and
 * find their item through the position that getView writes into the views' tags on every bind. The
 * VoiceData finished flag serves as the "playing" marker. Tapping a row stops it if its flag is
 * set; otherwise it clears every flag, starts playback through MediaPlayerUtils and animates the
 * row's icon. Deleting removes the file and the entry, then notifies an optional listener.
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
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.List;

public class VoiceAdapter extends ArrayAdapter<VoiceData> {
    /**
     * This is the list also handed to the superclass. getCount reads its size, and onItemClick
     * clears the flag on every element.
     */
    private List<VoiceData> voices;
    private LayoutInflater inflater;
    private OnVoiceDeleteListener deleteListener;
    private Context context;
    /**
     * Shared by all rows: the icon of the row most recently started or stopped. It is reset when
     * another row starts and is read by the completion callback.
     */
    private ImageView playingIcon;

    public VoiceAdapter(@NonNull Context context, @NonNull List<VoiceData> objects) {
        // The resource id is unused because getView inflates voice_listview_item itself.
        super(context, -1, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.voices = objects;
    }

    /**
     * Only this constructor sets deleteListener. With the first constructor, deletions are done
     * but not reported.
     */
    public VoiceAdapter(@NonNull Context context, OnVoiceDeleteListener listener, @NonNull List<VoiceData> objects) {
        super(context, -1, objects);
        this.context = context;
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
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DevCloudLog.debug("VoiceAdapter", "getView");
        VoiceData data = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voice_listview_item, parent, false);
            holder = new ViewHolder();
            holder.voiceItem = (VoiceItem) convertView.findViewById(R.id.voice_item);
            holder.resultItem = (ReconizeResultItem) convertView.findViewById(R.id.recognize_result);
            // These listeners outlive the position they were created for, because the row can be
            // reused. So each callback reads the position from the view's tag rather than from
            // getView's argument.
            holder.voiceItem.setOnVoiceClickListener(new VoiceItem.OnVoiceClickListener() {
                @Override
                public void onDeleteClick(VoiceItem voiceItem) {
                    DevCloudLog.debug("VoiceAdapter", "getFilePath:" + getItem((int) voiceItem.getTag()).getFilePath());
                    // The audio file is deleted before the entry is removed. Each getItem call
                    // uses the same tag, so all three steps act on one item.
                    SpeechRecognize.deleteFile(getItem((int) voiceItem.getTag()).getFilePath());
                    VoiceAdapter.this.remove(getItem((int) voiceItem.getTag()));
                    // Rebinding updates the tags. After deleting position 2 of 5, the items that
                    // were at 3 and 4 now show as 2 and 3.
                    VoiceAdapter.this.notifyDataSetChanged();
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
                    // A true flag means this clip is playing: it is set when playback starts and
                    // cleared on stop or completion.
                    Boolean isPlaying = voiceData.getFinished();

                    DevCloudLog.debug("VoiceAdapter","position:" + position+",getFilePath:" + filePath+",getText" + text+",isPlaying" + isPlaying);

                    // A second tap on the playing row stops it and puts back the still icon.
                    if (isPlaying) {//判断是否正在播放
                        MediaPlayerUtils.stop();
                        playingIcon = (ImageView) voiceItem.findViewById(R.id.voice_icon);
                        playingIcon.setImageResource(R.mipmap.voice_anim3);
                        voiceData.setFinished(false);
                    } else {
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {//判断文件是否存在
                            // All flags are cleared before this item's flag is set, so at most one
                            // item is marked playing.
                            for (VoiceData data : voices) {
                                data.setFinished(false);
                            }
                            // Resets the previous row's icon before this row's icon takes its
                            // place.
                            if (playingIcon != null) {
                                playingIcon.setImageResource(R.mipmap.voice_anim3);
                                playingIcon = null;
                            }
                            playingIcon = (ImageView) voiceItem.findViewById(R.id.voice_icon);
                            playingIcon.setImageResource(R.drawable.voice_play_anim);
                            ((AnimationDrawable) playingIcon.getDrawable()).start();
                            voiceData.setFinished(true);
                            // When playback ends, the callback resets whichever icon playingIcon
                            // holds at that moment, then clears this item's flag.
                            MediaPlayerUtils.play(filePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playingIcon.setImageResource(R.mipmap.voice_anim3);
                                    voiceData.setFinished(false);
                                    DevCloudLog.debug("VoiceAdapter", "playVoice onCompletion");
                                }
                            });
                        } else {
                            DevCloudLog.debug("VoiceAdapter", "file not exists , path : " + filePath);
                            // If the file is missing, nothing is played and the result panel is
                            // left as it was.
                            return;
                        }
                    }

                    // Reached after both a stop and a start. Non-empty text opens the result
                    // panel; empty text only shows a toast.
                    if (!TextUtils.isEmpty(text)) {
                        holder.resultItem.setVisibility(View.VISIBLE);
                        holder.resultItem.setText(text);
                        // The loop flag records that the panel is open, so getView keeps it
                        // visible when the row is rebound.
                        getItem(position).setLoop(true);
                    } else {
                        ToastUtils.showToast(context.getString(R.string.unidentified_valid_content));
                    }
                }
            });
            holder.resultItem.setOnRecognizeCloseListener(new ReconizeResultItem.OnRecognizeCloseListener() {
                @Override
                public void onClose(ReconizeResultItem view) {
                    // Closing hides the panel, clears loop, and stops playback only if this item
                    // is the one marked playing.
                    holder.resultItem.setVisibility(View.GONE);
                    getItem((int) view.getTag()).setLoop(false);
                    int position = (int) view.getTag();
                    VoiceData voiceData = getItem(position);
                    if (voiceData.getFinished()) {//判断是否正在播放
                        MediaPlayerUtils.stop();
                        if (playingIcon != null) {
                            playingIcon.setImageResource(R.mipmap.voice_anim3);
                        }
                        voiceData.setFinished(false);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must point at the position they currently show
        holder.voiceItem.setTag(position);
        // The close listener finds its item through this tag.
        holder.resultItem.setTag(position);
        ImageView rowIcon = (ImageView) holder.voiceItem.findViewById(R.id.voice_icon);
        // An item that is not playing always gets the still icon. This keeps a reused row from
        // showing the previous item's animation.
        if (!data.getFinished() && null != rowIcon) {
            rowIcon.setImageResource(R.mipmap.voice_anim3);
        }

        // Items with ready set are shown through setRecord with the panel hidden. All other items
        // show their clip data.
        if (!data.getReady()) {
            holder.voiceItem.setData(data);
            // The delete control appears only when autoPlay is true. INVISIBLE keeps its space in
            // the layout.
            holder.voiceItem.setDeleteVisibility(data.getAutoPlay() ? View.VISIBLE : View.INVISIBLE);
            // When the file name is empty, the panel's visibility and text are left as they were.
            if (!TextUtils.isEmpty(data.getFileName())) {
                holder.resultItem.setVisibility(data.getLoop() ? View.VISIBLE : View.GONE);
                holder.resultItem.setText(data.getFileName());
            }
        } else {
            holder.voiceItem.setRecord();
            holder.resultItem.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnVoiceDeleteListener {
        void onDelete();
    }

    /**
     * Kept as the row view's tag so a reused row skips the findViewById lookups and listener
     * setup.
     */
    private class ViewHolder {

        VoiceItem voiceItem;
        ReconizeResultItem resultItem;
    }
}
