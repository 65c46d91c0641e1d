package com.huawei.it.w3m.core.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app at another server: the Java system property
 * devcloud.server, e.g. http://127.0.0.1:8800. When it is set, every request keeps its path and
 * query but takes its scheme, host and port from it. Unset (or not a URL), nothing changes.
 */
public final class ServerOverride {

    public static final String PROPERTY = "devcloud.server";

    private ServerOverride() {
    }

    /** The configured address, or null when the property is unset or not an http(s) URL. */
    public static HttpUrl target() {
        String value = System.getProperty(PROPERTY);
        return value == null ? null : HttpUrl.parse(value.trim());
    }

    /** Adds the rewrite to a client being built; adds nothing when the setting is unset. */
    static void addTo(OkHttpClient.Builder builder) {
        final HttpUrl target = target();
        if (target == null) {
            return;
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
    }
}
