/*
 * Requests a game ticket from the mobile general servlet for one game type and machine type, then
 * parses the JSON body into a GameTicket. The framework gets the URL and form fields through
 * getUrl and getParams, and the response comes back through onResponse or onError. Both paths end
 * at the listener given to the constructor. Requests are tried once and never cached.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

public class MobileTicketWebService extends DefaultWWWService<GameTicket> {
    private final int gameType;
    private final int machineType;

    public MobileTicketWebService(WebServiceListener<GameTicket> listener, int gameType,
            int machineType) {
        super(listener);
        this.gameType = gameType;
        this.machineType = machineType;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.mobile_general_servlet;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The action code comes from the enum, so changing MOBILE_GET_GAME_TICKET changes the
        // request for every caller.
        params.put("action",
                String.valueOf(MobileGeneralServletType.MOBILE_GET_GAME_TICKET.actionCode));
        params.put("machineType", String.valueOf(machineType));
        params.put("gameType", String.valueOf(gameType));
        return params;
    }

    @Override
    public void onResponse(WebService.Response response) {
        try {
            Gson gson = new Gson();
            // Gson returns null for a null body, and that null is still passed to
            // onRequestSuccess.
            GameTicket gameTicket = gson.fromJson(response.body, GameTicket.class);

            mListener.onRequestSuccess(gameTicket);
        }
        catch (Exception e) {
            // Any parse or listener exception is turned into a fixed code 888 and routed through
            // onError, so the listener sees it as a failure.
            onError(new WebError("Error response", 888));
        }
    }

    @Override
    public void onError(WebError error) {
        mListener.onRequestFailed(error);
    }

    @Override
    public int getRetryTimes() {
        return 1;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}
