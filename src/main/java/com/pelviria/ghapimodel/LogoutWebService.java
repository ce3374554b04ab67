/*
 * Sends a logout request to the API host's logout URL, with the session id captured at
 * construction as a Cookie header. The response body is ignored: any response counts as success
 * and the listener receives null.
 */
package com.pelviria.ghapimodel;

import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.Collections;
import java.util.Map;

public class LogoutWebService extends DefaultWWWService<Void> {

    /** Taken when the request is made: LoginManager.logout clears HttpConfig.SessionId right after. */
    private final String session = HttpConfig.SessionId;

    public LogoutWebService(WebServiceListener<Void> listener) {
        super(listener);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.logout_url;
    }

    @Override
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the parent's headers. When no session was set, the request goes out without a
        // Cookie header.
        Map<String, String> headers = super.getHeaders();
        if (session != null) {
            headers.put("Cookie", session);
        }
        return headers;
    }

    @Override
    public void onResponse(WebService.Response response) {
        // The body is not read, so every response that reaches onResponse is reported as a success
        // with null.
        mListener.onRequestSuccess(null);
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
