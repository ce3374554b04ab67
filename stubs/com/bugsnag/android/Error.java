// Stand-in for Bugsnag's com.bugsnag.android.Error (4.x API), what Report.getError() returns: the
// exception and the extra data tabs added to it.
package com.bugsnag.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class Error {
    private final Throwable exception;
    private final Map<String, Object> tabs = new LinkedHashMap<>();

    Error(Throwable exception) {
        this.exception = exception;
    }

    public void addToTab(String tab, String key, Object value) {
        tabs.put(tab + "." + key, value);
    }

    public Map<String, Object> getTabs() {
        return tabs;
    }
}
