/*
 * Reads a response body to a string and, when it parses as a JSON object, checks for two shapes of
 * server business error and throws an HttpException for either. Otherwise it returns a copy of the
 * response carrying the same string as a text/plain body with the original headers. The copy is
 * needed because string() consumes the original OkHttp body, which can be read only once.
 * checkServerBusinessException classifies the JSON, and the parse methods build and throw the
 * exception.
 */
package com.huawei.it.w3m.core.http;

import android.text.TextUtils;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.exception.HttpException;
import com.huawei.it.w3m.core.http.util.HttpUtil;
import com.huawei.it.w3m.core.log.LogTool;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应结果处理，检查业务异常
 */

public class W3HttpResponseHandler {
    private static final String TAG = W3HttpResponseHandler.class.getSimpleName();

    /**
     * These values are only distinct labels for the switch in checkBusinessException: 32 means no
     * error, 32+16=48 is the errorInfo shape, and 32+17=49 is the message shape.
     */
    private static final int MP_HTTP_EXCEPTION_NO = 32;

    private static final int MP_HTTP_EXCEPTION_ERRORINFO = MP_HTTP_EXCEPTION_NO + 16;

    private static final int MP_HTTP_EXCEPTION_MESSAGE = MP_HTTP_EXCEPTION_NO + 17;

    public static Response handleResponse(Request request, Response response, long time) throws IOException {
        String responseStr = decodeResponseBody(response);

        // An empty body skips the JSON checks and is passed on unchanged.
        if (!TextUtils.isEmpty(responseStr)) {
            JSONObject dataJson = convertResultToJson(responseStr);
            if (dataJson != null) {
                checkBusinessException(dataJson);
            }
        }
        // 构建新的响应
        ResponseBody body = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), responseStr);
        return response.newBuilder().body(body).headers(response.headers()).build();
    }

    /**
     * 读取response数据
     *
     * @return the string
     * @throws IOException
     */
    private static String decodeResponseBody(Response response) throws IOException {
        ResponseBody body = response.body();

        boolean needDecode = false;
        String encoding = response.header("encrypt");
        if ("Encrypted 1.0".equals(encoding) && body != null) {
            needDecode = true;
        }

        // 转换成String
        String responseStr = body.string();
        return responseStr;
    }

    /**
     * 转换为JSON，非JSON时返回null
     *
     * @param result
     * @return
     * @throws BaseException
     */
    protected static JSONObject convertResultToJson(String result) throws BaseException {
        JSONObject dataJson = null;
        try {
            // Any text that is not a JSON object, such as plain text or a JSON array, returns null
            // and the business checks are skipped.
            dataJson = new JSONObject(result);
        } catch (JSONException e) {
            LogTool.e(TAG, "[method: convertResultToJson ] return result is not json.");
        }

        return dataJson;
    }

    private static void checkBusinessException(JSONObject dataJson) throws HttpException {
        int resultExceptionNo = checkServerBusinessException(dataJson);
        switch (resultExceptionNo) {
            case MP_HTTP_EXCEPTION_ERRORINFO:
                parseErrorinfoResult(dataJson);
                break;
            case MP_HTTP_EXCEPTION_MESSAGE:
                parseMessageResult(dataJson);
                break;
            default:
                break;
        }
    }

    private static int checkServerBusinessException(JSONObject result) throws HttpException {
        int resultExceptionNo = MP_HTTP_EXCEPTION_NO;
        // The message shape is tested first: a non-null "message" together with a "permission"
        // key.
        if (!result.isNull("message") && result.has("permission")) {
            resultExceptionNo = MP_HTTP_EXCEPTION_MESSAGE;
        } else {
            try {
                // The errorInfo shape needs "errorInfo" to be the only key and at least 6
                // characters long. That length keeps the substring calls in parseErrorinfoResult
                // within range.
                if (!result.has("errorInfo") || result.length() != 1 || result.getString("errorInfo") == null
                        || result.getString("errorInfo").length() < 6) {
                    resultExceptionNo = MP_HTTP_EXCEPTION_NO;
                } else {
                    resultExceptionNo = MP_HTTP_EXCEPTION_ERRORINFO;
                }
            } catch (JSONException e) {
                throw new HttpException(10201, e);
            }
        }
        return resultExceptionNo;
    }

    /**
     * Parse errorinfo result.
     *
     * @param result the result
     * @throws HttpException the http exception
     */
    private static void parseErrorinfoResult(JSONObject result) throws HttpException {
        int statusCode = 0;
        String errorInfo = "";
        try {
            String origin = result.getString("errorInfo");
            // Characters 1 to 4 are taken as the code. For example, "x1234 msg" gives status 1234
            // and text "msg". When HttpUtil.isDigit rejects those characters, the status is 9998
            // and the whole string is kept. A string of exactly 6 characters gives empty text.
            String code = origin.substring(1, 5);
            if (HttpUtil.isDigit(code)) {
                statusCode = Integer.parseInt(code);
                errorInfo = origin.substring(6);
            } else {
                statusCode = 9998;
                errorInfo = origin;
            }
            LogTool.d(TAG, "[method: parseErrorinfoResult ] statusCode:" + statusCode + "; errorInfo: " + origin);
        } catch (NumberFormatException e) {
            throw new HttpException(10208, e);
        } catch (JSONException e) {
            throw new HttpException(10201, e);
        }

        // This is reached only when parsing succeeded, so the method always ends by throwing.
        throw new HttpException(statusCode, errorInfo);
    }

    /**
     * Parse message result.
     *
     * @param result the result
     * @throws HttpException the http exception
     */
    private static void parseMessageResult(JSONObject result) throws HttpException {
        String errorInfo;
        try {
            int permission = result.getInt("permission");
            String message = result.getString("message");
            // For example, permission 403 and message "denied" give "403:denied". A non-integer
            // permission throws a JSONException, which becomes code 10201.
            errorInfo = permission + ":" + message;
        } catch (JSONException e) {
            throw new HttpException(10201, e);
        }
        throw new HttpException(errorInfo);
    }
}
