// Stand-in for Bugsnag's com.bugsnag.android.Callback (4.x API): called with the report before it
// would be sent.
package com.bugsnag.android;

public interface Callback {
    void beforeNotify(Report report);
}
