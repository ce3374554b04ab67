/*
 * Log sink for WebEngine: i takes request lines, e takes failures.
 */
package com.pelviria.networklibs;

public interface LoggerListener {

    void i(String msg);

    void e(String msg);

    boolean hasLogServer();
}
