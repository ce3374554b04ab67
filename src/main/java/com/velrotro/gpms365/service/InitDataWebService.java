/*
 * Fetches the navigation JSON by GET, sets the API host from it, and can probe a list of line URLs
 * before handing the JsonObject to the listener. onResponse parses the body, calls setApiHost,
 * then chooseBestLine. setApiHost runs before any probing, so the API host is taken from the
 * domain value as received. The first line that answers is written only into the JsonObject the
 * listener receives. chooseBestLine reports success exactly once whether probing is skipped, finds
 * a line, fails or times out.
 */
package com.velrotro.gpms365.service;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velrotro.gpms365.AIOApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InitDataWebService extends DefaultWWWService<JsonObject> {

    public InitDataWebService(WebServiceListener<JsonObject> listener) {
        super(listener);
    }

    @Override
    public String getUrl() {
        return HttpConfig.getNavigationUrl();
    }

    @Override
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    @Override
    public void onResponse(WebService.Response response) {
        JsonObject jsonObject;
        try {
            // Gson returns null for an empty body, and a syntax error is mapped to null as well,
            // so both cases end in the "no data" failure below with the response's status code.
            jsonObject = new Gson().fromJson(response.body, JsonObject.class);
        } catch (JsonSyntaxException e) {
            jsonObject = null;
        }
        if (jsonObject != null) {
            if ("release".equals("test") || "release".equals("demo")) {
                jsonObject.getAsJsonObject("domain").addProperty("release", getUrl().replace("/geturl", ""));
            }
            // "release" is the build key used to look up the domain, api and lines entries.
            setApiHost(jsonObject, "release");
            chooseBestLine(jsonObject, "release", mListener);
        } else {
            mListener.onRequestFailed(new WebError("no data", response.statusCode));
        }
    }

    public static void setApiHost(JsonObject jsonObject, String build) {
        // Throws if the JSON has no domain object or no string for the build key.
        String apiHost = jsonObject.getAsJsonObject("domain").get(build).getAsString();
        // A non-empty api entry for the build overrides the domain entry. For example, with
        // domain.release set to X and api.release set to "", the host stays X; with api.release
        // set to Y, the host becomes Y.
        if (jsonObject.has("api") && jsonObject.get("api").getAsJsonObject() != null && jsonObject.getAsJsonObject("api").has(build)) {
            if (!jsonObject.getAsJsonObject("api").get(build).getAsString().isEmpty())
                apiHost = jsonObject.getAsJsonObject("api").get(build).getAsString();
        }
        HttpConfig.setApiDomain(apiHost);
    }

    /**
     * Wraps one reachability probe in an Observable. It emits the URL once and completes when
     * Volley delivers any string response, and errors on a Volley error. Each probe gets its own
     * RequestQueue, which is stopped in both callbacks.
     */
    private static Observable<String> getObservable(final String url) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                Log.d("HWLog", "Check domain available =>" + url);
                RequestQueue requestQueue = Volley.newRequestQueue(AIOApplication.getInstance());
                // A cached reply could otherwise count as an answer from a line that cannot
                // actually be reached.
                requestQueue.getCache().clear(); // Clear the cache before checking the line
                StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        e.onNext(url);
                        e.onComplete();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        e.onError(error);
                    }
                });
                requestQueue.add(stringRequest);
            }
        });
    }

    @VisibleForTesting
    public static void chooseBestLine(final JsonObject jsonObject, final String build, final WebServiceListener listener) throws IllegalArgumentException {
        // Probing runs only when selectLine is true. A missing flag, a false flag, or an empty
        // lines array falls through to the immediate success at the end.
        if (jsonObject.has("selectLine") && jsonObject.get("selectLine").getAsBoolean()) {
            if (jsonObject.has("lines")
                    && !jsonObject.getAsJsonObject("lines").isJsonNull()
                    && !jsonObject.getAsJsonObject("lines").get(build).isJsonNull()) {
                JsonArray lines = jsonObject.getAsJsonObject("lines").getAsJsonArray(build);
                if (lines.size() > 0) {
                    List<Observable<String>> observables = new ArrayList<>();

                    for (JsonElement element : lines) {
                        observables.add(getObservable(element.getAsString()));
                    }

                    // mergeDelayError starts every probe at once and holds back errors until all
                    // probes end, so one failing line does not cancel the others. take(1) keeps
                    // the first URL to answer and disposes the rest. For example, if the second of
                    // three lines answers first, onNext receives its URL and onComplete follows.
                    // If no line answers within 15 seconds, or all fail, onError runs instead.
                    Observable.mergeDelayError(observables)
                            .subscribeOn(Schedulers.io())
                            .timeout(15, TimeUnit.SECONDS)
                            .take(1)
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(String s) {
                                    Log.d("HWLog", "The fast domain is:" + s);
                                    if (jsonObject.has("domain")) {
                                        // Only the domain entry for the build key in this
                                        // JsonObject is replaced; HttpConfig has already been set
                                        // and is not touched.
                                        jsonObject.getAsJsonObject("domain").addProperty(build, s);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    // Probe failure or timeout is still reported as success with
                                    // the unchanged JsonObject, so the listener cannot tell that
                                    // probing failed.
                                    listener.onRequestSuccess(jsonObject);
                                }

                                @Override
                                public void onComplete() {
                                    listener.onRequestSuccess(jsonObject);
                                }
                            });
                    // Returning here keeps the synchronous success below from firing, because the
                    // observer reports the result later.
                    return;
                }
            }
        }
        listener.onRequestSuccess(jsonObject);
    }

    @Override
    public int getMethod() {
        // The navigation request is sent by GET, and getParams returns an empty map.
        return Request.Method.GET;
    }
}
