/*
 * Lets the user record one voice clip and hand its file path back when they confirm. A tap on the
 * record button checks permissions and calls startRecord, which throws away earlier clips, shows
 * the volume line and adds an empty VoiceData row. The take ends in completeRecording, which
 * checks the duration and the file and fills that row. It is reached by a touch release anywhere
 * in the fragment or the list, a max-reached callback, or onDestroy. The recording flag, voiceList
 * and the adapter built over it are the state these handlers share. Confirm writes the collected
 * paths to UserInfoStorage under "voiceFiles" and closes the page.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.Media.MediaRecorderController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.MediaPlayerUtils;
import com.huawei.devcloudmobile.Util.SpeechRecognize;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.Speech.VoiceAttachmentAdapter;
import com.huawei.devcloudmobile.View.Speech.VoiceLineView;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddVoiceAttachmentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to true by startRecord and cleared by completeRecording or handleRecordError. The
     * touch-release handlers and onDestroy read it to decide whether a take must be finished.
     */
    private boolean recording = false;
    /**
     * Both permissions are requested together under request code 11, which is the code the
     * annotated grantAudioPermisson and denyAudioPermisson methods match.
     */
    private static final String[] recordPermissions = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ImageButton backButton;
    private ImageButton recordButton;
    private VoiceLineView voiceLine;
    private ListView voiceListView;
    private TextView confirmText;
    private TextView recordHint;
    private List<VoiceData> voiceList = new ArrayList();
    private ArrayAdapter<VoiceData> voiceAdapter;
    /**
     * Passed to the adapter so that deleting the last clip hides the confirm text again; a
     * deletion that leaves any clip behind changes nothing here.
     */
    private VoiceAttachmentAdapter.OnVoiceDeleteListener deleteListener = new VoiceAttachmentAdapter.OnVoiceDeleteListener() {
        @Override
        public void onDelete() {
            if (AddVoiceAttachmentFragment.this.voiceList.size() == 0) {
                AddVoiceAttachmentFragment.this.confirmText.setVisibility(View.INVISIBLE);
            }

        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout rootView = (RelativeLayout)View.inflate(this.getContext(), R.layout.add_voice_attachment_fragment, null);
        RelativeLayout container_add_voice_attachment = (RelativeLayout)rootView.findViewById(R.id.add_voice_container);
        // On API 23 and above, the status bar height is passed to WindowUtils.setMargins as one of
        // the container's margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(container_add_voice_attachment, 0, 0, WindowUtils.getStatusBarHeight(this.getContext()), 0);
        }

        this.backButton = (ImageButton)rootView.findViewById(R.id.add_voice_back);
        this.recordButton = (ImageButton)rootView.findViewById(R.id.add_voice_record);
        this.voiceLine = (VoiceLineView)rootView.findViewById(R.id.voice_line);
        this.voiceListView = (ListView)rootView.findViewById(R.id.voice_listview);
        this.confirmText = (TextView)rootView.findViewById(R.id.add_voice_confirm);
        this.recordHint = (TextView)rootView.findViewById(R.id.record_hint);
        this.recordButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.confirmText.setOnClickListener(this);
        // The adapter is built over this same voiceList, so each change to the list below is
        // followed by notifyDataSetChanged to reach the screen.
        this.voiceAdapter = new VoiceAttachmentAdapter(this.getContext(), this.deleteListener, this.voiceList);
        this.voiceListView.setAdapter(this.voiceAdapter);
        this.voiceListView.setVerticalScrollBarEnabled(false);
        this.voiceListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is ACTION_UP: lifting a finger on the list ends an active recording and
                // turns off auto-play on every clip. The case falls through to default and returns
                // false, so the list still handles the touch itself.
                switch (event.getAction()) {
                    case 1:
                        if (AddVoiceAttachmentFragment.this.recording) {
                            AddVoiceAttachmentFragment.this.completeRecording();
                        }

                        Iterator iterator = AddVoiceAttachmentFragment.this.voiceList.iterator();

                        while(iterator.hasNext()) {
                            VoiceData voiceData = (VoiceData)iterator.next();
                            voiceData.setAutoPlay(Boolean.valueOf(false));
                        }

                        AddVoiceAttachmentFragment.this.voiceAdapter.notifyDataSetChanged();
                    default:
                        return false;
                }
            }
        });
        return rootView;
    }

    /**
     * Three views route here: back closes without saving anything, confirm saves the clip paths,
     * and record starts a new take.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.add_voice_back:
                this.closePage();
                    return;
            case R.id.add_voice_confirm:
                // Playback is stopped and each clip's finished flag is reset before leaving;
                // notifyDataSetChanged runs once per item inside the loop.
                MediaPlayerUtils.stop();
                        Iterator iterator = this.voiceList.iterator();

                while(iterator.hasNext()) {
                    VoiceData voiceData = (VoiceData)iterator.next();
                            voiceData.setFinished(Boolean.valueOf(false));
                            this.voiceAdapter.notifyDataSetChanged();
                }

                    DevCloudLog.debug("AddVoiceAttachmentFragment", "add_voice_confirm");
                ArrayList files = new ArrayList();
                Iterator pathIterator = this.voiceList.iterator();

                while(pathIterator.hasNext()) {
                    VoiceData voice = (VoiceData)pathIterator.next();
                            files.add(voice.getFilePath());
                }

                    // One path per clip, in list order, is stored before the page closes.
                    UserInfoStorage.putList("voiceFiles", files);
                this.closePage();
                break;
            case R.id.add_voice_record:
                // A new take starts only when there is no clip yet or the last clip's
                // getCancelled() is true; in any other state the tap is ignored. For example, with
                // one clip in the list the tap records only if that clip reports itself cancelled.
                if (this.voiceList.size() == 0 || this.voiceList.size() > 0 && this.voiceList.get(this.voiceList.size() - 1).getCancelled()) {
                    Iterator voiceIterator = this.voiceList.iterator();

                    while(voiceIterator.hasNext()) {
                        VoiceData voiceData = (VoiceData)voiceIterator.next();
                        voiceData.setAutoPlay(Boolean.valueOf(false));
                    }

                    this.voiceAdapter.notifyDataSetChanged();
                    this.startRecordingWithPermission();
                }
                break;
            default:
                return;
        }

    }

    /**
     * Confirm is hidden first and is shown again only when a take completes. On Android 6.0 and
     * above, recording starts at once only if both permissions are held. Otherwise the request is
     * sent, and recording resumes in grantAudioPermisson or stops in denyAudioPermisson with just
     * a log line. Below 6.0 there are no runtime grants, so recording starts directly.
     */
    private void startRecordingWithPermission() {
        this.confirmText.setVisibility(View.INVISIBLE);
        boolean needRequestPermission = true;
        if (Utils.isAtLeastMarshmallow()) {
            if (Utils.hasPermission(this.getContext(), "android.permission.RECORD_AUDIO") && Utils.hasPermission(this.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                needRequestPermission = false;
                DevCloudLog.debug("AddVoiceAttachmentFragment", "startAudio");
                this.startRecord();
            }

            if (needRequestPermission) {
                PermissionHelper.requestPermissions(this, 11, recordPermissions);
            }
        } else {
            DevCloudLog.debug("AddVoiceAttachmentFragment", "startAudio");
            this.startRecord();
        }

    }

    public void startRecord() {
        // The listener passed here carries max-length, error and amplitude events back into this
        // fragment.
        this.getFragmentManagement().startRecording(new AddVoiceAttachmentFragment.AudioOnRecorderListener());
        this.getFragmentManagement().stopRecording();
        this.recording = true;
        this.recordHint.setText(this.getString(R.string.click_to_stop_speak));
        this.recordButton.setVisibility(View.INVISIBLE);
        this.voiceLine.setVisibility(View.VISIBLE);
        // Only one clip is kept: the files of all earlier clips are deleted and the list cleared.
        // A fresh empty VoiceData is then added as the row completeRecording will fill, and the
        // list scrolls to it.
        Iterator iterator = this.voiceList.iterator();

        while(iterator.hasNext()) {
            VoiceData voice = (VoiceData)iterator.next();
            if (!TextUtils.isEmpty(voice.getFilePath())) {
                SpeechRecognize.deleteFile(voice.getFilePath());
            }
        }

        this.voiceList.clear();
        MediaPlayerUtils.stop();
        this.voiceList.add(new VoiceData());
        this.voiceAdapter.notifyDataSetChanged();
        DevCloudLog.debug("AddVoiceAttachmentFragment", "startRecord notifyDataSetChanged");
        this.voiceListView.setSelection(this.voiceList.size() - 1);
    }

    /**
     * The recording flag, buttons and hint are reset before any check, so every outcome leaves the
     * screen ready for a new take. Durations of 1000 ms or less are rejected: 800 ms or exactly
     * 1000 ms shows a toast and clears the adapter, while 1001 ms goes on to the file check.
     */
    private void completeRecording() {
        DevCloudLog.debug("AddVoiceAttachmentFragment", "recordComplete");
        this.recordButton.setVisibility(View.VISIBLE);
        this.voiceLine.setVisibility(View.INVISIBLE);
        this.recording = false;
        this.recordHint.setText(this.getString(R.string.click_to_restart_speak));
        long millis = this.getFragmentManagement().getRecordDuration();
        DevCloudLog.debug("AddVoiceAttachmentFragment", "duration:" + millis);
        if (millis <= 1000L) {
            ToastUtils.showToast(this.getContext().getString(R.string.recording_time_is_too_short));
            this.voiceAdapter.clear();
            this.voiceAdapter.notifyDataSetChanged();
        } else {
            String path = this.getFragmentManagement().getRecordPath();
            File audioFile = new File(path);
            // A missing or zero-length file is reported as a permission problem. An alert is shown
            // and the method returns with the empty row still in the list and confirm not shown.
            if (!audioFile.exists() || audioFile.length() <= 0L) {
                this.getFragmentManagement().showAlert(this.getContext().getString(R.string.devcloud_no_permisson_for_record));
                return;
            }

            // The last row is the placeholder added by startRecord, and it receives the duration
            // and path; only this branch makes confirm visible.
            VoiceData lastVoice = this.voiceList.get(this.voiceList.size() - 1);
            lastVoice.update((int)millis, path, "", false, true, true, false);
            this.voiceAdapter.notifyDataSetChanged();
            DevCloudLog.debug("AddVoiceAttachmentFragment", "recordComplete notifyDataSetChanged");
            this.voiceListView.setSelection(this.voiceList.size() - 1);
            this.confirmText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike the short-take case in completeRecording, an error leaves the list alone unless the
     * last row reports getReady(). Only then is that row removed, and confirm is hidden if the
     * list becomes empty.
     */
    private void handleRecordError() {
        DevCloudLog.debug("AddVoiceAttachmentFragment", "recordError");
        this.recordButton.setVisibility(View.VISIBLE);
        this.voiceLine.setVisibility(View.INVISIBLE);
        this.recording = false;
        this.recordHint.setText(this.getString(R.string.click_to_restart_speak));
        ToastUtils.showToast(this.getResources().getString(R.string.record_error));
        if (this.voiceList.size() != 0 && this.voiceList.get(this.voiceList.size() - 1).getReady()) {
            this.voiceList.remove(this.voiceList.size() - 1);
            this.voiceAdapter.notifyDataSetChanged();
            if (this.voiceList.size() == 0) {
                this.confirmText.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Reached when request code 11 is granted; it starts recording directly because the permission
     * check that led here has already failed.
     */
    @PermissionSucceed(
            requestCode = 11
    )
    @NotProguard
    public void grantAudioPermisson() {
        DevCloudLog.debug("AddVoiceAttachmentFragment", "startAudio");
        this.startRecord();
    }

    @PermissionFailed(
            requestCode = 11
    )
    @NotProguard
    public void denyAudioPermisson() {
        DevCloudLog.debug("AddVoiceAttachmentFragment", "denyAudioPermisson");
    }

    /**
     * Pausing stops playback and resets each clip's finished flag, the same reset that confirm
     * performs.
     */
    public void onPause() {
        super.onPause();
        MediaPlayerUtils.stop();
        Iterator iterator = this.voiceList.iterator();

        while(iterator.hasNext()) {
            VoiceData voiceData = (VoiceData)iterator.next();
            voiceData.setFinished(Boolean.valueOf(false));
            this.voiceAdapter.notifyDataSetChanged();
        }

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * A take still running when the fragment is destroyed is finished through completeRecording
     * before the media player is released.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.recording) {
            this.completeRecording();
        }

        MediaPlayerUtils.release();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getActivity().getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // Toggle the light status bar flag (0x2000)
            if (isVisibleToUser) {
                // -8193 is the bitwise complement of 8192, so the AND clears only that bit while
                // the page is visible and the OR sets it again when hidden; every other bit read
                // from the decor view is kept.
                uiOptions &= -8193;
            } else {
                uiOptions |= 8192;
            }

            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * Mirrors the list's touch listener for the whole fragment. On ACTION_UP (1) an active
     * recording is completed and auto-play is turned off on every clip, then the event always
     * continues to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case 1:
                    if (this.recording) {
                        this.completeRecording();
                    }

                Iterator iterator = this.voiceList.iterator();

                while(iterator.hasNext()) {
                    VoiceData voiceData = (VoiceData)iterator.next();
                    voiceData.setAutoPlay(Boolean.valueOf(false));
                }

                this.voiceAdapter.notifyDataSetChanged();
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Reaching the recorder's maximum is handled as a normal finish, an error goes to
     * handleRecordError, and each amplitude reading drives the volume line.
     */
    private class AudioOnRecorderListener implements MediaRecorderController.OnRecorderListener {
        @Override
        public void onMaxReached(MediaRecorder recorder, int what) {
            AddVoiceAttachmentFragment.this.completeRecording();
        }

        @Override
        public void onRecordError(MediaRecorder mr, int w) {
            AddVoiceAttachmentFragment.this.handleRecordError();
        }

        @Override
        public void onAmplitude(int amplitude) {
            AddVoiceAttachmentFragment.this.voiceLine.setVolume(amplitude);
        }
    }
}
