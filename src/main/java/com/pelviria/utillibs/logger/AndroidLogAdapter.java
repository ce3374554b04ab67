package com.pelviria.utillibs.logger;

/**
 * Passes another library's log lines (e.g. the web engine's) to Logger.
 */
public class AndroidLogAdapter {

    private static final AndroidLogAdapter mInstance = new AndroidLogAdapter();

    public static AndroidLogAdapter getInstance() {
        return mInstance;
    }

    public void onInfo(String msg) {
        Logger.i(msg);
    }

    public void onError(String msg) {
        Logger.e(msg);
    }
}
