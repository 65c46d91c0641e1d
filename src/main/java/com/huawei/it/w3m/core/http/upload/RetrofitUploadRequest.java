/*
 * Wraps a Retrofit call as an upload request that carries a progress listener, a flag for
 * delivering progress on the main thread and an upload strategy. Submit, execute and cancel all
 * pass this request to the shared RetrofitHelper instance. The setters return this, so a request
 * can be configured in one chain before it is submitted or executed.
 */
package com.huawei.it.w3m.core.http.upload;

import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.Map;

import retrofit2.Call;

/**
 * 上传请求：进度回调；提交到上传线程池。
 */
public class RetrofitUploadRequest<T> extends RetrofitRequest<T> {

    private OkHttpProgressListener progressListener;
    private boolean progressOnMainThread;
    /**
     * Default strategy for every request of this class, since the class has no setter for it; its
     * getRequestHeaders returns null.
     */
    private IUploadStrategy uploadStrategy = new IUploadStrategy() {
        @Override
        public Map<String, String> getRequestHeaders() {
            // No extra headers; the interceptor adds Connection: close to an empty map.
            return null;
        }
    };

    public RetrofitUploadRequest(Call<T> call) {
        super(call);
    }

    public OkHttpProgressListener getProgressListener() {
        return progressListener;
    }

    public RetrofitUploadRequest<T> setProgressListener(OkHttpProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public boolean isProgressOnMainThread() {
        return progressOnMainThread;
    }

    public RetrofitUploadRequest<T> setProgressOnMainThread(boolean progressOnMainThread) {
        this.progressOnMainThread = progressOnMainThread;
        return this;
    }

    public IUploadStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    @Override
    public void submit() {
        RetrofitHelper.getInstance().submitRequest(this);
    }

    @Override
    public RetrofitResponse<T> execute() {
        return RetrofitHelper.getInstance().executeRequest(this);
    }

    @Override
    public void cancel() {
        RetrofitHelper.getInstance().cancelRequest(this);
    }
}
