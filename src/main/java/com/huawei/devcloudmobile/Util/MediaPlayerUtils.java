/*
 * Keeps one static MediaPlayer that is created lazily and reused: each play resets it, loads the
 * path, prepares synchronously and starts it. Every method is synchronized on the class, so calls
 * from different threads take turns. release frees the player, and the next play creates a new
 * one.
 */
package com.huawei.devcloudmobile.Util;

import android.media.MediaPlayer;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.IOException;

/**
 * One shared MediaPlayer for voice clips: playing a clip stops the one before.
 */
public class MediaPlayerUtils {
    private static final String TAG = "MediaPlayerUtils";

    private static MediaPlayer mediaPlayer;

    public static synchronized void play(String filePath, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(listener);
            // prepare blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            DevCloudLog.error(TAG, "play " + filePath + ": " + e.getMessage());
            // Resetting returns the player to idle, so the next play can set a new source.
            mediaPlayer.reset();
        }
    }

    public static synchronized void stop() {
        // Only a playing clip is stopped; otherwise the call does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public static synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
