/*
 * Sends a password change to the general mobile servlet and reports the parsed reply to the
 * listener. getParams puts in the action code for updating the user password and the new password
 * after hashing. onResponse turns the body into a ChangePasswordResponseEntity with Gson. A null
 * response or any exception during parsing is routed to onRequestFailed as a WebError.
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

public class ChangePasswordService extends DefaultWWWService<ChangePasswordResponseEntity> {


    private String password;

    public ChangePasswordService(WebServiceListener<ChangePasswordResponseEntity> listener, String password) {
        super(listener);
        this.password = password;
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        // param
        final HashMap<String, String> kParam = new HashMap<>(2);

        kParam.put("action", String.valueOf(MobileGeneralServletType.MOBILE_UPDATE_USER_PASSWORD.actionCode));
        // The stored password is passed through SHA1_encryption.getSHA1Encryption before it goes
        // in under newPwd, so the hashed value is what the request carries.
        kParam.put("newPwd", SHA1_encryption.getSHA1Encryption(password));

        return kParam;
    }

    @Override
    public void onResponse(WebService.Response response) {
        if (null == response) {
            // A null response is reported as a failure with code 200 instead of being dereferenced
            // below.
            mListener.onRequestFailed(new WebError("null response", 200));
            return;
        }

        try {
            final ChangePasswordResponseEntity entity = new Gson().fromJson(response.body, ChangePasswordResponseEntity.class);
            mListener.onRequestSuccess(entity);
        } catch (Exception e) {
            // Any exception raised by Gson, or by the listener's success callback inside the try,
            // ends up here and is reported through onError with code 888.
            onError(new WebError("Error response", 888));
        }
    }
}
