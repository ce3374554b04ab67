/*
 * Performs each Volley request on a fresh HttpURLConnection. open sets timeouts, headers and
 * method and writes any body. performRequest then collects the status, headers and full body into
 * a NetworkResponse. Only 2xx returns, and other statuses throw at once. On a socket timeout or
 * other I/O failure, the request's retry policy either allows another pass of the loop or throws,
 * which ends it. The connection is disconnected after every attempt, since the body is already
 * copied into memory.
 */
package com.pelviria.networklibs;

import android.os.SystemClock;

import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley's Network over HttpURLConnection. Volley's own HurlStack also implements the old
 * org.apache.http stack interface, which a plain JVM host cannot load. Timeouts and failed
 * connections are retried as the request's retry policy allows; HTTP errors are not.
 */
class UrlConnectionNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass is one attempt. The loop ends only by a return or a thrown VolleyError,
        // including the one the retry policy throws when attempts run out.
        while (true) {
            long start = SystemClock.elapsedRealtime();
            HttpURLConnection connection = null;
            try {
                connection = open(request);
                int code = connection.getResponseCode();
                List<Header> headers = new ArrayList<>();
                // By index, which keeps the order of repeated headers (getHeaderFields may not).
                for (int i = 0; connection.getHeaderField(i) != null; i++) {
                    // Index 0 is the status line, which has a null key, so it is skipped here.
                    if (connection.getHeaderFieldKey(i) != null) {
                        headers.add(new Header(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
                    }
                }
                // Error bodies come from getErrorStream, which may be null; read turns that into
                // an empty array.
                byte[] data = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                NetworkResponse response = new NetworkResponse(code, data, false,
                        SystemClock.elapsedRealtime() - start, headers);
                if (code >= 200 && code < 300) {
                    return response;
                }
                // Any status outside 200 to 299 that gets here, 3xx included, throws: 400 to 499
                // as ClientError and all others as ServerError. Neither is caught below, so
                // neither is retried.
                throw code >= 400 && code < 500 ? new ClientError(response) : new ServerError(response);
            } catch (SocketTimeoutException e) {
                // Caught before IOException, which it extends, so timeouts are told apart from
                // lost connections.
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                request.getRetryPolicy().retry(new NoConnectionError(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static HttpURLConnection open(Request<?> request) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connect and read use the same value, so one attempt can wait up to twice the request
        // timeout; WebEngine's sync wait bound relies on that.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        switch (request.getMethod()) {
            case Request.Method.POST:
                writeBody(connection, "POST", request);
                break;
            case Request.Method.PUT:
                writeBody(connection, "PUT", request);
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Request.Method.HEAD:
                connection.setRequestMethod("HEAD");
                break;
            default:
                connection.setRequestMethod("GET");
                break;
        }
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, String method, Request<?> request)
            throws IOException, VolleyError {
        connection.setRequestMethod(method);
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            // A Content-Type supplied among the request headers wins over getBodyContentType.
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            // Fixed length lets the body stream out with a Content-Length instead of chunked or
            // fully buffered.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
