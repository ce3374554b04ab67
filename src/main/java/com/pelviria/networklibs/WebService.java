package com.pelviria.networklibs;

import java.util.Map;

/**
 * One web request as WebEngine sends it: where, how, and what to do with the answer.
 */
public interface WebService {

    String getUrl();

    /** Form fields; sent in the body for POST, in the query for GET. Used when getBody() is null. */
    Map<String, String> getParams();

    Map<String, String> getHeaders();

    /** A ready body sent as is with getContentType(), or null to send getParams(). */
    String getBody();

    String getContentType();

    /** Volley's Request.Method code: 0 GET, 1 POST. */
    int getMethod();

    /** Milliseconds. */
    int getTimeout();

    int getRetryTimes();

    boolean shouldCache();

    /** When true, WebEngine sends HttpConfig.SessionId as the Cookie header. */
    boolean isUseCookie();

    void onResponse(Response response);

    void onError(WebError error);

    class Response<T> {
        public String body;
        /** Set by the service after parsing the body. */
        public T instance;
        /** The response's Set-Cookie name=value pairs joined with ';', or null. */
        public String cookie;
        public int statusCode;
    }
}
