/*
 * Turns WebService objects into Volley requests and routes the answers back to them. EngineRequest
 * builds the URL, the headers (adding the shared session cookie) and the body from the service. It
 * parses each answer into a WebService.Response with body, status and joined Set-Cookie pairs.
 * Async requests go through one lazily started queue. requestSync uses a second queue and waits on
 * a future, with a bound derived from the timeout and retries. Failures on either path become a
 * WebError via toWebError, which also logs them.
 */
package com.pelviria.networklibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.pelviria.ghapimodel.HttpConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends WebServices over Volley (its queue, dispatch, delivery and cancelling; the HTTP itself in
 * UrlConnectionNetwork; no response cache). Async requests and images answer on the main thread;
 * requestSync answers on the calling thread before it returns (its queue delivers on the network
 * thread, so a call from the main thread does not wait on itself).
 */
public class WebEngine {

    private static final String UTF8 = "UTF-8";
    /**
     * Used when a service returns a timeout of zero or less.
     */
    private static final int DEFAULT_TIMEOUT = 15_000;

    /**
     * Lazily created by getInstance; one engine serves the whole process.
     */
    private static WebEngine mInstance;

    private RequestQueue mQueue;
    /**
     * Kept apart from mQueue because its delivery executor differs; created on the first
     * requestSync.
     */
    private RequestQueue mSyncQueue;
    /**
     * May be null, and log() then drops messages.
     */
    private LoggerListener mLogger;

    public static synchronized WebEngine getInstance() {
        if (mInstance == null) {
            mInstance = new WebEngine();
        }
        return mInstance;
    }

    /** Starts the queue of async requests; request() starts it too when init was not called. */
    public void init(Context context) {
        getQueue();
    }

    public void setLoggerListener(LoggerListener listener) {
        mLogger = listener;
    }

    public void request(WebService service) {
        request(service, null);
    }

    /**
     * A non-null tag lets cancelRequest drop this request before its listener fires.
     */
    public void request(final WebService service, Object tag) {
        EngineRequest request = new EngineRequest(service, new Listener<WebService.Response>() {
            @Override
            public void onResponse(WebService.Response response) {
                service.onResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The service sees every Volley failure only as a WebError.
                service.onError(toWebError(service, error));
            }
        });
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue().add(request);
    }

    public void cancelRequest(Object tag) {
        if (tag != null) {
            // Matches requests on the async queue only; requestSync's queue is not searched.
            getQueue().cancelAll(tag);
        }
    }

    /**
     * Blocks until the answer is in, then calls onResponse or onError on this thread. HTTP and
     * timeout failures go to onError; only an interrupt is thrown.
     */
    public void requestSync(WebService service) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<WebService.Response> future = RequestFuture.newFuture();
        // The future acts as both listener and error listener, so it completes on success or
        // failure.
        EngineRequest request = new EngineRequest(service, future, future);
        // Links the future to the request, so cancelling the future cancels the request.
        future.setRequest(request);
        getSyncQueue().add(request);
        WebService.Response response;
        try {
            // Waits past Volley's own timeout, so a network timeout normally arrives as an
            // ExecutionException holding a TimeoutError rather than as this TimeoutException.
            response = future.get(syncBound(request), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Cancelling keeps the abandoned request from delivering later.
            request.cancel();
            throw e;
        } catch (TimeoutException e) {
            request.cancel();
            service.onError(toWebError(service, new TimeoutError()));
            return;
        } catch (ExecutionException e) {
            // Non-Volley causes are wrapped so toWebError can read them the same way; their code
            // ends up as 0.
            VolleyError cause = e.getCause() instanceof VolleyError
                    ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
            service.onError(toWebError(service, cause));
            return;
        }
        service.onResponse(response);
    }

    public void requestImage(final ImageWebService service) {
        log(false, "image " + service.getUrl());
        // A max width and height of 0 decode the image at full size. Headers come from
        // buildHeaders, so the session cookie goes along when the service asks for it.
        ImageRequest request = new ImageRequest(service.getUrl(), new Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                service.onResponse(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                service.onError(toWebError(service, error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(service);
            }
        };
        applyPolicy(request, service);
        getQueue().add(request);
    }

    private synchronized RequestQueue getQueue() {
        if (mQueue == null) {
            // The two-argument constructor gives default dispatcher threads and main-thread
            // delivery.
            mQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
            mQueue.start();
        }
        return mQueue;
    }

    private synchronized RequestQueue getSyncQueue() {
        if (mSyncQueue == null) {
            // Delivers inline on the network thread, so the future completes even while the
            // caller's thread blocks.
            Executor direct = new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            };
            // Four network threads, as in Volley's default.
            mSyncQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork(), 4,
                    new ExecutorDelivery(direct));
            mSyncQueue.start();
        }
        return mSyncQueue;
    }

    /** Each attempt's connect and read timeouts plus a margin: the wait outlasts Volley's. */
    private static long syncBound(EngineRequest request) {
        // Example: a 15000 ms timeout with 2 retries gives 2 × 15000 × 3 + 5000 = 95000 ms; with
        // no retries it gives 35000 ms.
        return 2L * request.getTimeoutMs() * (request.mRetries + 1) + 5_000L;
    }

