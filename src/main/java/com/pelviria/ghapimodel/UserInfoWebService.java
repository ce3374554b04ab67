/*
 * Fetches the current user's info from the mobile general servlet. The only field sent is the
 * action code. The JSON body is parsed into a UserInfoEntity and passed to the listener, and any
 * exception becomes a WebError with code 888.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class UserInfoWebService extends DefaultWWWService<UserInfoEntity> {
    public UserInfoWebService(WebServiceListener<UserInfoEntity> listener) {
        super(listener);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        // No uid is sent here, unlike UserInfoPlusWebService.
        Map<String, String> params = new HashMap<>();
        params.put("action",
                String.valueOf(MobileGeneralServletType.MOBILE_FETCH_USER_INFO.actionCode));
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            UserInfoEntity user = gson.fromJson(response.body, UserInfoEntity.class);
            mListener.onRequestSuccess(user);
        }
        catch (Exception e) {
            // The failure goes through the onError override below, so failed parses and transport
            // errors reach the listener by the same path.
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
