/*
 * Asks MobileRequestServlet.do on the configured API host for the game hall version, sending
 * action 2, the domain, the version and cType 1. It parses the reply as GameHallVersionResponse.
 * getHeaders puts HttpConfig.SessionId into the Cookie header, so that value must be set before
 * the request is built for the session to be sent. Parse failures go to the listener with the HTTP
 * status and are also sent to Bugsnag.
 */
package com.velrotro.gpms365.core.version;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class CheckGameHallVersionService extends DefaultWWWService<GameHallVersionResponse> {

    private String domain, version;

    public CheckGameHallVersionService(String domain, String version, WebServiceListener<GameHallVersionResponse> listener) {
        super(listener);
        this.domain = domain;
        this.version = version;
    }

    @Override
    public String getUrl() {
        // The URL is built at call time from HttpConfig.ApiHost, so a host set later by
        // InitDataWebService affects requests created after it.
        return HttpConfig.ApiHost.concat("MobileRequestServlet.do");
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "2");
        params.put("dc", domain);
        params.put("ver", version);
        params.put("cType", "1");
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The cookie is added only when the base class returns a map, and that map must accept
        // put; a null map is returned as-is, with no cookie.
        Map<String, String> headers = super.getHeaders();
        if (headers != null) {
            headers.put("Cookie", HttpConfig.SessionId);
        }
        return headers;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            GameHallVersionResponse instance = new Gson().fromJson(response.body, GameHallVersionResponse.class);
            mListener.onRequestSuccess(instance);
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are caught. The listener is notified before Bugsnag, and
            // other exceptions propagate.
            mListener.onRequestFailed(new WebError(e.getMessage(), response.statusCode));
            Bugsnag.notify(e);
        }
    }
}
