/*
 * Carries a download's settings beside its Retrofit call and hands itself to RetrofitHelper,
 * either to run asynchronously through submit or on the calling thread through execute. The
 * setters return this, so options can be chained before submitting. stop and cancel raise volatile
 * flags that the running download reads from another thread.
 */
package com.huawei.it.w3m.core.http.download;

import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import retrofit2.Call;

/**
 * 下载请求：进度回调、保存路径与文件名；提交到下载线程池。
 */
public class RetrofitDownloadRequest<T> extends RetrofitRequest<T> {

    private OkHttpProgressListener progressListener;
    /**
     * Decides whether progress callbacks are delivered on the main thread; false by default.
     */
    private boolean progressOnMainThread;
    private String savePath;
    private String fileName;
    /**
     * Every request starts with a DownloadStrategy, and this class offers only a getter for it.
     */
    private IDownloadStrategy downloadStrategy = new DownloadStrategy();
    /**
     * Null until setDownloader is called.
     */
    private Downloader downloader;
    private volatile boolean stop;
    private volatile boolean cancel;

    public RetrofitDownloadRequest(Call<T> call) {
        super(call);
    }

    public OkHttpProgressListener getProgressListener() {
        return progressListener;
    }

    public RetrofitDownloadRequest<T> setProgressListener(OkHttpProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public boolean isProgressOnMainThread() {
        return progressOnMainThread;
    }

    public RetrofitDownloadRequest<T> setProgressOnMainThread(boolean progressOnMainThread) {
        this.progressOnMainThread = progressOnMainThread;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public RetrofitDownloadRequest<T> setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public RetrofitDownloadRequest<T> setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public IDownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * 停止下载：断点下载保留临时文件与记录，之后可续传。
     */
    public void stop() {
        // Unlike cancel, this does not contact RetrofitHelper; the running download has to notice
        // the flag through isStop.
        stop = true;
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
        // The flag is raised before the helper call, so anything that checks isCancel during
        // cancellation already sees it.
        cancel = true;
        RetrofitHelper.getInstance().cancelRequest(this);
    }
}
