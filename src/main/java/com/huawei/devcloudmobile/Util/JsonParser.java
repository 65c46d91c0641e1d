package com.huawei.devcloudmobile.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of one dictation result of the speech recognizer.
 */
public class JsonParser {

    /**
     * The result is {"sn":..,"ws":[{"cw":[{"w":"..."},..]},..]}: each ws entry is one word slot,
     * whose first candidate (cw[0].w) is taken. Slots are joined in order. Malformed JSON gives
     * the text read so far (empty when nothing could be read).
     */
    public static String parseRecognitionResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
