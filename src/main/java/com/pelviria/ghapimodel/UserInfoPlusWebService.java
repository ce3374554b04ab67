/*
 * Fetches user info from the mobile general servlet with the session-checking action, and parses
 * the body into a UserInfoPlusEntity for the listener. It sends the static HttpConfig.uid when one
 * is set, and always sends the response time given at construction. The timeout is set much longer
 * than the usual default.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class UserInfoPlusWebService extends DefaultWWWService<UserInfoPlusEntity> {


    private long responseTime;

    public UserInfoPlusWebService(WebServiceListener<UserInfoPlusEntity> listener, long responseTime) {
        super(listener);
        this.responseTime = responseTime;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                String.valueOf(MobileGeneralServletType.MOBILE_FETCH_USER_INFO_WITH_CHECK_SESSION
                        .actionCode));
        // HttpConfig.uid is shared static state read when the request is built, so a uid set after
        // this point is not sent. A null uid leaves the key out instead of sending null.
        if (HttpConfig.uid != null)
            params.put("uid", HttpConfig.uid);
        
        // Sent as a decimal string; for example, 0 becomes "0".
        params.put("lastResponseTime", String.valueOf(responseTime));
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            UserInfoPlusEntity result = gson.fromJson(response.body, UserInfoPlusEntity.class);
            mListener.onRequestSuccess(result);
        }
        catch (Exception e) {
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public int getTimeout() {
        // 300 * 60 evaluates to 18000, in whatever unit getTimeout is read in.
        return 300 * 60;
    }
}
