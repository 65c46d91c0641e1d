package com.huawei.devcloudmobile.HttpService.Background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs background tasks (the HTTP requests of MobileHttpService) on the given pool.
 */
public class BackgroundTaskRunner {

    public interface BackgroundTask {
        void run();

        /**
         * Called instead of run when the pool no longer takes the task.
         */
        void onCanceled();
    }

    private final ExecutorService executor;

    public BackgroundTaskRunner(ExecutorService executor) {
        this.executor = executor;
    }

    public void postTask(final BackgroundTask task) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } catch (RejectedExecutionException e) {
            task.onCanceled();
        }
    }
}
