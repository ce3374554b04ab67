/*
 * Calls the doky_line endpoint with action 3 and delivers only the JSESSIONID part of the reply's
 * cookie string to the listener. isUseCookie returns true, the header map is empty and the body is
 * null. onResponse never reads the reply body, only response.cookie.
 */
package com.pelviria.ghapimodel;

import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DokyLineWebService extends DefaultWWWService<String> {

    public DokyLineWebService(WebServiceListener<String> listener) {
        super(listener);
    }

    @Override
    public void onError(WebError error) {
        if (mListener != null) {
            mListener.onRequestFailed(error);
        }
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.doky_line;
    }

    @Override
    public Map<String, String> getParams() {
        // param
        final Map<String, String> kParam = new HashMap<>();
        kParam.put("action", "3");
        kParam.put("x1", "xdrtgb");
        return kParam;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public boolean isUseCookie() {
        return true;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public void onResponse(WebService.Response response) {
        String cookie = null;
        if (response.cookie != null) {
            // The slice runs from the start of JSESSIONID to the next semicolon, or to the end of
            // the string. For example, "a=1; JSESSIONID=abc; Path=/" gives startIndex 5 and
            // endIndex 19, which yields "JSESSIONID=abc".
            int startIndex = response.cookie.indexOf("JSESSIONID");
            int endIndex = response.cookie.indexOf(";", startIndex);
            // With no semicolon after the session entry, it is the last one in the string, so the
            // slice runs to the end.
            if (endIndex == -1) {
                endIndex = response.cookie.length();
            }

            if (startIndex != -1) {
                cookie = response.cookie.substring(startIndex, endIndex);
            }
        }
        // cookie is still null when the reply had no cookie or no JSESSIONID, and that null is
        // delivered as a success.
        mListener.onRequestSuccess(cookie);
    }
}
