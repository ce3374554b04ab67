/*
 * Requests action 5 from the same doky_do endpoint as DokyDoWebService, but reads the body as
 * plain JSON instead of decrypting it. The parsed LineSelectionResponseEntity is stored in
 * response.instance, and the whole Response goes to the listener.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DokyLineSelectionWebService extends DefaultWWWService<WebService.Response<LineSelectionResponseEntity>> {

    public DokyLineSelectionWebService(WebServiceListener<WebService.Response<LineSelectionResponseEntity>> listener) {
        super(listener);
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.doky_do;
    }

    @Override
    public Map<String, String> getParams() {
        // param
        final Map<String, String> kParam = new HashMap<>();
        kParam.put("action", "5");
        kParam.put("x1", "xdrtgb");
        return kParam;
    }


    @Override
    public void onResponse(WebService.Response response) {
        try {
            LineSelectionResponseEntity entity = new Gson().fromJson(response.body, LineSelectionResponseEntity.class);
            // Gson returns null for an empty body, so an empty reply is reported as "Non support"
            // with code 200 rather than passed on as a null entity.
            if (null == entity) {
                mListener.onRequestFailed(new WebError("Non support", 200));
                return;
            }
            response.instance = entity;
            mListener.onRequestSuccess(response);
        } catch (Exception e) {
            // Malformed JSON, a null response or an exception from the success callback all end
            // here as code 888.
            onError(new WebError("Error response", 888));
        }
    }
}
