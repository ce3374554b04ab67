/*
 * Asks the mobile general servlet, with action "13", to transfer the account for one of three
 * platform types, and parses the reply into a TransferAccountResponseEntity. Both constructors
 * reject a platform type outside 0 to 2. With the listener-free constructor, the reply is passed
 * to EmptyListener and dropped.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class TransferAccountWebService extends DefaultWWWService<TransferAccountResponseEntity> {

    /**
     * A listener with empty callbacks, so the request can be sent when the caller does not need
     * the result.
     */
    private static class EmptyListener implements WebServiceListener<TransferAccountResponseEntity> {

        @Override
        public void onRequestFailed(WebError error) {
        }

        @Override
        public void onRequestSuccess(TransferAccountResponseEntity responseEntity) {
        }

    }

    public static final int PLATFORM_TYPE_GAME_HALL = 0;
    public static final int PLATFORM_TYPE_TBS_SOCCER = 1;
    public static final int PLATFORM_TYPE_AG = 2;

    private int platformType;

    public TransferAccountWebService(WebServiceListener<TransferAccountResponseEntity> listener,
            int platformType) {
        super(listener);
        // The range check relies on the three constants being 0, 1 and 2 in a row; adding a
        // platform means raising PLATFORM_TYPE_AG or changing this test and the message.
        if (platformType < PLATFORM_TYPE_GAME_HALL || platformType > PLATFORM_TYPE_AG) {
            throw new RuntimeException("Not support param (0~2)");
        }
        this.platformType = platformType;
    }

    /**
     * The check runs only after super has been called with the empty listener, because a
     * constructor must call super first.
     */
    public TransferAccountWebService(int platformType) {
        super(new EmptyListener());
        if (platformType < PLATFORM_TYPE_GAME_HALL || platformType > PLATFORM_TYPE_AG) {
            throw new RuntimeException("Not support param (0~2)");
        }
        this.platformType = platformType;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "13");
        params.put("platformType", String.valueOf(platformType));
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {

        try {
            Gson gson = new Gson();
            TransferAccountResponseEntity result =
                    gson.fromJson(response.body, TransferAccountResponseEntity.class);

            mListener.onRequestSuccess(result);
        }
        catch (JsonSyntaxException e) {
            onError(new WebError("Error response", 888));
        }
    }

}
