/*
 * Asks the session check servlet about one user, sending the given id as "uid", and hands the
 * parsed SessionCheckResponseEntity to the listener. A body that fails to parse becomes a WebError
 * with code 888.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class SessionCheckWebService extends DefaultWWWService<SessionCheckResponseEntity> {

    private String userIdWithDc;

    public SessionCheckWebService(WebServiceListener<SessionCheckResponseEntity> listener,
            String userIdWithDc) {
        super(listener);
        this.userIdWithDc = userIdWithDc;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.session_check_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts null values, so a null id is put into the map as is, not skipped.
        params.put("uid", userIdWithDc);
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            SessionCheckResponseEntity result =
                    gson.fromJson(response.body, SessionCheckResponseEntity.class);
            mListener.onRequestSuccess(result);
        }
        catch (Exception e) {
            // This catch also takes exceptions thrown inside onRequestSuccess, so the listener can
            // be told of a failure after its success callback has run.
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
