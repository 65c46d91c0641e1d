/*
 * Records microphone audio to AMR files and plays audio files back, holding at most one
 * MediaRecorder and one MediaPlayer at a time. Each recording step depends on the one before it. A
 * failed step reports an error, releases the recorder and leaves it null, so the later steps then
 * do nothing. While a recorder exists, a task on a main-thread handler reads its peak amplitude
 * every 100 ms. Playback is separate from recording and releases its player when it ends.
 */
package com.huawei.devcloudmobile.Media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.io.IOException;

/**
 * 录音和语音播放。prepareRecording准备录音文件，startRecording开始，stopRecording结束并返回时长（毫秒）。
 */
public class MediaRecorderController {
    private static final String TAG = "MediaRecorderController";

    /**
     * 录音回调：达到最大时长、出错，以及录音中每100毫秒的音量
     */
    public interface OnRecorderListener {
        void onMaxReached(MediaRecorder recorder, int what);

        void onRecordError(MediaRecorder recorder, int what);

        void onAmplitude(int amplitude);
    }

    /**
     * 播放结束回调
     */
    public interface OnMediaCompletionListener {
        void onCompleted();
    }

    private final Activity activity;
    /**
     * Bound to the main looper, so amplitude callbacks arrive on the UI thread whatever thread
     * started the recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecorderListener recorderListener;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Read only by prepareRecording, so it must be set before that call; the default 0 sets no
     * limit.
     */
    private int maxDuration;
    private String outputPath;
    /**
     * Wall-clock time of the last successful start, which stopRecording subtracts from the current
     * time.
     */
    private long startTime;

    private final Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                if (recorderListener != null) {
                    recorderListener.onAmplitude(recorder.getMaxAmplitude());
                }
                // Reschedules itself only while a recorder exists; releaseRecorder also removes a
                // queued run, so polling stops at once.
                handler.postDelayed(this, 100);
            }
        }
    };

    public MediaRecorderController(Activity activity) {
        this.activity = activity;
    }

    public void setRecorderListener(OnRecorderListener listener) {
        this.recorderListener = listener;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * 在应用的录音目录下准备名为name的录音文件
     */
    public void prepareRecording(String name) {
        // Drops any earlier recorder, so preparing twice never leaves two open.
        releaseRecorder();
        File dir = new File(activity.getFilesDir(), "record");
        dir.mkdirs();
        // For example, name "note1" gives <files dir>/record/note1.amr.
        outputPath = new File(dir, name + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.setMaxDuration(maxDuration);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Other info codes are dropped, and the caller still has to call stopRecording
                    // to release the recorder.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recorderListener != null) {
                        recorderListener.onMaxReached(mr, what);
                    }
                }
            });
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (recorderListener != null) {
                        recorderListener.onRecordError(mr, what);
                    }
                }
            });
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            DevCloudLog.error(TAG, "prepareRecording: " + e.getMessage());
            if (recorderListener != null) {
                // The listener gets the recorder just before it is released on the next line, so
                // it must not keep it.
                recorderListener.onRecordError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
            }
            releaseRecorder();
        }
    }

    public void startRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.start();
            startTime = System.currentTimeMillis();
            // Amplitude polling starts right away and runs on the main thread.
            handler.post(amplitudeTask);
        } catch (RuntimeException e) {
            DevCloudLog.error(TAG, "startRecording: " + e.getMessage());
            if (recorderListener != null) {
                recorderListener.onRecordError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
            }
            releaseRecorder();
        }
    }

    /**
     * @return 录音时长（毫秒），没有在录音时为0
     */
    public long stopRecording() {
        if (recorder == null) {
            return 0;
        }
        // Taken before stop; for example, a start at 1000 ms and a stop at 4500 ms return 3500.
        long duration = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时stop会失败，文件无效
            DevCloudLog.error(TAG, "stopRecording: " + e.getMessage());
            duration = 0;
        }
        // Released whether stop worked or not, so the next recording has to begin with
        // prepareRecording again.
        releaseRecorder();
        return duration;
    }

    private void releaseRecorder() {
        handler.removeCallbacks(amplitudeTask);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void play(String path, final OnMediaCompletionListener listener) {
        // An earlier playback is cut off without its listener being told.
        stopPlaying();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before the listener runs, so isPlaying already
                    // returns false inside onCompleted.
                    stopPlaying();
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            DevCloudLog.error(TAG, "play: " + e.getMessage());
            stopPlaying();
            // A failure also reports completion, so callers reset their playback state on one
            // callback.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public String getOutputPath() {
        // Path from the last prepareRecording call, which is set even when that call then failed.
        return outputPath;
    }
}
