/*
 * Reuses CheckGameHallVersionService's parameters and cookie header, but sends them by POST to the
 * app version URL and parses the body as CheckAppVersionResponse. The URL comes from the service
 * package's HttpConfig, not the one the parent uses. Malformed JSON is reported to the listener
 * with the response status code and sent to Bugsnag with the raw body attached.
 */
package com.velrotro.gpms365.core.version;

import com.android.volley.Request;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.velrotro.gpms365.service.HttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

public class CheckAppVersionService extends CheckGameHallVersionService {
    /**
     * The listener is a raw type because this service delivers a CheckAppVersionResponse rather
     * than the parent's GameHallVersionResponse.
     */
    public CheckAppVersionService(String domain, String version, WebServiceListener listener) {
        super(domain, version, listener);
    }

    @Override
    public String getUrl() {
        return HttpConfig.getCheckAppVersionUrl();
    }

    @Override
    public void onResponse(final WebService.Response response) {
        // Only JsonSyntaxException is caught here; any other exception leaves this method.
        try {
            CheckAppVersionResponse instance = new Gson().fromJson(response.body, CheckAppVersionResponse.class);
            mListener.onRequestSuccess(instance);
        } catch (JsonSyntaxException e) {
            mListener.onRequestFailed(new WebError(e.getMessage(), response.statusCode));
            // The listener is told first. The Bugsnag callback then adds the raw body under a
            // CheckAppVersionService tab so the bad payload can be inspected in the report.
            Bugsnag.notify(e, new Callback() {
                @Override
                public void beforeNotify(Report report) {
                    if (report.getError() != null) {
                        report.getError().addToTab("CheckAppVersionService",
                                "onResponse", response.body);
                    }
                }
            });
        }
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }
}
