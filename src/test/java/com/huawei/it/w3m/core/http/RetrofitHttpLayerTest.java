/*
 * Drives services created by RetrofitHelper end to end against a local HttpServer under
 * Robolectric. The tests cover a JSON GET answered on the main looper, a 401 sent to onFailure, a
 * service level header that reroutes later calls, a resumable checked download, and an upload that
 * reports progress. /file serves a seeded random file from any Range offset, with its MD5 in a
 * header, or a wrong one for paths ending in "bad". Callbacks arrive on other threads, so tests
 * wait on latches and the server records into copy-on-write lists.
 */
package com.huawei.it.w3m.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;
import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Requests, downloads and uploads made as the app makes them (a service interface created by
 * RetrofitHelper, a request submitted with its listener), against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrontiaApplication.class)
public class RetrofitHttpLayerTest {

    /** A service declared the way the app's HttpService interfaces are. */
    interface Api {
        @GET
        RetrofitRequest<Item> get(@Url String url);

        @Streaming
        @GET
        RetrofitDownloadRequest<InputStream> download(@Url String url);

        @Multipart
        @POST
        RetrofitUploadRequest<String> upload(@Url String url, @Part MultipartBody.Part file);
    }

    /**
     * Filled from the name field of the JSON answers.
     */
    static class Item {
        String name;
    }

