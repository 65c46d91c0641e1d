/*
 * Wraps an OkHttp RequestBody so that an upload reports start, byte progress, completion and
 * failure to an OkHttpProgressListener taken from a RetrofitUploadRequest. The constructor fires
 * onStart at once and, when the request has no response listener, installs one that turns the
 * Retrofit response or failure into onComplete or onFailure. While OkHttp writes the body, a
 * counting ForwardingSink reports the running byte total after each chunk. Each callback goes
 * through a send helper that posts to the main looper when the request asks for main-thread
 * progress, and otherwise calls the listener on the current thread.
 */
package com.huawei.it.w3m.core.http.upload;

import android.os.Handler;
import android.os.Looper;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;
import com.huawei.it.w3m.core.log.LogTool;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class OkHttpUploadRequestBody extends RequestBody {

    private final static String TAG = "OkHttpUploadRequestBody";

    protected RequestBody requestBody;
    protected OkHttpProgressListener progressListener;
    private RetrofitResponseListener responseListener;
    /**
     * Non-null only when progress must be delivered on the main thread; the send helpers use its
     * null state to choose between a direct call and a posted one.
     */
    private Handler mainHandler;

    public OkHttpUploadRequestBody(RequestBody requestBody, RetrofitUploadRequest request) {
        LogTool.p(TAG, "[method: OkHttpUploadRequestBody ] start.");
        this.requestBody = requestBody;
        this.progressListener = request.getProgressListener();
        this.responseListener = request.getResponseListener();
        // Set before sendStart so that onStart already follows the threading choice.
        if (request.isProgressOnMainThread())
            mainHandler = new Handler(Looper.getMainLooper());
        // A listener passed in by the caller takes precedence; in that case progressListener gets
        // no onComplete or onFailure from this class.
        checkResponseListener(request);

        sendStart(mainHandler, progressListener);
    }

    private void checkResponseListener(RetrofitUploadRequest request) {
        if (responseListener != null)
            return;

        responseListener = new RetrofitResponseListener<String>() {
            @Override
            public void onResponse(RetrofitResponse<String> response) {
                String result = response.getBody();
                sendComplete(mainHandler, progressListener, result);
            }

            @Override
            public void onFailure(BaseException exception) {
                sendFailure(mainHandler, progressListener, exception);
            }
        };
        // Storing the fallback on the request lets anything that later reads the request's
        // response listener, such as RetrofitUpload.getResponseListener, deliver results to it.
        request.setResponseListener(responseListener);
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() {
        // -1 is OkHttp's value for an unknown length; it is returned when the wrapped body throws,
        // and it is then passed to onProgress as the total.
        long contentLength = -1;
        try {
            contentLength = requestBody.contentLength();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Wrapping the sink makes every chunk pass through the counter; the flush pushes out bytes
        // still held in the extra buffer, which would otherwise stay unsent and unreported.
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // A new ForwardingSink is made on each writeTo, so a repeated write starts counting
            // again from zero.
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after the delegate write succeeds, and contentLength() is asked
                // again for each chunk. Example: a 10,000-byte body written in chunks of 8,192 and
                // 1,808 bytes reports 8192/10000, then 10000/10000.
                bytesWritten += byteCount;
                // 更新进度
                sendProgress(mainHandler, progressListener, bytesWritten, contentLength());
            }
        };
    }

    // ------------- invoke callback -------------------
    private void sendStart(Handler handler, final OkHttpProgressListener progressListener) {
        // Each send helper follows this pattern: with no listener it returns at once; with a
        // handler the call is posted to the main looper, so it runs later and in posting order
        // rather than inside the write.
        if (progressListener == null)
            return;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onStart();
                }
            });
        } else {
            progressListener.onStart();
        }
    }

    private void sendFailure(Handler handler, final OkHttpProgressListener progressListener, final BaseException e) {

        if (progressListener == null)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onFailure(e);
                }
            });
        } else {
            progressListener.onFailure(e);
        }
    }

    /**
     * The counts arrive as final parameters, so the posted Runnable reports the values from
     * posting time, not later ones.
     */
    private void sendProgress(Handler handler, final OkHttpProgressListener progressListener,
            final long totalBytesRead, final long totalBytes) {
        if (progressListener == null)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(totalBytesRead, totalBytes);
                }
            });
        } else {
            progressListener.onProgress(totalBytesRead, totalBytes);
        }
    }

    private void sendStop(Handler handler, final OkHttpProgressListener progressListener) {
        if (progressListener == null)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onStop();
                }
            });
        } else {
            progressListener.onStop();
        }
    }

    private void sendCancel(Handler handler, final OkHttpProgressListener progressListener) {
        if (progressListener == null)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onCancel();
                }
            });
        } else {
            progressListener.onCancel();
        }
    }

    private void sendComplete(Handler handler, final OkHttpProgressListener progressListener, final String result) {

        if (progressListener == null)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onComplete(result);
                }
            });
        } else {
            progressListener.onComplete(result);
        }
    }

}
