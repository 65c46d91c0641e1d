package com.huawei.devcloudmobile.Media.drawingBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.Media.drawingBoard.views.DBCameraView;
import com.huawei.devcloudmobile.R;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Speech to text on a photo: the record button of the drawing board listens, the recognised text
 * is listed under the photo, and the page is told that a voice note was recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingBoardSpeechTest {

    @After
    public void clearSpeech() {
        System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
    }

    @Test
    public void aVoiceNoteIsRecognisedAndListedOnThePhoto() throws IOException {
        System.setProperty(SpeechRecognizer.TEXT_PROPERTY, "登录页面崩溃");
        // The recognised note is played back once; any recording plays for a second here.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBCameraView cameraView = new DBCameraView(activity);
        activity.setContentView(cameraView);
        final boolean[] recorded = {false};
        cameraView.setRecordFinishListener(new DBCameraView.RecordFinishListener() {
            @Override
            public void onRecordFinished() {
                recorded[0] = true;
            }
        });
        cameraView.loadImage(photo(activity));

        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ListView voiceList = (ListView) activity.findViewById(R.id.voice_listview);
        assertEquals(1, voiceList.getAdapter().getCount());
        assertEquals("登录页面崩溃", ((VoiceData) voiceList.getAdapter().getItem(0)).getFileName());
        assertTrue(recorded[0]);
    }

    private static File photo(Activity activity) throws IOException {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
