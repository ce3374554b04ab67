/*
 * Tests WebEngine against an in-process JDK HttpServer on a loopback port. Its single handler
 * records each path's Cookie header, always sets two cookies, answers 404 only for /missing, and
 * echoes the method, raw query, body and Content-Type joined by "|". Svc stores the response or
 * error and the thread that delivered it. This lets the tests tell asynchronous delivery on the
 * main looper, which needs AppHost.idleUntil, from requestSync delivery on the calling thread. The
 * shared session is cleared after each test.
 */
package com.pelviria.networklibs;

import android.app.Application;
import android.os.Looper;

import com.pelviria.ghapimodel.HttpConfig;
import com.sun.net.httpserver.HttpServer;
import com.velrotro.gpms365.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebEngineTest {

    private static HttpServer server;
    private static String base;
    /** Cookie header the server got, by path ("-" when none). */
    private static final Map<String, String> cookieSeen = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            cookieSeen.put(path, cookie == null ? "-" : cookie);
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                byte[] b = new byte[1024];
                for (int n; (n = is.read(b)) != -1; ) in.write(b, 0, n);
            }
            // The echoed line is what the tests compare. A missing query or Content-Type shows up
            // as "null", and an empty body as nothing between two bars.
            byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + in
                    + "|" + ex.getRequestHeaders().getFirst("Content-Type")).getBytes("UTF-8");
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/; HttpOnly");
            ex.getResponseHeaders().add("Set-Cookie", "load_balancer=lb1; Path=/");
            // The length is known before sending, so it is passed to sendResponseHeaders as a
            // fixed Content-Length.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        // Two threads let concurrent requests, such as the cancelled and the uncancelled one, be
        // served side by side.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void clearSession() {
        HttpConfig.SessionId = null;
    }

    @Test
    public void asyncAnswerComesOnMainLooperWithStatusBodyAndJoinedCookies() {
        HttpConfig.SessionId = "JSESSIONID=s1;load_balancer=x";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1 2");
        // The null-valued parameter is left out of the query. Only "a=1+2" arrives, with the space
        // form-encoded as "+".
        params.put("dc", null);
        Svc svc = new Svc(base + "async", 0, params, null, true);

        WebEngine.getInstance().request(svc);
        // request returns before delivery. The response stays null until the main looper runs.
        assertNull(svc.response);
        AppHost.idleUntil(() -> svc.response != null);

        assertSame(Looper.getMainLooper().getThread(), svc.thread);
        assertEquals(200, svc.response.statusCode);
        assertEquals("GET|a=1+2||null", svc.response.body);
        // The two Set-Cookie headers are joined with ";" into their name=value pairs, and
        // attributes such as Path and HttpOnly are dropped.
        assertEquals("JSESSIONID=abc;load_balancer=lb1", svc.response.cookie);
        // With useCookie true, HttpConfig.SessionId is sent unchanged as the Cookie header.
        assertEquals("JSESSIONID=s1;load_balancer=x", cookieSeen.get("/async"));
    }

    @Test
    public void requestSyncAnswersOnCallingThreadBeforeReturning() throws Exception {
        HttpConfig.SessionId = "JSESSIONID=s1";
        // Method 1 posts the parameters as a form, with "&" escaped to "%26". useCookie is false,
        // so no Cookie header reaches the server even though a session is set.
        Svc form = new Svc(base + "form", 1, Collections.singletonMap("k", "v&w"), null, false);
        // Called on the main thread without idling it: delivery must not need the main looper.
        WebEngine.getInstance().requestSync(form);
        assertSame(Thread.currentThread(), form.thread);
        assertEquals("POST|null|k=v%26w|application/x-www-form-urlencoded; charset=UTF-8", form.response.body);
        assertEquals("-", cookieSeen.get("/form"));

        Svc json = new Svc(base + "json", 1, null, "{\"x\":1}", true);
        WebEngine.getInstance().requestSync(json);
        // With a body, the body is sent as is under getContentType's "application/json". The form
        // request above got the form content type instead, despite the same getContentType.
        assertEquals("POST|null|{\"x\":1}|application/json", json.response.body);
    }

    @Test
    public void httpErrorAndRefusedConnectionGoToOnError() throws Exception {
        Svc missing = new Svc(base + "missing", 0, null, null, true);
        WebEngine.getInstance().requestSync(missing);
        assertNull(missing.response);
        // A 404 goes to onError carrying the status code, and onResponse is never called.
        assertEquals(404, missing.error.statusCode);

        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Svc refused = new Svc("http://127.0.0.1:" + closedPort + "/", 0, null, null, true);
        WebEngine.getInstance().requestSync(refused);
        assertNull(refused.response);
        // A refused connection is also delivered on the calling thread before requestSync returns.
        assertSame(Thread.currentThread(), refused.thread);
    }

    @Test
    public void cancelRequestDropsTheTaggedRequest() {
        Object tag = new Object();
        Svc cancelled = new Svc(base + "cancelled", 0, null, null, true);
        Svc other = new Svc(base + "other", 0, null, null, true);
        WebEngine.getInstance().request(cancelled, tag);
        // The tagged request is cancelled before the main looper runs. Waiting for the other
        // request gives it the same time to arrive, yet neither of its callbacks fires.
        WebEngine.getInstance().cancelRequest(tag);
        WebEngine.getInstance().request(other);
        AppHost.idleUntil(() -> other.response != null);
        assertNull(cancelled.response);
        assertNull(cancelled.error);
    }

    /**
     * The result fields are volatile so that values written by whichever thread delivers the
     * answer are visible to the test thread.
     */
    private static class Svc implements WebService {
        final String url;
        final int method;
        final Map<String, String> params;
        final String body;
        final boolean useCookie;
        volatile Response response;
        volatile WebError error;
        volatile Thread thread;

        Svc(String url, int method, Map<String, String> params, String body, boolean useCookie) {
            this.url = url;
            this.method = method;
            this.params = params;
            this.body = body;
            this.useCookie = useCookie;
        }

        @Override public String getUrl() { return url; }
        @Override public Map<String, String> getParams() { return params; }
        @Override public Map<String, String> getHeaders() { return null; }
        @Override public String getBody() { return body; }
        @Override public String getContentType() { return "application/json"; }
        @Override public int getMethod() { return method; }
        @Override public int getTimeout() { return 5_000; }
        @Override public int getRetryTimes() { return 0; }
        @Override public boolean shouldCache() { return false; }
        @Override public boolean isUseCookie() { return useCookie; }

        @Override
        public void onResponse(Response response) {
            thread = Thread.currentThread();
            this.response = response;
        }

        @Override
        public void onError(WebError error) {
            thread = Thread.currentThread();
            this.error = error;
        }
    }
}
