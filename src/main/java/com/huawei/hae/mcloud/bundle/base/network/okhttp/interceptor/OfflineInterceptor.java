/*
 * Decides how GET requests are answered when there is no network or no cookie, and passes every
 * other method straight on. With a network, a GET that needs a cookie but has none stored for its
 * URL and group gets a local 1000 "cookie expired." reply instead of being sent. Without a
 * network, the GET is answered from the OkHttp cache, which getFromCache reads reflectively and
 * stripResponse unzips, or otherwise with a local 10001 "no network." reply.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.GzipSource;
import okio.Okio;

/**
 * 无网情况提示无网络
 */
public final class OfflineInterceptor implements Interceptor {
    /**
     * May be null, in which case offline GETs always get the 10001 reply.
     */
    private final Cache mCache;

    public OfflineInterceptor(Cache cache) {
        mCache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        if ("get".equalsIgnoreCase(request.method())) {
            if (NetUtils.isAvailableNetwork()) {
                // Requests limited to the cache, and requests that do not need a cookie, are
                // always sent.
                if (AppUtils.onlyIfCached(request) || !AppUtils.needCookie(request.headers())
                        || CookieUtils.hasCookie(request.url().toString(),
                                request.headers().get("group"))) {
                    response = chain.proceed(request);
                } else {
                    response =  noCookiesResponse(chain);
                }
            } else {
                response = getFromCache(request);
                if (response == null) {
                    response = noNetworkResponse(chain);
                } else if (504 == response.code()) {
                    response = noNetworkResponse(chain);
                }
            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }

    private Response noNetworkResponse(Chain chain) {
        return new Response.Builder().request(chain.request()).protocol(
                (chain.connection() != null) ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(10001).message("no network.").body(ResponseBody.create(
                        MediaType.parse("application/text; charset=utf-8"), "no network.")).build();
    }

    private Response noCookiesResponse(Chain chain) {
        return new Response.Builder().request(chain.request()).protocol(
                (chain.connection() != null) ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(1000).message("cookie expired.").body(ResponseBody.create(
                        MediaType.parse("application/text; charset=utf-8"), "cookie expired.")).build();
    }

    private Response getFromCache(Request request) {

        if (mCache != null) {
            try {
                // Cache.get is looked up reflectively and made accessible. If no method is found,
                // the null makes setAccessible throw, which is caught like any other failure and
                // yields null.
                Method getMethod = findMethod(Cache.class, "get", Request.class);
                getMethod.setAccessible(true);
                Response response = (Response) getMethod.invoke(mCache, request);

                if (response != null) {
                    return stripResponse(response);
                }

            } catch (Exception e) {
                MLog.w("Network", "", e);
            }
        }

        return null;
    }

    private Response stripResponse(Response response) {
        Response.Builder builder = response.newBuilder();
        // Only gzip bodies are replaced, with a stream that unzips as it is read. Content-Encoding
        // and Content-Length are dropped because they describe the zipped bytes, which leaves the
        // length unknown (-1).
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding")) &&
                HttpHeaders.hasBody(response)) {
            GzipSource responseBody = new GzipSource(response.body().source());

            Headers strippedHeaders = response.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length").build();

            builder.headers(strippedHeaders);

            String contentTypeValue = strippedHeaders.get("Content-Type");

            ResponseBody newBody = ResponseBody.create(
                    StringUtils.isNotEmpty(contentTypeValue) ? MediaType.parse(contentTypeValue) : null,
                    HttpHeaders.contentLength(strippedHeaders), Okio.buffer(responseBody));

            builder.body(newBody);

        }

        return builder.build();
    }

    /**
     * Tries the class's own declared methods of any visibility first, then the public methods of
     * each superclass up to but not including Object. Each failed lookup is logged, and null is
     * returned if nothing matches.
     */
    private Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {

        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            MLog.w("Network", "", e);
        }

        if (method == null) {

            Class<?> superClass = clazz.getSuperclass();
            while (superClass != null && superClass != Object.class) {
                try {
                    method = superClass.getMethod(methodName, parameterTypes);
                } catch (Exception e) {
                    MLog.w("Network", "", e);
                }
                superClass = superClass.getSuperclass();
            }
        }

        if (method == null) {
            MLog.d("Network", "can not be found method: " + methodName);
        }

        return method;
    }

}
