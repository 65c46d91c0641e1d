/*
 * Lifecycle callbacks for one transfer: progress gives current and total sizes, and complete,
 * stop, cancel and failure each have their own callback.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.exception.BaseException;

/**
 * 上传/下载进度回调。
 */
public interface OkHttpProgressListener {

    void onStart();

    void onProgress(long current, long total);

    void onComplete(String result);

    void onStop();

    void onCancel();

    void onFailure(BaseException exception);
}
