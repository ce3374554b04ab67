/*
 * Fire-and-forget report of the chosen line. The constructor's value is sent as "a" in the query
 * that encodeParam builds. Because the base class posts form params and has no body, the same
 * value also goes in the POST body. The listener gets null for any answer, or the WebError on
 * failure.
 */
package com.pelviria.ghapimodel;

import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the chosen line to the server: the splash image URL with the params in its query
 * ("a" = the line's host name). The answer is not read.
 */
public class LineReportWebService extends DefaultWWWService<Void> {

    private String algorithm;

    public LineReportWebService(WebServiceListener<Void> listener, String algorithm) {
        super(listener);
        this.algorithm = algorithm;
    }

    @Override
    public String getUrl() {
        return HttpConfig.ApiUrl.line_selection_url.concat(encodeParam());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("a", algorithm);
        return params;
    }

    /**
     * "?k=v&..." from getParams(), URL-encoded.
     */
    protected String encodeParam() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : getParams().entrySet()) {
                // The first pair opens with '?' and later ones with '&'. A null value becomes the
                // text "null", and a value "x y" encodes as "a=x+y".
                query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    @Override
    public void onResponse(WebService.Response response) {
        mListener.onRequestSuccess(null);
    }
}
