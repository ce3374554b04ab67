// Stand-in for the Bugsnag crash-report client (com.bugsnag.android.Bugsnag, 4.x API): an outside
// service that can't be had here. It keeps what it is given in memory and sends nothing.
package com.bugsnag.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Bugsnag {

    /** The key given to init. */
    public static String apiKey;
    /** App-wide tabs: "tab.key" to value. */
    public static final Map<String, Object> TABS = new LinkedHashMap<>();
    /** Every report notify was given, newest last. */
    public static final List<Report> REPORTS = new ArrayList<>();

    private Bugsnag() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void addToTab(String tab, String key, Object value) {
        TABS.put(tab + "." + key, value);
    }

    public static void notify(Throwable exception) {
        notify(exception, null);
    }

    public static void notify(Throwable exception, Callback callback) {
        Report report = new Report(new Error(exception));
        if (callback != null) {
            callback.beforeNotify(report);
        }
        REPORTS.add(report);
    }
}
