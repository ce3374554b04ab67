package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a token and hands the whole WebService.Response back to the listener, with the
 * parsed LoginResponseEntity stored in its instance field. Version, language and token are fixed
 * at construction. Only the retry flag can change afterwards, through setRetry.
 */
public class TokenLoginWebService extends
        DefaultWWWService<WebService.Response<LoginResponseEntity>> {

    private String lang;
    private String version;
    private String token;
    private boolean isRetry;

    public TokenLoginWebService
            (WebServiceListener<WebService.Response<LoginResponseEntity>> listener,
            String version, String lang, String token) {
        super(listener);
        this.token = token;
        this.version = version;
        this.lang = lang;
    }

    /**
     * Takes effect only if called before the framework calls getParams; until then the flag is
     * false.
     */
    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.token_login_url;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("x", token);
        params.put("lang", lang);
        params.put("ver", version);
        // Sent as the text "true" or "false".
        params.put("disconnectretry", String.valueOf(isRetry));
        params.put("cType", "1");
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            // The parsed entity is attached to the response object itself, which is why the
            // listener type is the response and not the entity.
            response.instance = gson.fromJson(response.body, LoginResponseEntity.class);
            mListener.onRequestSuccess(response);
        }
        catch (Exception e) {
            // This class does not override onError, so the inherited handler decides how the 888
            // error reaches the listener.
            onError(new WebError("Error response", 888));
        }
    }

}
