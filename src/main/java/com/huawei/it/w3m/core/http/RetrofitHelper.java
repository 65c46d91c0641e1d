/*
 * Single entry point for creating Retrofit services and routing requests to three executors, one
 * each for ordinary, upload and download requests, each given its thread count from
 * RetrofitConfig. Every create call builds a fresh Retrofit and OkHttp client. Submit, cancel and
 * execute are overloaded by request type, so the declared type of the argument picks the executor.
 * A queue-locked flag guarded by lock is kept here, while lockRequestQueue, clear and shutdown
 * pass through to each executor.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.http.converter.json.JsonFactory;
import com.huawei.it.w3m.core.http.download.RetrofitDownload;
import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;
import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.RetrofitConverterFactory;

/**
 * retrofit 帮助类
 */
public class RetrofitHelper {

    private static final RetrofitHelper INSTANCE = new RetrofitHelper();
    /**
     * Changed only through setRequestQueueLocked. The constructor and clear set it to false, and
     * lockRequestQueue does not touch it.
     */
    private volatile boolean requestQueueLocked = false;  //请求队列锁定标志
    private Object lock = new Object();   //请求队列锁
    private RetrofitHttp retrofitHttpCommon;
    private RetrofitHttp retrofitHttpUpload;
    private RetrofitDownload retrofitHttpDownload;


    private RetrofitHelper() {
        retrofitHttpCommon = new RetrofitHttp(RetrofitConfig.THREAD_COUNT_MAX_COMMON);
        retrofitHttpUpload = new RetrofitHttp(RetrofitConfig.THREAD_COUNT_MAX_UPLOAD);
        retrofitHttpDownload = new RetrofitDownload(RetrofitConfig.THREAD_COUNT_MAX_DOWNLOAD);
        setRequestQueueLocked(false);
    }

    public static RetrofitHelper getInstance() {
        return INSTANCE;
    }


    /**
     * 创建retrofit 接口
     *
     * @param service 接口service
     * @param <T>     类型
     * @return 接口实例
     */
    public <T> T create(Class<T> service) {
        // Zero means no custom timeout, so the client uses the 60-second default read timeout.
        Retrofit retrofit = createRetrofit(0);
        return retrofit.create(service);
    }

    /**
     * 创建retrofit 接口
     *
     * @param service     接口service
     * @param readTimeout 超时时间，单位毫秒
     * @param <T>         类型
     * @return 接口实例
     */
    public <T> T create(Class<T> service, long readTimeout) {
        Retrofit retrofit = createRetrofit(readTimeout);
        return retrofit.create(service);
    }

    /**
     * Each call builds a new client with its own OkHttpInterceptor. RetrofitCallAdapterFactory
     * relies on that interceptor being entry 0, so the client must come from
     * OkHttpClientFactory.create.
     */
    private Retrofit createRetrofit(long readTimeout) {
        return new Retrofit.Builder()
                .baseUrl(RetrofitConfig.URL_BASE)
                .client(OkHttpClientFactory.create(readTimeout))
                .addConverterFactory(RetrofitConverterFactory.create(JsonFactory.getGson()))
                .addCallAdapterFactory(RetrofitCallAdapterFactory.create())
                .build();
    }

    /**
     * submit请求到请求对列
     *
     * @param retrofitRequest 请求容器
     */
    void submitRequest(RetrofitRequest<?> retrofitRequest) {
        // Upload and download requests are RetrofitRequest subtypes, so one held in a
        // RetrofitRequest variable resolves to this overload and runs on the common executor.
        retrofitHttpCommon.submitRequest(retrofitRequest);
    }

    public void submitRequest(RetrofitUploadRequest<?> retrofitRequest) {
        retrofitHttpUpload.submitRequest(retrofitRequest);
    }

    public void submitRequest(RetrofitDownloadRequest<?> retrofitDownloadRequest) {
        retrofitHttpDownload.submitRequest(retrofitDownloadRequest);
    }

    /**
     * 取消请求
     *
     * @param retrofitRequest 请求容器
     */
    void cancelRequest(RetrofitRequest<?> retrofitRequest) {
        retrofitHttpCommon.cancelRequest(retrofitRequest);
    }

    public void cancelRequest(RetrofitUploadRequest<?> retrofitRequest) {
        retrofitHttpUpload.cancelRequest(retrofitRequest);
    }

    public void cancelRequest(RetrofitDownloadRequest<?> retrofitRequest) {
        retrofitHttpDownload.cancelRequest(retrofitRequest);
    }

    /**
     * 执行请求
     *
     * @param retrofitRequest 请求容器
     * @return response
     */
    <T> RetrofitResponse<T> executeRequest(RetrofitRequest<T> retrofitRequest) {
        return retrofitHttpCommon.executeRequest(retrofitRequest);
    }

    public <T> RetrofitResponse<T> executeRequest(RetrofitUploadRequest<T> retrofitRequest) {
        return retrofitHttpUpload.executeRequest(retrofitRequest);
    }

    public <T> RetrofitResponse<T> executeRequest(RetrofitDownloadRequest<T> retrofitRequest) {
        return retrofitHttpDownload.executeRequest(retrofitRequest);
    }

    /**
     * 锁定请求队列
     */
    protected void lockRequestQueue() {
        // Locks each executor's own queue; the flag read by isRequestQueueLocked is left as it is.
        retrofitHttpCommon.lockRequestQueue();
        retrofitHttpUpload.lockRequestQueue();
        retrofitHttpDownload.lockRequestQueue();
    }

    /**
     * 取消所有请求并解锁
     */
    public void clear() {
        // The flag is unlocked first, then each executor is cleared in common, upload, download
        // order.
        setRequestQueueLocked(false);
        retrofitHttpCommon.clear();
        retrofitHttpUpload.clear();
        retrofitHttpDownload.clear();
    }

    public void shutdown() {
        // Shuts down all three executors without changing the queue-locked flag.
        retrofitHttpCommon.shutdown();
        retrofitHttpUpload.shutdown();
        retrofitHttpDownload.shutdown();
    }

    /**
     * 请求队列是否被锁定
     *
     * @return true, 请求队列已被锁定
     */
    boolean isRequestQueueLocked() {
        // Reads under the same lock that setRequestQueueLocked writes under.
        synchronized (lock) {
            return requestQueueLocked;
        }
    }

    void setRequestQueueLocked(boolean locked) {
        synchronized (lock) {
            requestQueueLocked = locked;
        }
    }

    public RetrofitDownload getRetrofitHttpDownload() {
        return retrofitHttpDownload;
    }
}
