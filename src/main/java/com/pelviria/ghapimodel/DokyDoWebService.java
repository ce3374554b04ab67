/*
 * Requests action 4 from the doky_do endpoint, whose reply body is hex text of 3DES-encrypted
 * JSON, and delivers the result as a DokyLineMapEntity. onResponse converts the hex to bytes,
 * decrypts them with TripleDES_Util, and parses the plain text with Gson. A failure at any of the
 * three steps prints its stack trace and is reported as "can't decrypt" with code 200.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.ghapimodel.util.TripleDES_Util;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DokyDoWebService extends DefaultWWWService<DokyLineMapEntity> {

    public DokyDoWebService(WebServiceListener<DokyLineMapEntity> listener) {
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
        // The action value selects this request on the shared doky_do URL;
        // DokyLineSelectionWebService uses the same URL with action 5.
        kParam.put("action", "4");
        kParam.put("x1", "xdrtgb");
        return kParam;
    }

    @Override
    public void onResponse(WebService.Response response) {
        // The response body is a hex string of 3DES-encrypted JSON
        try {
            byte[] desBytes = TripleDES_Util.convertHexStringToByte(response.body);//convert the hex text to bytes
            String desText = TripleDES_Util.decrypt(desBytes);//use 3DES algorithm to decrypt
            final DokyLineMapEntity entity = new Gson().fromJson(desText, DokyLineMapEntity.class);
            mListener.onRequestSuccess(entity);
        } catch (Exception e) {
            e.printStackTrace();
            // Hex, decryption, JSON and listener errors all share this one message, so the printed
            // stack trace is the only way to tell them apart.
            mListener.onRequestFailed(new WebError("can't decrypt", 200));
        }
    }
}
