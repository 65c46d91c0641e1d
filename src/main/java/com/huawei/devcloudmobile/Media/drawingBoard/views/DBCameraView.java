/*
 * Builds a full-screen camera and photo editor in code from a TextureView preview, a capture bar
 * and a DrawingLayout with its top bar. In camera mode the back camera previews into the
 * TextureView. showEditor releases the camera, hides the capture bar and puts a bitmap in the
 * editor, and showCamera undoes this and reopens the camera through resume. The camera opens only
 * once start has been called and the surface exists, in either order. pause, release and loss of
 * the surface close it. Video recording unlocks the camera for a MediaRecorder and locks it again
 * afterwards.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.AlbumActivity;
import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.CameraViewListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.CaptureListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawingBoardListener;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.MediaPlayerUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera page of the drawing board. A tap on the capture button takes a photo and opens it in the
 * DrawingLayout for drawing, text and voice notes; "done" hands the composed photo to the
 * CameraViewListener. A long press records a video of at most MAX_VIDEO_DURATION ms. A picture from
 * the album (request 12306) can be drawn on in the same way.
 */
public class DBCameraView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "DBCameraView";
    /**
     * Given to the capture button as its duration; the recorder's own limit is set 1000 ms higher,
     * at 11000 ms.
     */
    private static final int MAX_VIDEO_DURATION = 10000;
    /**
     * Request code passed to AlbumActivity.start when the album button is tapped.
     */
    private static final int REQUEST_ALBUM = 12306;

    /**
     * Told when a voice note on the photo has been recorded and recognised.
     */
    public interface RecordFinishListener {
        void onRecordFinished();
    }

    private final TextureView previewView;
    private final CaptureButton captureButton;
    private final View captureBar;
    private final DrawingLayout drawingLayout;
    private final View editBar;

    private Camera camera;
    /**
     * Stays 90 until startPreview reads the back camera's angle. It sets the preview rotation, the
     * rotation applied to photos and the video orientation hint.
     */
    private int cameraOrientation = 90;
    private MediaRecorder recorder;
    private String videoPath;
    /**
     * Set by start and cleared by release; pause leaves it set, so resume or a new surface can
     * reopen the camera.
     */
    private boolean started;
    /**
     * True while the editor is shown, and resume does not reopen the camera then.
     */
    private boolean editing;

    private CameraViewListener cameraViewListener;
    private RecordFinishListener recordFinishListener;

    public DBCameraView(Context context) {
        this(context, null);
    }

    public DBCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DBCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        // The density is truncated, for example 2.75 to 2, so 14 * dp here is 28 px, while
        // createTextButton truncates 14 × 2.75 = 38.5 to 38 px.
        int dp = (int) getResources().getDisplayMetrics().density;

        previewView = new TextureView(context);
        previewView.setSurfaceTextureListener(this);
        addView(previewView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Capture controls: close and album at the top, tip and capture button at the bottom.
        FrameLayout bar = new FrameLayout(context);
        TextView closeButton = createTextButton(context, R.string.cancel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the Back key.
                onBackPressed();
            }
        });
        bar.addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        ImageView albumButton = new ImageView(context);
        albumButton.setImageResource(R.mipmap.devcloud_dialog_album);
        albumButton.setPadding(14 * dp, 14 * dp, 14 * dp, 14 * dp);
        albumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the album needs an Activity, so with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    AlbumActivity.start((Activity) getContext(), 1, REQUEST_ALBUM);
                }
            }
        });
        bar.addView(albumButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        TextView tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setText(R.string.camera_tip);
        LayoutParams tipParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipParams.bottomMargin = 150 * dp;
        bar.addView(tip, tipParams);
        captureButton = new CaptureButton(context);
        captureButton.setDuration(MAX_VIDEO_DURATION);
        // onStart takes a photo, onPause starts a video and onResume finishes it and reports the
        // file. onError discards any recording and shows the message as a toast.
        captureButton.setListener(new CaptureListener.CaptureListenerAdapter() {
            @Override
            public void onStart() {
                takePicture();
            }

            @Override
            public void onPause() {
                startVideoRecording();
            }

            @Override
            public void onResume() {
                finishVideoRecording();
            }

            @Override
            public void onError(int code, String msg) {
                stopVideoRecording(true);
                ToastUtils.showToast(msg);
            }
        });
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = 30 * dp;
        bar.addView(captureButton, buttonParams);
        captureBar = bar;
        addView(captureBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Editing: the drawing board with cancel and done above it.
        drawingLayout = new DrawingLayout(context);
        // Stays hidden until showEditor puts a bitmap in it.
        drawingLayout.setVisibility(GONE);
        drawingLayout.setDrawingBoardLayout(new BoardListener());
        addView(drawingLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout topBar = new FrameLayout(context);
        TextView cancelEdit = createTextButton(context, R.string.cancel);
        cancelEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled by the drawing layout; Back makes the same call while editing.
                drawingLayout.onPageHide();
            }
        });
        topBar.addView(cancelEdit, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START));
        TextView done = createTextButton(context, R.string.media_done);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends in BoardListener.onBitmapReady with the photo and its drawing.
                drawingLayout.onPageShow();
            }
        });
        topBar.addView(done, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        editBar = topBar;
        // Shown only in editor mode, and BoardListener can hide it there too.
        editBar.setVisibility(GONE);
        addView(editBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private TextView createTextButton(Context context, int textRes) {
        TextView button = new TextView(context);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setText(textRes);
        return button;
    }

    public void setOnCameraViewListener(CameraViewListener listener) {
        this.cameraViewListener = listener;
    }

    public void setRecordFinishListener(RecordFinishListener listener) {
        this.recordFinishListener = listener;
    }

    /**
     * Opens the camera; the preview starts as soon as the preview surface exists.
     */
    public void start() {
        // If the surface is not ready yet, startPreview returns at once, and
        // onSurfaceTextureAvailable opens the camera later through resume.
        started = true;
        startPreview();
    }

    public void resume() {
        // Reopens only after start and outside the editor; startPreview itself skips when a camera
        // is already open.
        if (started && !editing) {
            startPreview();
        }
    }

    public void pause() {
        // A running video is discarded rather than delivered, and started stays true, so a later
        // resume reopens the camera.
        stopVideoRecording(true);
        releaseCamera();
    }

    public void release() {
        // Cleared first, so a surface callback arriving afterwards cannot reopen the camera.
        started = false;
        stopVideoRecording(true);
        releaseCamera();
        MediaPlayerUtils.release();
    }

    /**
     * Back leaves the editor for the camera, or ends the page from the camera.
     */
    public void onBackPressed() {
        // While editing, Back goes to the drawing layout instead of closing the page.
        if (editing) {
            drawingLayout.onPageHide();
        } else if (cameraViewListener != null) {
            cameraViewListener.onFinish();
        }
    }

    /**
     * Opens a picture file in the editor, scaled down to about the screen size.
     */
    public void loadImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Uses the longer screen side, so the sample does not depend on orientation.
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubles the sample while one more halving still leaves at least the screen size. For
        // example, a 4000 px side on a 1920 px screen stops at 2 and decodes about 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Also reached when the bounds decode failed, since the sizes are then -1 and the loop is
        // skipped.
        if (bitmap == null) {
            DevCloudLog.error(TAG, "can't decode " + file);
            return;
        }
        showEditor(bitmap);
    }

    private void showEditor(Bitmap bitmap) {
        editing = true;
        // The camera stays closed while editing, and showCamera reopens it.
        releaseCamera();
        captureBar.setVisibility(GONE);
        drawingLayout.setVisibility(VISIBLE);
        editBar.setVisibility(VISIBLE);
        drawingLayout.showBitmap(bitmap);
    }

    private void showCamera() {
        editing = false;
        drawingLayout.setVisibility(GONE);
        editBar.setVisibility(GONE);
        captureBar.setVisibility(VISIBLE);
        resume();
    }

    /**
     * Without a preview surface there is no camera, and a call while one is open does nothing.
     */
    private void startPreview() {
        SurfaceTexture texture = previewView.getSurfaceTexture();
        if (texture == null || camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Only the back camera is used; its orientation field is the clockwise rotation its
            // image needs on the display.
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            cameraOrientation = info.orientation;
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(cameraOrientation);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Any failure releases what was opened, shows the camera permission message and ends
            // the page through onFinish.
            DevCloudLog.error(TAG, "openCamera error: " + e.getMessage());
            releaseCamera();
            ToastUtils.showToast(getResources().getString(R.string.devcloud_no_permisson_for_camera));
            if (cameraViewListener != null) {
                cameraViewListener.onFinish();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        // No photo is taken without an open camera, for example while editing or after pause.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    return;
                }
                // setDisplayOrientation turns only the preview, so the JPEG is rotated here by the
                // same angle; for example, 90 turns 4000×3000 into 3000×4000.
                if (cameraOrientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(cameraOrientation);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap can return the same object, and recycling it then would destroy
                    // the result.
                    if (rotated != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rotated;
                }
                // showEditor releases the camera, so the preview is not restarted after the shot.
                showEditor(bitmap);
            }
        });
    }

    private void startVideoRecording() {
        if (camera == null) {
            return;
        }
        // Written under the app's Movies folder, for example VID_<millis>.mp4.
        videoPath = new File(getMediaDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4")
                .getAbsolutePath();
        try {
            // MediaRecorder can use the camera only after it is unlocked, and stopVideoRecording
            // locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Must come after both sources; it sets the output format, encoders and size of the
            // low-quality profile.
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            recorder.setOrientationHint(cameraOrientation);
            recorder.setMaxDuration(MAX_VIDEO_DURATION + 1000);
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            DevCloudLog.error(TAG, "start recording: " + e.getMessage());
            // If the recorder was created, this releases it, relocks the camera and deletes the
            // file.
            stopVideoRecording(true);
        }
    }

    private void finishVideoRecording() {
        if (recorder == null) {
            return;
        }
        // The path is reported only when a file was written and kept.
        if (stopVideoRecording(false) && cameraViewListener != null) {
            cameraViewListener.onVideoRecorded(videoPath);
        }
    }

    /**
     * Stops a running recording; returns whether a video file was written. discard deletes it.
     */
    private boolean stopVideoRecording(boolean discard) {
        if (recorder == null) {
            return false;
        }
        boolean written = true;
        try {
            // stop throws when no valid data was recorded, for example when stopped right after
            // start, and the file then counts as not written.
            recorder.stop();
        } catch (RuntimeException e) {
            written = false;
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            // Takes the camera back from the recorder, so preview and photos work again.
            camera.lock();
        }
        // discard true always deletes the file and returns false. discard false returns true only
        // if stop succeeded; otherwise the broken file is deleted too.
        if ((discard || !written) && videoPath != null) {
            new File(videoPath).delete();
            return false;
        }
        return written;
    }

    private File getMediaDir(String type) {
        File dir = getContext().getExternalFilesDir(type);
        // getExternalFilesDir returns null when external storage is unavailable, and internal app
        // storage is used then.
        return dir != null ? dir : getContext().getFilesDir();
    }

    private String savePhoto(Bitmap bitmap) {
        File file = new File(getMediaDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90. On a write error the path is null, and onBitmapReady still passes the
            // bitmap on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DevCloudLog.error(TAG, "save photo: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        resume();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With the preview target gone the camera is closed, and returning true lets the
        // TextureView release the SurfaceTexture.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class BoardListener implements DrawingBoardListener {
        @Override
        public void onSave() {
            // Text input has its own buttons.
            editBar.setVisibility(GONE);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            String path = savePhoto(bitmap);
            if (cameraViewListener != null) {
                // A new list, so later changes in the drawing layout's list do not alter what the
                // listener received.
                List<VoiceData> voiceData = new ArrayList<>(drawingLayout.getVoiceData());
                cameraViewListener.onPhotoTaken(bitmap, path, voiceData);
            }
        }

        /**
         * visibility applies to the editor's top bar (hidden while a voice note is recorded);
         * recorded is true once a voice note has been recognised.
         */
        @Override
        public void onProgress(boolean recorded, int visibility) {
            editBar.setVisibility(visibility);
            if (recorded && recordFinishListener != null) {
                recordFinishListener.onRecordFinished();
            }
        }

        @Override
        public void onCancel() {
            // Shows the top bar again after onSave or onProgress hid it.
            editBar.setVisibility(VISIBLE);
        }

        @Override
        public void onClose() {
            // Returns to camera mode, which reopens the camera if start was called and release has
            // not been called since.
            showCamera();
        }
    }
}
