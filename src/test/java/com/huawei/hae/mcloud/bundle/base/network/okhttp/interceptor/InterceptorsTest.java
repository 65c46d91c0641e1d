/*
 * Runs RetryInterceptor, OfflineInterceptor and CookieInterceptor, each in its own OkHttp client,
 * against a local HttpServer under Robolectric. Robolectric supplies the application, its cache
 * directory and a shadow ConnectivityManager. /slow-once stalls only its first call past the
 * client's read timeout. /news answers with a body that may be cached for 60 seconds. /session
 * records the Cookie header it receives and sets sid=abc. The counter and the cookie list are
 * shared between the server's pool threads and the test thread, hence the atomic and copy-on-write
 * types.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.it.w3m.core.system.FrontiaApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each interceptor in an OkHttp client, as a client of this bundle adds it, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrontiaApplication.class)
public class InterceptorsTest {

    private HttpServer server;
    private String base;
    /**
     * Counts every call to /slow-once, retries included; the reply text carries the count.
     */
    private final AtomicInteger slowCalls = new AtomicInteger();
    private final List<String> cookiesSent = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the stalled first /slow-once call sleep without blocking the retry
        // the client sends meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow-once", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Only call 1 sleeps, 1500 ms, far past the 300 ms read timeout of the retry test;
                // every later call answers at once.
                if (slowCalls.incrementAndGet() == 1) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The retry is call 2, so it answers "answer 2".
                send(ex, "answer " + slowCalls.get());
            }
        });
        server.createContext("/news", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // max-age=60 makes the response storable in OkHttp's cache, which the offline part
                // of the test reads back later.
                ex.getResponseHeaders().add("Cache-Control", "max-age=60");
                send(ex, "news");
            }
        });
        server.createContext("/session", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // String.valueOf records an absent header as "null", so the "" expected for the
                // first call means a Cookie header with an empty value was sent.
                cookiesSent.add(String.valueOf(ex.getRequestHeaders().getFirst("cookie")));
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                send(ex, "ok");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void retryInterceptorTriesATimedOutRequestAgain() throws IOException {
        // The 300 ms read timeout makes the first /slow-once call time out; the interceptor is
        // expected to send it again and return the second answer.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor()).build();

        try (Response response = client.newCall(new Request.Builder().url(base + "/slow-once").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("answer 2", response.body().string());
        }
    }

    @Test
    public void offlineInterceptorAnswersAGetFromTheCacheWithoutNetwork() throws IOException {
        // A 1 MiB disk cache under the app's cache directory. The same Cache goes to
        // OfflineInterceptor, so it can answer from what the client stored.
        Cache cache = new Cache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"), 1024 * 1024);
        OkHttpClient client = new OkHttpClient.Builder().cache(cache)
                .addInterceptor(new OfflineInterceptor(cache)).build();
        Request request = new Request.Builder().url(base + "/news").build();
        try (Response online = client.newCall(request).execute()) {
            assertEquals("news", online.body().string());
        }
        // Stopping the server and clearing the active network together make any later answer come
        // only from the cache.
        server.stop(0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        try (Response offline = client.newCall(request).execute()) {
            assertEquals(200, offline.code());
            assertEquals("news", offline.body().string());
        }
        try (Response missing = client.newCall(new Request.Builder().url(base + "/other").build()).execute()) {
            // /other was never fetched, so nothing is cached for it; the test expects a response
            // with code 10001 rather than an exception.
            assertEquals(10001, missing.code());
        }
    }

    @Test
    public void cookieInterceptorSendsBackTheCookieTheServerSet() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CookieInterceptor()).build();
        Request request = new Request.Builder().url(base + "/session").header("needCookie", "true").build();

        // The same Request is sent twice, so only the Set-Cookie answer received between the calls
        // can change what the second call carries.
        client.newCall(request).execute().close();
        client.newCall(request).execute().close();

        assertEquals("", cookiesSent.get(0));
        // The cookie comes back as name=value only, without its Path attribute.
        assertEquals("sid=abc", cookiesSent.get(1));
    }

    /**
     * Writes a fixed-length text reply and closes the exchange whatever happens.
     */
    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        try {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        } catch (IOException e) {
            // The client gave up waiting (the timed-out first try).
        } finally {
            // Closing in finally releases the exchange even when the client has already hung up.
            ex.close();
        }
    }
}
