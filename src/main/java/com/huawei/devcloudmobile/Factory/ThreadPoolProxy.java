/*
 * Wraps a ThreadPoolExecutor that execute creates lazily on first use and recreates whenever the
 * current one is shut down or terminated. The pool uses the given core and maximum sizes, a
 * 3-second keep-alive, an unbounded LinkedBlockingDeque and a discard-on-reject policy. Because
 * the queue never fills, the executor does not start threads beyond the core count, and extra
 * tasks wait in the queue.
 */
package com.huawei.devcloudmobile.Factory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {

    ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;

    public ThreadPoolProxy(int corePoolSize,int maxPoolSize){
        this.corePoolSize=corePoolSize;
        this.maxPoolSize=maxPoolSize;
    }

    //init threadpoolExecutor
    private void ensureExecutor() {
        // Checking before locking skips synchronization once a live executor exists; the lock is
        // on the class, so it is shared by every instance.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (ThreadPoolProxy.class) {
                if (executor == null || executor.isShutdown()
                        || executor.isTerminated()) {
                    // The keep-alive only times out threads above the core count, since
                    // core-thread timeout is never enabled.
                    long keepAliveTime = 3000;
                    TimeUnit unit = TimeUnit.MILLISECONDS;

                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();

                    ThreadFactory threadFactory = Executors.defaultThreadFactory();

                    // Rejected tasks are dropped without an exception, so a caller cannot tell a
                    // task was discarded.
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize,
                            maxPoolSize, keepAliveTime, unit, workQueue,
                            threadFactory, handler);

                }
            }
        }
    }

    public void execute(Runnable run){
        ensureExecutor();
        executor.execute(run);
    }
}
