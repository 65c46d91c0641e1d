// Stands in for iFlytek MSC's SpeechRecognizer. No microphone or cloud recognizer here: a session
// "hears" the text of the system property devcloud.speech.text and drives the listener through
// begin, result (dictation JSON: {"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}) and end; with the
// property unset or empty it ends in a no-speech error. The heard audio (silence as long as the
// session) is saved as a WAV file where asr_audio_path says.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String TEXT_PROPERTY = "devcloud.speech.text";

    /** How long a session listens before the speech ends by itself. */
    static final long SPEECH_MILLIS = 1000;

    private static final int SAMPLE_RATE = 16000;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public void startListening(RecognizerListener listener) {
        if (session != null) {
            session.cancel();
        }
        session = new Session(listener, System.getProperty(TEXT_PROPERTY), parameters.get("asr_audio_path"));
        handler.post(session.begin);
        handler.postDelayed(session.end, SPEECH_MILLIS);
    }

    /** Stops listening now: what was heard so far comes as the result, without an end of speech. */
    public void stopListening() {
        if (session != null && session.cancel()) {
            session.finish(false);
        }
        session = null;
    }

    private class Session {
        final RecognizerListener listener;
        final String text;
        final String audioPath;
        long beginTime = -1;
        boolean done;

        final Runnable begin = new Runnable() {
            @Override
            public void run() {
                beginTime = SystemClock.elapsedRealtime();
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(0, new byte[0]);
            }
        };

        final Runnable end = new Runnable() {
            @Override
            public void run() {
                done = true;
                finish(true);
                if (session == Session.this) {
                    session = null;
                }
            }
        };

        Session(RecognizerListener listener, String text, String audioPath) {
            this.listener = listener;
            this.text = text;
            this.audioPath = audioPath;
        }

        /** Drops the pending callbacks; false when the session had already ended. */
        boolean cancel() {
            handler.removeCallbacks(begin);
            handler.removeCallbacks(end);
            boolean wasOpen = !done;
            done = true;
            return wasOpen;
        }

        void finish(boolean endOfSpeech) {
            long millis = beginTime < 0 ? 0 : SystemClock.elapsedRealtime() - beginTime;
            if (audioPath != null) {
                saveSilence(audioPath, millis);
            }
            if (text == null || text.isEmpty()) {
                listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "没有听到说话"));
                return;
            }
            listener.onResult(new RecognizerResult(resultJson(text)), true);
            if (endOfSpeech) {
                listener.onEndOfSpeech();
            }
        }
    }

    private static String resultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 16 kHz mono 16-bit PCM silence in a WAV file. */
    private static void saveSilence(String path, long millis) {
        int dataBytes = (int) (SAMPLE_RATE * millis / 1000) * 2;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            out.write(new byte[dataBytes]);
        } catch (IOException e) {
            // Like a recorder that cannot write: the recognition goes on without the file.
        }
    }
}
