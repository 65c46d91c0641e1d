/*
 * Runs use cases on a small thread pool and posts results and errors through a Handler bound to
 * the thread that created the scheduler.
 */
package com.huawei.devcloudmobile.login.base;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UseCaseThreadPoolScheduler implements UseCaseScheduler {
    /**
     * Bound to the creating thread's Looper, so callbacks run on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Two core threads, at most four, and a two-slot queue, with extra threads ending after 30
     * idle seconds. Under the default rejection policy, a seventh task that arrives while four run
     * and two wait throws RejectedExecutionException.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(2));

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void postResult(final V result, final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void postError(final String errMsg, final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errMsg);
            }
        });
    }
}
