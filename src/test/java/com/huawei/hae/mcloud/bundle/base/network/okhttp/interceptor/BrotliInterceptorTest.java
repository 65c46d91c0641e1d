/*
 * Checks that BrotliInterceptor, added to an OkHttp client, expands a Brotli-compressed response
 * and compresses a request body that carries Lark-Encoding: br. One local HttpServer on a
 * system-chosen port serves /br. It stores the raw request body in the shared field received and
 * answers with TEXT, compressed by Brotli4j and labelled Content-Encoding br. Each test builds its
 * own client, and the request test decompresses received itself to see what actually went over the
 * wire.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aayushatharva.brotli4j.Brotli4jLoader;
import com.aayushatharva.brotli4j.decoder.Decoder;
import com.aayushatharva.brotli4j.encoder.Encoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * BrotliInterceptor on an OkHttp client talking to a small local server: a response sent with
 * Content-Encoding br arrives expanded; a request marked Lark-Encoding br goes out compressed.
 */
public class BrotliInterceptorTest {

    /**
     * Mixes Chinese and ASCII text, so a wrong charset or a partial decode would change the
     * string.
     */
    private static final String TEXT = "{\"result\":\"压缩的回答 compressed answer\"}";

    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it after
     * execute returns.
     */
    private volatile byte[] received;

    @Before
    public void startServer() throws IOException {
        // Loads the native Brotli library before Encoder in the handler or Decoder in the test is
        // called.
        Brotli4jLoader.ensureAvailability();
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/br", exchange -> {
            received = readAll(exchange.getRequestBody());
            byte[] body = Encoder.compress(TEXT.getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Encoding", "br");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // A length of 0 makes HttpServer send the body chunked, so the compressed size need
            // not be known up front.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void brotliResponseBodyIsDecoded() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BrotliInterceptor()).build();
        Request request = new Request.Builder().url(url()).build();
        try (Response response = client.newCall(request).execute()) {
            // After decoding, the interceptor is expected to remove the header, so the body is no
            // longer marked as compressed.
            assertNull(response.header("Content-Encoding"));
            assertEquals(TEXT, response.body().string());
        }
    }

    @Test
    public void requestMarkedLarkEncodingBrIsSentCompressed() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BrotliInterceptor()).build();
        Request request = new Request.Builder().url(url()).header("Lark-Encoding", "br")
                .post(RequestBody.create(MediaType.parse("text/plain"), "请求 request body")).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(TEXT, response.body().string());
        }
        // received holds the bytes exactly as sent, so decoding them here proves the interceptor
        // compressed the body rather than sending plain text.
        assertEquals("请求 request body", new String(Decoder.decompress(received).getDecompressedData(),
                StandardCharsets.UTF_8));
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/br";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and each pass appends only the n bytes just
        // read.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
