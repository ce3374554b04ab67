package com.pelviria.ghapimodel.model;

import com.android.volley.Request;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the game-hall web services: a form-encoded POST that sends the session cookie. A
 * subclass gives the URL, the params and the parsing of the answer; errors go to the listener.
 */
public abstract class DefaultWWWService<T> implements WebService {

    protected WebServiceListener<T> mListener;

    public DefaultWWWService(WebServiceListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    /**
     * A new, mutable map on each call, so a subclass can add to what it gets from here.
     */
    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * Null: the engine form-encodes getParams().
     */
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Volley's POST.
     */
    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    /**
     * Milliseconds.
     */
    @Override
    public int getTimeout() {
        return 15_000;
    }

    @Override
    public int getRetryTimes() {
        return 0;
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    @Override
    public boolean isUseCookie() {
        return true;
    }
}
