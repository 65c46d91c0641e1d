/*
 * Runs Retrofit calls either queued or blocking on the caller's thread. Queued requests go into a
 * priority waiting queue. One dispatcher thread takes them one at a time and hands each to a
 * fixed-size pool, which keeps it in the executing queue until its listener has been called or
 * posted. Blocking calls skip the waiting queue but stay in the executing queue for the length of
 * the call. A queue-locked flag kept by RetrofitHelper, guarded by lock and signalled through
 * isLocked, holds back dispatch and non-login blocking calls. lockRequestQueue sends running async
 * requests back to waiting, and clear releases the waiters through unlock.
 */
package com.huawei.it.w3m.core.http;

import android.os.Handler;
import android.os.Looper;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.exception.HttpException;
import com.huawei.it.w3m.core.http.util.HttpUtil;
import com.huawei.it.w3m.core.log.LogTool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Response;

/**
 * 调用逻辑：<br>
 * 1、提交请求（submit)->请求队列waiting（排队等待）->异步执行（execute）->请求队列executing（有序限量执行）<br>
 * 2、或者：同步执行（execute）-> 请求队列executing -> 阻塞等待结果 <br>
 */
public class RetrofitHttp {

    private static final String TAG = "RetrofitHttp";

    // ExecutorService (分发)
    private ExecutorService executorServiceDispatch;
    // ExecutorService (执行）
    private ExecutorService executorServiceRequest;
    
    /**
     * take() yields the least element by RetrofitRequest.compareTo. A lower priority number comes
     * first, so IMMEDIATE (0) goes before NORMAL (2). Equal priorities go by lower sequence
     * number, and PRIORITY_RETRY (-1) comes after every other priority.
     */
    private final PriorityBlockingQueue<RetrofitRequest<?>> requestQueueWaiting
            = new PriorityBlockingQueue<>(); // Request 等待队列
    /**
     * Holds dispatched async requests and in-flight blocking ones, so lockRequestQueue,
     * cancelRequest and clear can reach them.
     */
    private final RequestQueue<RetrofitRequest<?>> requestQueueExecuting
            = new RequestQueue<>(); // 排队Request 执行队列

    private AtomicInteger atomicInteger; // 原子递增

    private final int COOKIE_LOCAL_VALIDITY_TIME = 1680;

    public RetrofitHttp(int threadNum) {
        init(threadNum);

        lock = new ReentrantLock();
        isLocked = lock.newCondition();
    }

    private void init(int threadNum) {
        // 异步线程池
        this.executorServiceRequest = Executors.newFixedThreadPool(threadNum);
        // 单线程
        this.executorServiceDispatch = Executors.newSingleThreadExecutor();
        this.atomicInteger = new AtomicInteger();

        // This task blocks the single dispatch thread for as long as the loop runs. The loop ends
        // only when take() is interrupted.
        executorServiceDispatch.submit(new Runnable() {
            @Override
            public void run() {
                RetrofitHttp.this.dispatchRequest();
            }
        });

    }

    /**
     * Gets sequence number.
     *
     * @return the sequence number
     * 获取原子递增
     */
    private int getSequenceNumber() {
        // The first call returns 1; clear replaces the counter, so numbering starts again at 1.
        return atomicInteger.incrementAndGet();
    }

    /**
     * Submit request.
     *
     * @param request the request
     * 提交异步请求，把 request 添加到 waiting Queue
     */
    public void submitRequest(RetrofitRequest<?> request) {
        LogTool.p(TAG, "[method: submitRequest] start"+request.getUrl());
        // The sequence number is assigned at submission, which keeps requests of equal priority in
        // FIFO order.
        request.setSequenceNumber(getSequenceNumber());
        request.setSynchronous(false);
        requestQueueWaiting.put(request);
    }

    private final ReentrantLock lock;
    private final Condition isLocked;

