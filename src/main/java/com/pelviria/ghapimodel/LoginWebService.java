/*
 * Posts the login form to the API host's login URL. The listener receives the whole response, with
 * the parsed LoginResponseEntity attached as its instance. The constructor takes the credentials
 * and client details. setRetry must be called before getParams runs, or the disconnectretry flag
 * in the form keeps its old value.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.ghapimodel.util.SHA1_encryption;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class LoginWebService extends DefaultWWWService<WebService.Response<LoginResponseEntity>> {

    private String loginId, loginPwd, domain;
    private String version;
    private String lang;
    private boolean isRetry;

    public LoginWebService(WebServiceListener<WebService.Response<LoginResponseEntity>> listener, String loginId, String loginPwd,
                           String domain, String version, String lang) {
        super(listener);

        this.loginId = loginId;
        this.loginPwd = loginPwd;
        this.domain = domain;
        this.version = version;
        this.lang = lang;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.login_url;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("username", loginId);
        // The password goes through SHA1_encryption.getSHA1Encryption before it is put in the
        // form; the raw value is not sent.
        loginParam.put("pass", SHA1_encryption.getSHA1Encryption(loginPwd));
        loginParam.put("lang", lang);
        loginParam.put("ver", version);
        loginParam.put("dc", domain);
        // Sent as the text "true" or "false", as produced by String.valueOf.
        loginParam.put("disconnectretry", String.valueOf(isRetry));
        loginParam.put("cType", "1");
        return loginParam;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("charset", "utf-8");

        return headers;
    }

    @Override
    public void onResponse(WebService.Response response) {

        try {
            Gson gson = new Gson();
            LoginResponseEntity loginResponseEntity = gson.fromJson(response.body, LoginResponseEntity.class);
            // The whole Response goes to the listener, not only the entity, so callers can also
            // read its other fields, such as the cookie.
            response.instance = loginResponseEntity;

            mListener.onRequestSuccess(response);
        } catch (Exception ex) {
            // Parse failures and exceptions from the listener's success callback both end in
            // onError with code 888.
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
