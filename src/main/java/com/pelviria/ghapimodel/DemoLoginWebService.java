/*
 * Sends a demo login as a form-encoded request built from the language, version and domain given
 * to the constructor. It hands back the whole Response with the parsed LoginResponseEntity
 * attached. getParams supplies lang, ver, dc and a fixed cType of 1, and getHeaders adds only a
 * charset entry. onResponse parses the body with Gson, stores the entity in response.instance and
 * passes the same response object to the listener.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class DemoLoginWebService extends DefaultWWWService<WebService.Response<LoginResponseEntity>> {

    private String domain, version, lang;

    public DemoLoginWebService(WebServiceListener<WebService.Response<LoginResponseEntity>> listener, String domain, String version, String lang) {
        super(listener);
        this.domain = domain;
        this.version = version;
        this.lang = lang;
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.demo_login_url;
    }

    @Override
    public Map<String, String> getParams() {
        // param
        final Map<String, String> kParam = new HashMap<>();
        kParam.put("lang", lang);
        kParam.put("ver", version);
        kParam.put("dc", domain);
        kParam.put("cType", "1");
        return kParam;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        // Only the charset is set here; the content type comes from getContentType instead.
        params.put("charset", "utf-8");
        return params;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }


    @Override
    public void onResponse(WebService.Response response) {
        try {
            LoginResponseEntity entity = new Gson().fromJson(response.body, LoginResponseEntity.class);
            // Putting the entity into response.instance lets the listener read the parsed login
            // data together with the rest of the Response, such as its status code.
            response.instance = entity;
            mListener.onRequestSuccess(response);
        } catch (Exception e) {
            // A null response throws on response.body inside the try, so it is reported here with
            // code 888, the same as malformed JSON.
            onError(new WebError("Error response", 888));
        }
    }

}