    /**
     * 请求分发
     */
    public void dispatchRequest() {
        while (true) {
            RetrofitRequest<?> request = null;
            try {
                // 从队列中取出request
                request = requestQueueWaiting.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // shutdownNow interrupts this thread while it blocks in take(); restoring the flag
                // and returning ends the loop.
                Thread.currentThread().interrupt();
                return;
            }

            try {
                lock.lock();
                // While the flag is set, the request already taken is held here and is in neither
                // queue until the wait ends.
                while (RetrofitHelper.getInstance().isRequestQueueLocked()) {
                    isLocked.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            // This runs even when the wait above was interrupted.
            submitRequest2Executor(request);
        }
    }


    /**
     * 转提交到Executor(线程池)
     *
     * @param request the request
     * @param <T>     the type parameter
     */
    private <T> void submitRequest2Executor(final RetrofitRequest<T> request) {
        // The request is added before the pool task is queued, so a lockRequestQueue running
        // before a pool thread picks it up still finds it.
        requestQueueExecuting.put(request);
        executorServiceRequest.submit(new Runnable() {
            @Override
            public void run() {
                RetrofitHttp.this.startRequest(request);
            }
        });
    }

    /**
     * 开始异步请求
     *
     * @param request the request
     * @param <T>     the type parameter
     */
    protected <T> void startRequest(final RetrofitRequest<T> request) {
        LogTool.p(TAG, "[method: startRequest] url:" + request.getUrl() + " start.");
        // Failures come back inside the response rather than as thrown exceptions, so exactly one
        // of the two listener branches below runs.
        final RetrofitResponse<T> response = doStartRequest(request);
        final BaseException exception = response.getException();
        final RetrofitResponseListener responseListener = getResponseListener(request);
        Handler mainLooperHandler = null;
        // Without a main-looper Handler, the listener runs on the pool thread.
        if (request.isResponseOnMainThread()) {
             mainLooperHandler = new Handler(Looper.getMainLooper());
        }

        if (exception != null) {
            LogTool.e(TAG, "[method: executeRequest] traceId: " + request.getTraceId() + "; error: "
                    + exception.getErrorCode() + ". url:" + request.getUrl() + "errorMsg: "
                    + exception.getMessage());
            if (responseListener != null) {
                if (mainLooperHandler != null) {
                    mainLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onFailure(exception);
                        }
                    });
                } else {
                    responseListener.onFailure(exception);
                }
            }
        }

