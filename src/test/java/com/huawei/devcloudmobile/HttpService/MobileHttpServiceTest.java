/*
 * MobileHttpService is checked against a JDK HttpServer on a free loopback port, which logs each
 * request as one line and answers the same JSON to all of them. The devcloud.server property is
 * set before each test and cleared after it, and it points the service at that server. Requests go
 * through send, which polls the main looper until the callback stores the body or ten seconds
 * pass. One test switches the property to a ReplacementServer started from an edited seed and
 * signs in first, so its user and project queries are answered from that store.
 */
package com.huawei.devcloudmobile.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Requests sent by tag as the app's screens send them, against a local server reached through the
 * devcloud.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileHttpServiceTest {

    private HttpServer server;
    /** "METHOD path?query body" of each request the server got. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the property;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The URI keeps its query string, and a GET has an empty body, so its logged line
                // ends in a space, as the GET test expects.
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + read(exchange.getRequestBody()));
                // Every path gets this answer, which the GET test compares with the body handed to
                // its callback.
                byte[] answer = "{\"status\":\"success\",\"result\":{\"total\":0}}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                // The length sent in the headers matches the bytes written, and the stream is
                // closed once they are out.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        System.setProperty("devcloud.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Constants.setEnvironment(0);
    }

    @After
    public void stopServer() {
        // Cleared so a later test does not send to this stopped server.
        System.clearProperty("devcloud.server");
        server.stop(0);
    }

    @Test
    public void aGetTagPutsTheProjectInThePathAndTheOtherParametersInTheQuery() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", "p1");
        params.put("page_no", "2");

        String body = send("hGetIssueList", params);

        assertEquals("{\"status\":\"success\",\"result\":{\"total\":0}}", body);
        assertEquals("GET /mobile/v1/projects/p1/issues?page_no=2 ", received.get(0));
    }

    @Test
    public void aPostTagSendsTheOtherParametersAsAJsonBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", "p1");
        params.put("page_size", "20");

        send("hQueryIssue", params);

        // The value stays a JSON string because it was put as the String "20", and project_uuid is
        // left out of the body.
        assertEquals("POST /mobile/v1/projects/p1/issues/query {\"page_size\":\"20\"}", received.get(0));
    }

    @Test
    public void theCurrentUserAndTheProjectsComeFromTheReplacementServersStore() throws Exception {
        // Both names are replaced in the seed, so finding the new ones shows the answers come from
        // this store and not from a default one.
        String seed = read(getClass().getResourceAsStream("/devcloud/server/seed.json"))
                .replace("Dev User", "Changed User").replace("Demo Project", "Changed Project");
        ReplacementServer replacement = ReplacementServer.start(0, seed);
        try {
            System.setProperty("devcloud.server", replacement.url());
            LoginManager login = LoginManager.getInstance();
            // A token is requested and checked before the queries, so they are sent as a signed-in
            // user.
            login.checkLoginResponse("devuser", "devuser", "Passw0rd!", login.requestToken("devuser", "devuser", "Passw0rd!", null));

            assertTrue(send("hGetCurrentUserInfo", new HashMap<String, Object>()).contains("Changed User"));
            assertTrue(send("hGetMyProjects", new HashMap<String, Object>()).contains("Changed Project"));
        } finally {
            // Stopped in finally so that a failed assert does not leave it running.
            replacement.stop();
        }
    }

    @Test
    public void anUnknownTagSendsNothing() throws InterruptedException {
        final AtomicReference<String> body = new AtomicReference<>();
        MobileHttpService.getInstance().request(new Callback(body), "hNoSuchTag", new HashMap<String, Object>());
        // Waits 300 ms for a request, if any, to reach the server, then idles the main looper to
        // run anything posted; the log must still be empty.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertTrue(received.isEmpty());
    }

    /** Sends a request by tag and waits for its answer on the main thread. */
    private String send(String tag, Map<String, Object> params) {
        AtomicReference<String> body = new AtomicReference<>();
        MobileHttpService.getInstance().request(new Callback(body), tag, params);
        // The callback runs on the main thread, which Robolectric advances only when idled, so the
        // loop idles it every 20 ms until the body is set or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (body.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (body.get() == null) {
            // The failure lists every request the server logged, to show whether the tag reached
            // it.
            throw new AssertionError("no answer for " + tag + "; server got " + received);
        }
        return body.get();
    }

    private static class Callback extends MobileHttpService.BaseHttpCallback {
        private final AtomicReference<String> body;

        Callback(AtomicReference<String> body) {
            this.body = body;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            // The base handling runs first; the body is stored after it, and that is what ends the
            // wait in send.
            super.onResponse(response);
            body.set(response.getBody());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
