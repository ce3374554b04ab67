/*
 * Asks the general mobile servlet for the game list and parses the JSON body into a GameListEntity
 * for the listener. getUrl reads the URL from HttpConfig each time it runs, so the request goes to
 * whichever host was set there last.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class GameListWebService extends DefaultWWWService<GameListEntity>{

    public GameListWebService(WebServiceListener<GameListEntity> listener) {
        super(listener);
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // The action code picks the game list operation on the shared servlet endpoint.
        map.put("action", String.valueOf(MobileGeneralServletType.MOBILE_FETCH_GAME_LIST.actionCode));
        return map;
    }

    @Override
    public void onResponse(WebService.Response response)  {
        // Any exception thrown here, including one from the listener's onRequestSuccess, is passed
        // to onError as a WebError with code 888.
        try {
            Gson gson = new Gson();
            GameListEntity gameListEntity = gson.fromJson(response.body, GameListEntity.class);
            mListener.onRequestSuccess(gameListEntity);
        } catch (Exception ex) {
            onError(new WebError("Error response", 888));
        }

    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }
}
