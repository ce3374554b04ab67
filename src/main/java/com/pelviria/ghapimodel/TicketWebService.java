/*
 * Marked deprecated. It requests a ticket from the game hall servlet with fixed action "1" and
 * mNum "0", and parses the body into a TicketResponseEntity. It calls its own stored listener
 * directly instead of the inherited one. Parse failures carry the exception message and the HTTP
 * status code, not the fixed 888 used elsewhere.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TicketWebService extends DefaultWWWService<TicketResponseEntity> {

    /**
     * Keeps a second reference to the same listener passed to super; every callback in this class
     * goes through this field.
     */
    private WebServiceListener<TicketResponseEntity> listener;
    private int machineType;
    private final int gameType;

    public TicketWebService(WebServiceListener<TicketResponseEntity> listener, int machineType,
            int gameType) {
        super(listener);
        this.listener = listener;
        this.machineType = machineType;
        this.gameType = gameType;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.game_hall_servlet_url;
    }

    @Override
    public void onResponse(WebService.Response response) {

        try {
            Gson gson = new Gson();
            TicketResponseEntity ticket = gson.fromJson(response.body, TicketResponseEntity.class);
            listener.onRequestSuccess(ticket);
        }
        catch (Exception e) {
            // The failure reports response.statusCode, so a body that fails to parse can show up
            // with a success status such as 200.
            listener.onRequestFailed(new WebError(e.getMessage(), response.statusCode));
        }
    }

    @Override
    public void onError(WebError error) {
        listener.onRequestFailed(error);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("gameType", String.valueOf(gameType));
        params.put("machineType", String.valueOf(machineType));
        params.put("action", "1");
        params.put("mNum", "0");
        return params;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

}
