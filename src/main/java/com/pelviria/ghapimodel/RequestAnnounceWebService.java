/*
 * Fetches announcements from the mobile general servlet in one language and parses the JSON body
 * into an AnnounceEntity for the listener. The language is fixed per instance by the constructor
 * and sent as the enum constant's name.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.AnnounceEntity;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class RequestAnnounceWebService extends DefaultWWWService<AnnounceEntity> {

    /**
     * Only name() is used, so the declaration order does not matter, but renaming a constant
     * changes the value sent in "lang".
     */
    public enum AnnounceLanguageType {
        CH, EN, TH, JA, IN, VI, MY
    }

    private AnnounceLanguageType mLanguageType;

    public RequestAnnounceWebService(WebServiceListener<AnnounceEntity> listener,
            AnnounceLanguageType languageType) {
        super(listener);
        mLanguageType = languageType;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                String.valueOf(MobileGeneralServletType.MOBILE_GET_ANNOUNCE.actionCode));
        // For example, EN is sent as "EN". A null language type makes this line throw when the
        // parameters are built.
        params.put("lang", mLanguageType.name());
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            AnnounceEntity announce = gson.fromJson(response.body, AnnounceEntity.class);
            mListener.onRequestSuccess(announce);
        }
        catch (Exception e) {
            // Every exception here, including one thrown by the listener's success callback,
            // reaches the listener as failure code 888.
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