    private static void applyPolicy(Request<?> request, WebService service) {
        // A timeout of 0 becomes 15000 and a retry count of -1 becomes 0. A backoff multiplier of
        // 0 keeps every attempt at the same timeout.
        int timeout = service.getTimeout() > 0 ? service.getTimeout() : DEFAULT_TIMEOUT;
        int retries = Math.max(0, service.getRetryTimes());
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, 0f));
        // The engine keeps no response cache (NoCache), whatever shouldCache() says.
    }

    private static Map<String, String> buildHeaders(WebService service) {
        Map<String, String> headers = new HashMap<>();
        // A service returning null headers sends no extra headers.
        if (service.getHeaders() != null) {
            headers.putAll(service.getHeaders());
        }
        if (service.isUseCookie() && HttpConfig.SessionId != null) {
            // A Cookie header set by the service in any letter case wins, and the session id is
            // added only when none exists; {"cookie":"a=1"} is sent unchanged.
            for (String name : headers.keySet()) {
                if ("Cookie".equalsIgnoreCase(name)) {
                    return headers;
                }
            }
            // HttpConfig.SessionId is used as the whole header value.
            headers.put("Cookie", HttpConfig.SessionId);
        }
        return headers;
    }

    private WebError toWebError(WebService service, VolleyError error) {
        int code;
        String message;
        if (error.networkResponse != null) {
            code = error.networkResponse.statusCode;
            message = "HTTP " + code;
        } else {
            // 408 marks a timeout with no HTTP answer, and 0 marks other failures without a
            // response, such as a lost connection.
            code = error instanceof TimeoutError ? 408 : 0;
            // Falls back to the class name, e.g. "TimeoutError", when the error carries no
            // message.
            message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        }
        log(true, service.getUrl() + " failed: " + message);
        return new WebError(message, code);
    }

    private void log(boolean error, String msg) {
        // Read once into a local so a concurrent setLoggerListener cannot null it between the
        // check and the call.
        LoggerListener logger = mLogger;
        if (logger != null) {
            if (error) {
                logger.e(msg);
            } else {
                logger.i(msg);
            }
        }
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null keys or values are dropped, so {"a":"x y","b":null} gives "a=x+y".
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), UTF8));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String buildUrl(WebService service) {
        String url = service.getUrl();
        if (service.getMethod() == Request.Method.GET) {
            String query = encodeParams(service.getParams());
            if (!query.isEmpty()) {
                // Example: "h/p?x=1" with {"a":"b"} becomes "h/p?x=1&a=b". POST params stay out of
                // the URL and go in the body.
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        return url;
    }

    /** The Set-Cookie headers' name=value parts joined with ';', or null when there are none. */
    private static String joinCookies(NetworkResponse response) {
        List<String> values = new ArrayList<>();
        // allHeaders keeps every Set-Cookie line, while the headers map holds only one per name,
        // so the map is the fallback.
        if (response.allHeaders != null) {
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    values.add(header.getValue());
                }
            }
        } else if (response.headers != null && response.headers.get("Set-Cookie") != null) {
            values.add(response.headers.get("Set-Cookie"));
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            int end = value.indexOf(';');
            // Keeps only the name=value part before the first ';': "SID=abc; Path=/" and "T=1;
            // HttpOnly" join as "SID=abc;T=1".
            String pair = (end < 0 ? value : value.substring(0, end)).trim();
            if (!pair.isEmpty()) {
                sb.append(sb.length() > 0 ? ";" : "").append(pair);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private class EngineRequest extends Request<WebService.Response> {
        private final WebService mService;
        private final Listener<WebService.Response> mListener;
        /**
         * Clamped like the retry policy's count; syncBound reads it.
         */
        final int mRetries;

        EngineRequest(WebService service, Listener<WebService.Response> listener, ErrorListener errorListener) {
            // The URL already carries GET params from buildUrl.
            super(service.getMethod(), buildUrl(service), errorListener);
            mService = service;
            mListener = listener;
            mRetries = Math.max(0, service.getRetryTimes());
            applyPolicy(this, service);
            log(false, "request " + getUrl());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders(mService);
        }

        @Override
        public String getBodyContentType() {
            // The service's content type is used only with its own body; form params always go as
            // UTF-8 form data.
            if (mService.getBody() != null && mService.getContentType() != null) {
                return mService.getContentType();
            }
            return "application/x-www-form-urlencoded; charset=" + UTF8;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                String body = mService.getBody();
                // UrlConnectionNetwork writes no body for GET, so this is read only for POST and
                // PUT.
                return (body != null ? body : encodeParams(mService.getParams())).getBytes(UTF8);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected com.android.volley.Response<WebService.Response> parseNetworkResponse(NetworkResponse response) {
            WebService.Response<Object> result = new WebService.Response<>();
            // The charset comes from the Content-Type header, or UTF-8 when absent; an unknown
            // name also falls back to UTF-8 below.
            String charset = HttpHeaderParser.parseCharset(response.headers, UTF8);
            try {
                result.body = new String(response.data, charset);
            } catch (UnsupportedEncodingException e) {
                result.body = new String(response.data, java.nio.charset.Charset.forName(UTF8));
            }
            result.cookie = joinCookies(response);
            result.statusCode = response.statusCode;
            // A null cache entry means the answer is never stored.
            return com.android.volley.Response.<WebService.Response>success(result, null);
        }

        @Override
        protected void deliverResponse(WebService.Response response) {
            // Hands the parsed answer to the service callback or to the sync future.
            mListener.onResponse(response);
        }
    }
}
