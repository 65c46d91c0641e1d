/*
 * Runs one dictation session at a time on an iFlytek SpeechRecognizer and reports to an
 * OnSpeechRecognizeListener. start creates and configures a new recognizer and begins listening;
 * the recognizerListener callbacks then collect partial texts keyed by their sn field into an
 * ordered map, rebuilding resultBuffer after each piece. The end of a session is reported to
 * onSpeechEnd at most once, either from the last result or from stop, guarded by the speechEnded
 * and endReported flags that start resets. Volume updates pass through a Handler so the listener
 * gets them on the thread that built this object.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognize
{
    public interface OnSpeechRecognizeListener
    {
        void onSpeechBegin();

        void onSpeechError(int errorCode, String errorInfo);

        /**
         * msg is the joined text, time the milliseconds from onBeginOfSpeech to the end, and path
         * the value given to setAudioPath, which may be null.
         */
        void onSpeechEnd(String msg, long time, String path);

        void onVolume(int volume);
    }

    private SpeechRecognizer recognizer;

    private OnSpeechRecognizeListener listener;

    /**
     * Insertion-ordered so the joined text follows the order in which sn values first arrived.
     */
    private HashMap<String, String> results = new LinkedHashMap<>();

    private StringBuffer resultBuffer;

    private long beginTime;

    private long endTime;

    /**
     * Set by onEndOfSpeech; tells stop to leave reporting to the final result and keeps that
     * earlier end time.
     */
    private boolean speechEnded;

    /**
     * Ensures onSpeechEnd fires once per session, whichever of stop or the final result comes
     * first.
     */
    private boolean endReported;

    private String audioPath;

    public SpeechRecognize(OnSpeechRecognizeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Must be called before start, which is the only place the path is handed to the recognizer.
     */
    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    /**
     * 开始识别
     */
    public void start(Context context)
    {
        // A fresh recognizer is made on each call; stop and the callbacks act on the latest one.
        recognizer = SpeechRecognizer.createRecognizer(context, null); // 创建识别对象
        recognizer.setParameter("domain", "iat"); // 设置听写领域
        recognizer.setParameter("language", "zh_cn"); // 语言
        recognizer.setParameter("accent", "mandarin"); // 方言
        recognizer.setParameter("engine_type", "cloud"); // 引擎类型
        recognizer.setParameter("result_type", "json"); // 数据返回格式

        recognizer.setParameter(
                "asr_ptt", "1");

        recognizer.setParameter(
                "vad_enable", "1"); // 是否开启端点检测

        recognizer.setParameter(
                "vad_bos", "2000");

        recognizer.setParameter(
                "vad_eos", "2000");

        recognizer.setParameter(
                "speech_timeout", "29000");


        recognizer.setParameter("audio_format", "wav");
        if (audioPath != null) {
            recognizer.setParameter("asr_audio_path",
                audioPath);
        }
        // Reset before listening so a new session can report its end again.
        speechEnded = false;
        endReported = false;
        recognizer.startListening(recognizerListener);
    }

    private Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (listener != null) {
                listener.onVolume(msg.arg1);
            }
        };
    };

    /**
     * 语音识别监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener()
    {
        @Override
        public void onVolumeChanged(int arg0, byte[] arg1)
        {
            // obtain reuses a pooled Message; only arg1 carries the volume level.
            android.os.Message msg = android.os.Message.obtain();
            msg.arg1 = arg0;
            volumeHandler.sendMessage(msg);
        }

        @Override
        public void onResult(RecognizerResult results, boolean arg1)
        {
            Log.d("SpeechUtils", results.getResultString());
            handleResult(results);
            // The last piece closes the session, so the end is reported once all text is in.
            if (arg1 && !endReported)
            {
                endReported = true;
                if (!speechEnded)
                {
                    endTime = System.currentTimeMillis();
                }
                if (listener != null)
                {
                    // A null buffer means no piece was kept, so empty text is reported.
                    if (resultBuffer != null)
                    {
                        DevCloudLog
                                .debug("SpeechUtils",
                                        "onEndOfSpeech:"
                                                + resultBuffer.toString());
                        listener.onSpeechEnd(resultBuffer.toString(), endTime - beginTime,
                            audioPath);
                    }
                    else
                    {
                        listener.onSpeechEnd("", endTime - beginTime, audioPath);
                    }
                }
            }
        }

        /**
         * 当有错误时
         */
        @Override
        public void onError(SpeechError error) {
            DevCloudLog.debug("SpeechUtils", error.getPlainDescription(true));
            if (listener != null) {
                listener.onSpeechError(error.getErrorCode(),
                    error.getPlainDescription(true));
            }
        }

        /**
         * 当停止说话时
         */
        @Override
        public void onEndOfSpeech() {
            // The end is reported with the last result, since pieces may still arrive after this.
            endTime = System.currentTimeMillis();
            speechEnded = true;
        }

        /**
         * 开始说话时
         */
        @Override
        public void onBeginOfSpeech() {
            DevCloudLog.debug("SpeechUtils", "开始说话");
            resultBuffer = new StringBuffer();
            results.clear();
            beginTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSpeechBegin();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    /**
     * 解析结果
     * @param results
     */
    private void handleResult(RecognizerResult results) {
        String text = JsonParser.parseRecognitionResult(results
                .getResultString()); // 存储结果信息
        DevCloudLog.debug("SpeechUtils", "解析后的:" + text);
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results
                    .getResultString());
            // optString gives an empty string when sn is absent, so such pieces share one key and
            // replace each other; on a parse error sn stays null, which the LinkedHashMap also
            // accepts as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: sn 1 "hello" then sn 2 " world" joins to "hello world"; a later sn 2 " there"
        // replaces its text in place, giving "hello there".
        this.results.put(sn, text); // 将识别结果和识别码内容加入map

        // The buffer is rebuilt from the whole map each time rather than appended to, so replaced
        // pieces do not appear twice.
        resultBuffer = new StringBuffer();

        for (String key : this.results.keySet())
        { // 遍历
            resultBuffer.append(this.results.get(key)); // 加入接收到的关键字
        }
    }

    /**
     * 结束
     */
    public void stop()
    {
        // start must have run first, since recognizer is only created there.
        recognizer.stopListening();
        // After a detected end of speech, or once the end was reported, the last result covers it.
        if (speechEnded || endReported)
        {
            return;
        }
        endReported = true;
        // When stop comes first, the text known so far is reported now and the later final result
        // is ignored, because endReported is already set.
        endTime = System.currentTimeMillis();
        if (listener != null)
        {
            if (resultBuffer != null)
            {
                DevCloudLog.debug("SpeechUtils", "stopSpeech:"
                        + resultBuffer.toString());
                listener.onSpeechEnd(resultBuffer.toString(), endTime - beginTime,
                    audioPath);
            }
            else
            {
                listener.onSpeechEnd("", endTime - beginTime, audioPath);
            }
        }
    }

    public void removeListener() {
        // Callbacks keep running afterwards, but each null check drops them, including volume
        // messages already queued.
        listener = null;
    }

    /**
     * Returns true only when the path names an existing regular file that delete removed;
     * directories and missing paths return false.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                DevCloudLog.debug("SpeechUtils", "删除单个文件" + filePath + "成功！");
                result = true;
            } else {
                DevCloudLog.debug("SpeechUtils", "删除单个文件" + filePath + "失败！");
            }
        } else {
            DevCloudLog.debug("SpeechUtils", "删除单个文件失败：" + filePath + "不存在！");
        }
        return result;
    }
}
