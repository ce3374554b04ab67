/*
 * Supplies fixed settings for image requests: a GET with no headers and no body, JPEG content
 * type, no caching, no cookies, a timeout of 10,000 and no retries, while response handling is a
 * no-op that subclasses may override.
 */
package com.pelviria.ghapimodel.model;

import com.android.volley.Request;
import com.pelviria.networklibs.ImageWebService;
import com.pelviria.networklibs.WebService;

import java.util.Collections;
import java.util.Map;

public abstract class BaseImageService implements ImageWebService {
    @Override
    public void onResponse(WebService.Response response) {

    }

    @Override
    public Map<String, String> getHeaders() {
        // The shared empty map is immutable, so a caller that tries to add headers to it gets an
        // exception.
        return Collections.EMPTY_MAP;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getContentType() {
        return "image/jpeg";
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public int getTimeout() {
        return 10_000;
    }

    @Override
    public int getRetryTimes() {
        return 0;
    }

    @Override
    public boolean isUseCookie() {
        return false;
    }
}
