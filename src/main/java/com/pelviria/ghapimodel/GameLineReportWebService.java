/*
 * Extends LineReportWebService with a five-character unique ID, which is added to the parent's
 * parameters as c. The URL is the ticket line selection address followed by encodeParam().
 */
package com.pelviria.ghapimodel;

import com.pelviria.networklibs.WebServiceListener;

import java.util.Map;

public class GameLineReportWebService extends LineReportWebService {

    private String uniqueId;

    public GameLineReportWebService(WebServiceListener<Void> listener, String algorithm, String uniqueId) {
        super(listener, algorithm);
        // A null ID or any length other than 5 throws before the field is set; for example, "AB12"
        // is rejected.
        if (uniqueId == null || uniqueId.length() != 5) {
            throw new IllegalArgumentException("The Unique ID should be 5 chars.");
        }
        this.uniqueId = uniqueId;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.ticket_line_selection_url.concat(encodeParam());
    }

    @Override
    public Map<String, String> getParams() {
        // The parameter c is put into the map returned by the parent, so that map must be mutable.
        Map<String, String> params = super.getParams();
        params.put("c", uniqueId);
        return params;
    }
}
