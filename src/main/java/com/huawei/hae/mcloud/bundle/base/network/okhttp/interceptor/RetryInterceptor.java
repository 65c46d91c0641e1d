/*
 * Retries a request that fails with a socket timeout, up to two more times with a 100 ms pause, as
 * long as the network is available. A thread-local counter tracks attempts across the nested
 * intercept calls made by retry.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 重试拦截器
 *
 */
public class RetryInterceptor implements Interceptor {
    //最大重试次数
    private final int maxRetry = 2;
    //当前重试次数
    private int retryCount;
    //当前线程上本次调用的重试次数
    private final ThreadLocal<Integer> retryCounts = new ThreadLocal<Integer>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        // Only the first call on a thread sets up the counter and removes it at the end; the
        // nested calls from retry reuse it.
        boolean outermost = retryCounts.get() == null;
        if (outermost) {
            retryCounts.set(0);
        }
        MLog.d("Network", "retryCount:" + retryCounts.get());
        try {
            response = chain.proceed(request);
            retryCounts.set(0);
        } catch (SocketTimeoutException e) {
            response = retry(chain, e);
        } finally {
            if (outermost) {
                retryCounts.remove();
            }
        }
        return response;
    }

    private Response retry(Chain chain, IOException e) throws IOException {
        // Example: the first timeout sets the count to 1 and resends, and the second sets it to 2.
        // The third timeout finds 2 not below maxRetry and rethrows, so at most three attempts are
        // made. With no network, a local 10001 reply is returned instead.
        int count = retryCounts.get();
        if (count < maxRetry) {
            retryCounts.set(count + 1);
            if (NetUtils.isAvailableNetwork()) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    MLog.w("Network", "", ex);
                }
                return intercept(chain);
            } else {
                return new Response.Builder().request(chain.request()).protocol((chain.connection() != null) ? chain.connection().protocol() : Protocol.HTTP_1_1)
                        .code(10001).message("no network.").body(ResponseBody.create(
                                MediaType.parse("application/text; charset=utf-8"), "no network.")).build();

            }
        }
        throw e;
    }
}