        if (exception == null && responseListener != null) {
            if (mainLooperHandler != null) {
                mainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onResponse(response);
                    }
                });
            } else {
                responseListener.onResponse(response);
            }
        }

        // Runs after the listener has been called, or only posted, so a posted callback may still
        // be pending at this point.
        removeKey(request, exception);

        // 从队列中移除
        requestQueueExecuting.remove(request);
    }

    /**
     * This is an empty hook that subclasses can override; it receives the exception, or null on
     * success.
     */
    protected void removeKey(RetrofitRequest request, BaseException exception) {
    }


    /**
     * This is an overridable hook; by default it returns the request's own listener, which may be
     * null, in which case no callback is made.
     */
    protected RetrofitResponseListener getResponseListener(RetrofitRequest request) {
        return request.getResponseListener();
    }

    /**
     * Do start request 执行请求
     *
     * @param request the request
     * @return retrofit response
     */
    protected <T> RetrofitResponse<T> doStartRequest(RetrofitRequest<T> request) {
        RetrofitResponse<T> response = new RetrofitResponse<>();
        try {
            if (!HttpUtil.isConnectivityAvailable()) {
                // The throw sits inside the try, so the no-network case reaches a catch clause and
                // is returned in the response instead of propagating.
                throw new HttpException(10301, "Unable connect to the network!");
            }

            // 发起 call
            Response<T> execute = request.getCall().execute();
            response.setResponse(execute);

        } catch (BaseException e) {
            response.setException(e);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException extend IOException, so they must be
            // caught before the IOException clause to keep their own codes.
            response.setException(new HttpException(10302, e));
        } catch (UnknownHostException e) {
            response.setException(new HttpException(10210, e));
        } catch (IOException e) {
            response.setException(new HttpException(10207, e));
        } catch (Exception e) {
            response.setException(new BaseException(10303, e));
        }
        return response;
    }

    /**
     * 同步请求
     * <p>提交并执行请求，返回结果/异常</p>
     *
     * @param request
     * @param <T>
     * @return
     */
    public <T> RetrofitResponse<T> executeRequest(final RetrofitRequest<T> request) {
        LogTool.p(TAG, "[method: executeRequest] url:" + request.getUrl() + "; traceId: " + request.getTraceId() + "; start.");

        // 非登录请求在请求队列锁定时等待
        if (!(request instanceof RetrofitLoginRequest)) {
            // RetrofitLoginRequest instances skip this wait and run even while the flag is set.
            try {
                lock.lock();
                while (RetrofitHelper.getInstance().isRequestQueueLocked()) {
                    isLocked.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // After an interrupt, the flag is restored and the request still runs.
                Thread.currentThread().interrupt();
            } finally {
                lock.unlock();
            }
        }

        request.setSynchronous(true);
        // Registering the request lets lockRequestQueue and clear see it while it runs; the
        // finally removes it whether the call succeeds or throws.
        requestQueueExecuting.put(request);
        try {
            return doStartRequest(request);
        } finally {
            requestQueueExecuting.remove(request);
        }
    }

    /**
     * 唤醒队列线程
     */
    private void unlock() {
        // The flag is cleared under the same lock the waiters use, so a waiter cannot check the
        // flag and then miss the signalAll.
        lock.lock();
        try {
            RetrofitHelper.getInstance().setRequestQueueLocked(false);
            isLocked.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 判断是否需要设置队列锁
     *
     * @return true: 需要添加锁；
     * false: 无需添加锁
     */
    private synchronized boolean needLockRequestQueue() {
        boolean lockQueue = true;
        if (!RetrofitHelper.getInstance().isRequestQueueLocked()) {
            RetrofitHelper.getInstance().setRequestQueueLocked(true);
        } else {
            lockQueue = false;
        }
        return lockQueue;
    }

    /**
     * Lock request queue.
     * 1)将执行队列中所有请求取消；
     * 2)将其中的异步请求转为等待中;
     * 3)以优先级及提交序号重新排序
     */
    protected void lockRequestQueue() {
        // 将执行队列中的request全部置为waiting状态
        while (!requestQueueExecuting.isEmpty()) {
            // Drains every executing entry. Async requests return to waiting with PRIORITY_RETRY,
            // so after unlock they dispatch behind all queued work. Blocking requests are only
            // dropped from the queue, since their caller is still inside executeRequest.
            RetrofitRequest<?> request = requestQueueExecuting.remove();
            // 取消请求 clone新的 call
            request.getCall().cancel();
            request.setCall(request.getCall().clone());

            // 非直接调用execute()的请求加入等待队列，此时request优先级设置为-1
            if (!request.isSynchronous()) {
                request.setPriority(RetrofitRequest.PRIORITY_RETRY);
                requestQueueWaiting.put(request);
            }
        }
    }

    /**
     * Cancel request.
     * 取消指定请求
     * @param request the request
     */
    public void cancelRequest(RetrofitRequest<?> request) {
        // cancel call
        request.getCall().cancel();
        // The isEmpty checks below only skip the removal; the request is removed from whichever
        // queue holds it.
        request.setCall(request.getCall().clone());
        // move from queue
        if (!requestQueueWaiting.isEmpty()) {
            requestQueueWaiting.remove(request);
        }

        // cancel executing request
        if (!requestQueueExecuting.isEmpty()) {
            requestQueueExecuting.remove(request);
        }
    }

    /**
     * Clear.
     * 取消所有请求
     */
    protected void clear() {
        // Every executing request is cancelled before waiting work is discarded.
        while (!requestQueueExecuting.isEmpty()) {
            requestQueueExecuting.remove().getCall().cancel();
        }
        requestQueueWaiting.clear();
        this.atomicInteger = new AtomicInteger();
        // The queue is unlocked: threads waiting for the lock to clear go on.
        unlock();
    }

    /**
     * Shutdown.
     * 关闭定义线程池 clear
     */
    protected void shutdown() {
        // Interrupting the dispatcher ends its loop if it is blocked in take(); clear then also
        // releases any threads waiting on the lock.
        executorServiceDispatch.shutdownNow();
        executorServiceRequest.shutdownNow();
        clear();
    }

    /**
     * Returns the shared queue itself, so callers act on the same instance this class uses.
     */
    public RequestQueue<RetrofitRequest<?>> getRequestQueueExecuting() {
        return requestQueueExecuting;
    }

}
