// Stand-in for Bugsnag's com.bugsnag.android.Report (4.x API): one crash report, kept in memory.
package com.bugsnag.android;

public class Report {
    private final Error error;

    Report(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
