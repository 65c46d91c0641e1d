/*
 * Builds the OkHttp clients behind the Retrofit services and the per-request interceptors that
 * rewrite outgoing requests. create derives each client from one shared base client, then sets
 * timeouts, socket factories, HTTP/1.1 only, and an OkHttpInterceptor at the head of the
 * interceptor list. The createInterceptor overloads, reached through that OkHttpInterceptor,
 * choose plain, upload or download handling. Each copies the chain's request, swaps in the service
 * URL for the cached level, adds default headers, and sends it through getResponse or
 * doDownloadIntercept. Both of those reject status codes outside 200-206.
 */
package com.huawei.it.w3m.core.http;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.download.Downloader;
import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;
import com.huawei.it.w3m.core.http.exception.HttpException;
import com.huawei.it.w3m.core.http.extra.MPDealRedirectServiceManager;
import com.huawei.it.w3m.core.http.extra.Tls12SocketFactory;
import com.huawei.it.w3m.core.http.upload.OkHttpUploadRequestBody;
import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;
import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.Environment;
import com.huawei.it.w3m.core.utility.LanguageUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpClient创建工厂
 */
public class OkHttpClientFactory {
    private static final String TAG = "OkHttpClientFactory";
    /**
     * Shared base client; newBuilder on it gives each client its own settings while sharing this
     * client's connection pool and dispatcher.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder().build();

    protected static OkHttpClient create(long readTimeout) {
        OkHttpClient.Builder builder = OK_HTTP_CLIENT.newBuilder();
        // A positive timeout sets both the read and write timeouts. Zero or a negative value falls
        // back to TIME_OUT (60000 ms) for reads only, which leaves the write timeout at the OkHttp
        // default.
        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        } else {
            builder.readTimeout(RetrofitConfig.TIME_OUT, TimeUnit.MILLISECONDS);
        }
        // Below Lollipop, the socket factory is wrapped in Tls12SocketFactory around a default TLS
        // context.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            SSLContext tlsContext = getTLSContext();
            Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(tlsContext.getSocketFactory());
            builder.sslSocketFactory(tls12SocketFactory);
        }
        // In every debug mode but one, the factory is replaced again with one from getSSLContext,
        // still wrapped for old devices, so it overrides the factory set just above.
        if (Environment.getDebugMode() != 13) {
            SSLContext sslContext = getSSLContext();
            if (sslContext != null && sslContext.getSocketFactory() != null) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
                } else {
                    builder.sslSocketFactory(sslContext.getSocketFactory());
                }
            }
        }
        // Restricts the client to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        // Keep this as the interceptor found at entry 0 of the client's interceptors() list.
        // RetrofitCallAdapterFactory casts that entry to OkHttpInterceptor.
        builder.addInterceptor(new OkHttpInterceptor());
        ServerOverride.addTo(builder);
        return builder.build();
    }

    /**
     * 获得一个SSLContext对象
     */
    private static SSLContext getSSLContext() {
        // Null key and trust managers make init use the platform defaults, with a fresh
        // SecureRandom. A NoSuchAlgorithmException leaves the result null, which create checks
        // for.
        SSLContext sslc = null;
        try {
            sslc = SSLContext.getInstance("SSL");
            sslc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            LogTool.e(TAG, "[method:getSSLContext] " + e.getMessage(), e);
        } catch (KeyManagementException e) {
            LogTool.e(TAG, "[method:getSSLContext] " + e.getMessage(), e);
        }
        return sslc;
    }

