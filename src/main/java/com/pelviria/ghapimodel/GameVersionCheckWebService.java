/*
 * Fetches the game version list file from the download host and parses it into a
 * GameHallVersionModel for the listener. It sends no parameters, keeps the parent's content type,
 * and returns false from shouldCache.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class GameVersionCheckWebService extends DefaultWWWService<GameHallVersionModel>{

    public GameVersionCheckWebService(WebServiceListener<GameHallVersionModel> listener) {
        super(listener);
    }

    @Override
    public String getUrl() {
        // HttpConfig.resetApiUrl builds game_version_check_url from DownloadHost, so the URL stays
        // null until a host change has run.
        return HttpConfig.ApiUrl.game_version_check_url;
    }

    @Override
    public String getContentType() {
        return super.getContentType();
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public void onResponse(WebService.Response response) {
        // A parse error, or an exception from the listener's success callback, ends in onError
        // with code 888.
        try {
            Gson gson = new Gson();
            GameHallVersionModel versionModel = gson.fromJson(response.body, GameHallVersionModel.class);

            mListener.onRequestSuccess(versionModel);
        } catch (Exception ex) {
            onError(new WebError("Error response", 888));
        }

    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}