    private HttpServer server;
    private String base;
    /**
     * 600 * 1024 = 614,400 bytes: 75 chunks of 8192, enough for a stopped download to leave only
     * part of the file.
     */
    private final byte[] file = new byte[600 * 1024];
    private String fileMd5;
    /**
     * The Range header of each /file request in order, "null" when absent; the resume test reads
     * index 1.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Seed 7 makes the file's bytes, and so its MD5, the same on every run.
        new Random(7).nextBytes(file);
        fileMd5 = md5(file);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/item", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "application/json", "{\"name\":\"first\"}".getBytes("UTF-8"));
            }
        });
        server.createContext("/denied", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 401, "application/json", "{}".getBytes("UTF-8"));
            }
        });
        server.createContext("/m/Service", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                paths.add(ex.getRequestURI().getPath());
                // The header name carries the service name svc used in the routing test; its value
                // fast is expected to appear in the next request's path.
                ex.getResponseHeaders().add("MEAP_svc_LEVEL", "fast");
                send(ex, 200, "application/json", "{\"name\":\"svc\"}".getBytes("UTF-8"));
            }
        });
        server.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                int from = 0;
                int status = 200;
                if (range != null) {
                    // Takes the start offset from "bytes=N-...". For example, "bytes=1000-614399"
                    // gives from 1000 and status 206; the end of the range is ignored.
                    from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                    status = 206;
                }
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                ex.getResponseHeaders().add("MD5String",
                        ex.getRequestURI().getPath().endsWith("bad") ? "0123" : fileMd5);
                // Sends from the offset to the end of the file, so a resumed download gets only
                // the missing bytes.
                byte[] part = new byte[file.length - from];
                System.arraycopy(file, from, part, 0, part.length);
                send(ex, status, "application/octet-stream", part);
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                copy(ex.getRequestBody(), in);
                // Reports the size of the whole multipart body, not just the file part; the test
                // expects it to equal the total the upload progress reports.
                send(ex, 200, "text/plain", ("received " + in.size()).getBytes("UTF-8"));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Clears the override set by the routing test so it cannot carry over into later tests.
        System.clearProperty(ServerOverride.PROPERTY);
        server.stop(0);
    }

    @Test
    public void requestAnswersOnTheMainThreadWhenAskedTo() throws Exception {
        // Either callback counts down, so a failure also ends the wait instead of running into the
        // timeout.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<RetrofitResponse<Item>> answer = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // With setResponseOnMainThread(true) the answer is posted to the main looper, which runs
        // only when awaitOnMainLooper idles it.
        RetrofitHelper.getInstance().create(Api.class).get(base + "/item")
                .setResponseOnMainThread(true)
                .setResponseListener(new RetrofitResponseListener<Item>() {
                    @Override
                    public void onResponse(RetrofitResponse<Item> response) {
                        thread.set(Thread.currentThread());
                        answer.set(response);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        done.countDown();
                    }
                }).submit();
        awaitOnMainLooper(done);

        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("first", answer.get().getBody().name);
        // The listener gets the response headers as well as the parsed body.
        assertEquals("application/json", answer.get().getHeaders().get("Content-Type"));
    }

    @Test
    public void statusOutsideTheSuccessRangeReachesOnFailureWithItsCode() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<BaseException> failure = new AtomicReference<>();
        RetrofitHelper.getInstance().create(Api.class).get(base + "/denied")
                .setResponseListener(new RetrofitResponseListener<Item>() {
                    @Override
                    public void onResponse(RetrofitResponse<Item> response) {
                        done.countDown();
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        failure.set(exception);
                        done.countDown();
                    }
                }).submit();
        // No main-thread delivery was asked for, so a plain await on the test thread is enough.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // The HTTP status becomes the exception's error code.
        assertEquals(401, failure.get().getErrorCode());
        // The app tells an expired sign-in by the "code=401," in the message.
        assertTrue(failure.get().getMessage(), failure.get().getMessage().contains("code=401,"));
    }

    @Test
    public void serviceLevelTheServerAnnouncesRoutesTheNextRequests() throws Exception {
        // With the override set, requests built on RetrofitConfig.URL_BASE reach the local server
        // under /m/Service.
        System.setProperty(ServerOverride.PROPERTY, base);
        String url = RetrofitConfig.URL_BASE + "?service=svc";

        // Two identical calls: the first reaches /m/Service/ and receives the level header, and
        // the second is routed to /m/Service/fast/.
        assertEquals("svc", RetrofitHelper.getInstance().create(Api.class).get(url).execute().getBody().name);
        assertEquals("svc", RetrofitHelper.getInstance().create(Api.class).get(url).execute().getBody().name);

        assertEquals("/m/Service/", paths.get(0));
        assertEquals("/m/Service/fast/", paths.get(1));
    }

    @Test
    public void stoppedDownloadResumesWhereItStoppedAndChecksTheFile() throws Exception {
        String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath();

        // First attempt: stopped once some bytes are on disk.
        final RetrofitDownloadRequest<InputStream> first = RetrofitHelper.getInstance().create(Api.class)
                .download(base + "/file");
        // Partial bytes sit in a.bin.temp while the download runs; the test expects it gone once
        // the whole file is saved.
        final File temp = new File(dir, "a.bin.temp");
        final AtomicReference<String> atStop = new AtomicReference<>();
        Progress stopped = new Progress() {
            @Override
            public void onProgress(long current, long total) {
                super.onProgress(current, total);
                // Stops at the first progress report with bytes, so part of the file is on disk
                // but not all of it.
                if (current > 0) {
                    first.stop();
                }
            }

            @Override
            public void onStop() {
                // by onStop the bytes are on disk and the download has left the running ones, so
                // asking again is no "same download" (10107)
                atStop.set(temp.length() + " " + RetrofitHelper.getInstance().getRetrofitHttpDownload()
                        .getRequestQueueExecuting().getIdArr());
                super.onStop();
            }
        };
        first.setProgressListener(stopped).setSavePath(dir).setFileName("a.bin").submit();
        assertTrue(stopped.done.await(20, TimeUnit.SECONDS));
        assertEquals("stop", stopped.end);
        long kept = temp.length();
        // The temp length read in onStop equals the length now, so nothing was written after the
        // stop was reported, and "[]" shows no download still running.
        assertEquals(kept + " []", atStop.get());
        assertTrue(kept > 0 && kept < file.length);

        // Second attempt: asks for the rest only, and ends with the whole, checked file.
        Progress resumed = new Progress();
        // Same save path and file name as the first attempt, so this download finds a.bin.temp and
        // continues it.
        RetrofitHelper.getInstance().create(Api.class).download(base + "/file")
                .setProgressListener(resumed).setSavePath(dir).setFileName("a.bin").submit();
        assertTrue(resumed.done.await(20, TimeUnit.SECONDS));

        assertEquals("complete", resumed.end);
        // ranges.get(0) is the first attempt's "null". The second asks from kept to the last byte;
        // for example, kept 8192 gives "bytes=8192-614399".
        assertEquals("bytes=" + kept + "-" + (file.length - 1), ranges.get(1));
        // The first progress report already counts the kept bytes, so progress goes on from where
        // the stop left it.
        assertEquals(kept, (long) resumed.progress.get(0));
        // onComplete receives the path of the finished file.
        assertEquals(new File(dir, "a.bin").getPath(), resumed.result);
        assertArrayEquals(file, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertTrue(!temp.exists());
    }

    @Test
    public void downloadThatFailsItsCheckIsDeletedAndReported() throws Exception {
        String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad").getPath();
        Progress progress = new Progress();
        RetrofitHelper.getInstance().create(Api.class).download(base + "/filebad")
                .setProgressListener(progress).setSavePath(dir).setFileName("b.bin").submit();
        assertTrue(progress.done.await(20, TimeUnit.SECONDS));

        assertEquals("failure", progress.end);
        assertEquals(10101, progress.failure.getErrorCode());
        // After the failed check, neither the final file nor its temp file is left behind.
        assertTrue(!new File(dir, "b.bin").exists() && !new File(dir, "b.bin.temp").exists());
    }

    @Test
    public void uploadReportsItsProgressAndTheServerAnswer() throws Exception {
        // 200 KiB of zero bytes, wrapped as the multipart form field "file".
        byte[] payload = new byte[200 * 1024];
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "c.bin",
                RequestBody.create(MediaType.parse("application/octet-stream"), payload));
        Progress progress = new Progress();
        RetrofitHelper.getInstance().create(Api.class).upload(base + "/upload", part)
                .setProgressListener(progress).submit();
        assertTrue(progress.done.await(20, TimeUnit.SECONDS));

        assertEquals("complete", progress.end);
        assertTrue(progress.started);
        // More than one report shows progress during the upload, and the last report equals the
        // total.
        assertTrue(progress.progress.size() > 1);
        long total = progress.total;
        assertEquals(total, (long) progress.progress.get(progress.progress.size() - 1));
        assertEquals("received " + total, progress.result);
    }

    /** Records what a progress listener is told. */
    static class Progress implements OkHttpProgressListener {
        /**
         * Released by any ending callback: complete, stop, cancel or failure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final List<Long> progress = new CopyOnWriteArrayList<>();
        volatile boolean started;
        volatile long total;
        /**
         * Keeps only the first ending; finish ignores later ones but still counts down the latch.
         */
        volatile String end;
        volatile String result;
        volatile BaseException failure;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(long current, long total) {
            progress.add(current);
            this.total = total;
        }

        @Override
        public void onComplete(String result) {
            this.result = result;
            finish("complete");
        }

        @Override
        public void onStop() {
            finish("stop");
        }

        @Override
        public void onCancel() {
            finish("cancel");
        }

        @Override
        public void onFailure(BaseException exception) {
            failure = exception;
            finish("failure");
        }

        private void finish(String how) {
            if (end == null) {
                end = how;
            }
            done.countDown();
        }
    }

    /**
     * Main-looper tasks run only when the test thread idles the shadow looper. So this waits 10
     * ms, runs what is pending, and repeats, failing after 20 seconds.
     */
    private static void awaitOnMainLooper(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", System.currentTimeMillis() < end);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        try {
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            // 8192-byte chunks with a flush after each let the client see progress during the body
            // and stop mid-stream; a 614,400-byte file takes 75 writes.
            for (int off = 0; off < body.length; off += 8192) {
                out.write(body, off, Math.min(8192, body.length - off));
                out.flush();
            }
        } catch (IOException e) {
            // The client stopped reading (a stopped download).
        } finally {
            ex.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the body; each pass copies only the n bytes read.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02x gives two lowercase hex digits per byte, a negative byte included (-1 prints
            // "ff"), so the digest becomes 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