    /**
     * Same steps as getSSLContext but for "TLS" with the default random source, and failures are
     * printed rather than logged. The result is null when TLS is not available.
     */
    private static SSLContext getTLSContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            try {
                sslContext.init(null, null, null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    /**
     * Plain and login requests share this wrapper; all of the work happens in doIntercept.
     */
    protected static Interceptor createInterceptor(final RetrofitRequest retrofitRequest) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return doIntercept(chain, retrofitRequest);
            }
        };
    }

    protected static Interceptor createInterceptor(final RetrofitUploadRequest uploadRequest) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // A null map from the upload strategy is replaced, so "Connection: close" can
                // always be added, asking the server to close the connection after the upload.
                Map<String, String> requestHeaders = uploadRequest.getUploadStrategy().getRequestHeaders();
                if (requestHeaders == null) {
                    requestHeaders = new HashMap<String, String>();
                }
                requestHeaders.put("Connection", "close");
                Request.Builder builder = getRequestBuilder(chain, uploadRequest.getTraceId(), requestHeaders);
                return doUploadIntercept(chain, uploadRequest, builder);
            }
        };
    }

    protected static Interceptor createInterceptor(final RetrofitDownloadRequest downloadRequest) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The strategy headers are copied into a fresh map, so the Range header added
                // below lands only in this map and not in the one the strategy returned.
                Map<String, String> requestHeaders = new HashMap<String, String>();
                if (downloadRequest.getDownloadStrategy().getRequestHeaders() != null) {
                    requestHeaders.putAll(downloadRequest.getDownloadStrategy().getRequestHeaders());
                }
                Downloader downloader = downloadRequest.getDownloader();
                // For a resumable download, only the missing bytes are requested. For example,
                // 4000 of 10000 bytes done gives "bytes=4000-9999", because the end index is
                // inclusive.
                if (downloader != null && downloader.isBreakPoints()) {
                    requestHeaders.put("Range", "bytes=" + downloader.getCompleteSize() + "-" + (downloader.getFileSize() - 1));
                }
                Request.Builder builder = getRequestBuilder(chain, downloadRequest.getTraceId(), requestHeaders);
                return doDownloadIntercept(chain, downloadRequest, builder);
            }
        };
    }

    /**
     * Login requests use the four-argument builder with isAdd false; the others use the
     * three-argument overload, which passes true.
     */
    private static Response doIntercept(Interceptor.Chain chain, RetrofitRequest retrofitRequest) throws IOException {
        Request.Builder builder;
        if (retrofitRequest instanceof RetrofitLoginRequest) {  //请求为登陆请求
            builder = getRequestBuilder(chain, retrofitRequest.getTraceId(), null, false);
        } else {                                                //普通请求
            builder = getRequestBuilder(chain, retrofitRequest.getTraceId(), null);
        }
        return getResponse(chain, builder.build());
    }

    private static Response doUploadIntercept(Interceptor.Chain chain, RetrofitUploadRequest uploadRequest,
                                              Request.Builder builder) throws IOException {
        // The request is built once to read its method and body. When there is a body, the same
        // builder is rebuilt with that body wrapped in an OkHttpUploadRequestBody tied to the
        // upload request. A request without a body is sent as is.
        Request originRequest = builder.build();
        Request request = originRequest;
        if (originRequest.body() != null) {
            request = builder.method(originRequest.method(), new OkHttpUploadRequestBody(originRequest.body(), uploadRequest)).build();//用OkHttpUploadRequestBody包装原请求体
        }
        return getResponse(chain, request);
    }

    private static Response getResponse(Interceptor.Chain chain, Request request) throws IOException {
        // Only chain.proceed is timed, so endTime holds elapsed milliseconds, not a timestamp; it
        // is passed on to W3HttpResponseHandler.
        long time = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long endTime = System.currentTimeMillis() - time;
        int code = response.code();
        // Only 200-206 count as success. Any other code closes the response to release its
        // connection and throws HttpException carrying the status and a summary of the response.
        if (!(code >= 200 && code <= 206)) {
            String responseText = response.toString();
            response.close();
            throw new HttpException(code, "http request failed: " + responseText);
        }
        // The service level the server announces is kept for later requests to that service.
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The CASE_INSENSITIVE_ORDER TreeMap lets header lookups match whatever letter case the
        // server used.
        headers.putAll(response.headers().toMultimap());
        MPDealRedirectServiceManager.getInstance().cacheServiceLevel(request.url().toString(), headers);
        return W3HttpResponseHandler.handleResponse(request, response, endTime);
    }

    private static Response doDownloadIntercept(Interceptor.Chain chain, RetrofitDownloadRequest retrofitDownloadRequest,
                                                Request.Builder builder) throws IOException {
        // Applies the same status check as getResponse but does not cache the service level.
        // Content-Type must equal "application/json", ignoring case, for W3HttpResponseHandler to
        // run. A value with parameters, such as a charset, is returned unprocessed.
        Request originRequest = builder.build();
        long time = System.currentTimeMillis();
        Response response = chain.proceed(originRequest);
        long endTime = System.currentTimeMillis() - time;
        int code = response.code();
        if ((code < 200 || code > 206)) {
            String responseText = response.toString();
            response.close();
            throw new HttpException(code, "http request failed: " + responseText);
        }
        String contentType = response.header("Content-Type");
        if ("application/json".equalsIgnoreCase(contentType)) {
            response = W3HttpResponseHandler.handleResponse(originRequest, response, endTime);
        }
        return response;
    }

    private static Request.Builder getRequestBuilder(Interceptor.Chain chain, String trace, Map<String, String> otherHeaders) throws BaseException {
        return getRequestBuilder(chain, trace, otherHeaders, true);
    }

    private static Request.Builder getRequestBuilder(Interceptor.Chain chain, String trace, Map<String, String> otherHeaders,
                                                     boolean isAdd) throws BaseException {
        // Starts from the chain's current request. The URL is replaced with the service URL for
        // the level that getResponse cached, so earlier responses shape later requests.
        Request originRequest = chain.request();
        Request.Builder builder = originRequest.newBuilder();
        builder.url(MPDealRedirectServiceManager.getInstance().getServiceUrlWithLevel(originRequest.url().toString()));
        // Each default header is set only when the caller left it empty. The exception is
        // Accept-Language, which is always overwritten with the current language.
        if (TextUtils.isEmpty(originRequest.header("client"))) {
            builder.header("client", Environment.getVersionName());
        }
        if (TextUtils.isEmpty(originRequest.header("clientParams"))) {
            builder.header("clientParams", "0");
        }
        if (TextUtils.isEmpty(originRequest.header("deviceModel"))) {
            builder.header("deviceModel", String.format("{\"model\":\"%s\"}", Build.MODEL));
        }
        if (TextUtils.isEmpty(originRequest.header("lang"))) {
            builder.header("lang", LanguageUtils.getLanguage());
        }
        builder.header("Accept-Language", LanguageUtils.getLanguage());
        if (TextUtils.isEmpty(originRequest.header("systemVersion"))) {
            builder.header("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        }
        if (TextUtils.isEmpty(originRequest.header("traceId"))) {
            builder.header("traceId", trace);
        }
        if (TextUtils.isEmpty(originRequest.header("uuid"))) {
        }
        if (TextUtils.isEmpty(originRequest.header("User-Agent"))) {
        }

        // Extra headers are applied last with header(), so they replace any header of the same
        // name, defaults included, for example a download's Range or an upload's Connection.
        if (otherHeaders != null && otherHeaders.size() > 0) {
            for (String key : otherHeaders.keySet()) {
                builder.header(key, otherHeaders.get(key));
            }
        }
        return builder;
    }
}
