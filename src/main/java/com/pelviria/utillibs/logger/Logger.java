package com.pelviria.utillibs.logger;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's log: writes to the Android log under LOGGER_TAG and keeps the latest lines for the
 * engineering mode (LoggerController).
 */
public class Logger {

    private static final int KEPT_LINES = 200;

    public static String LOGGER_TAG = "Logger";

    private static final ArrayDeque<String> sLines = new ArrayDeque<>();

    public static void i(String msg) {
        Log.i(LOGGER_TAG, String.valueOf(msg));
        keep("I " + msg);
    }

    public static void e(String msg) {
        Log.e(LOGGER_TAG, String.valueOf(msg));
        keep("E " + msg);
    }

    private static void keep(String line) {
        synchronized (sLines) {
            if (sLines.size() == KEPT_LINES) {
                sLines.removeFirst();
            }
            sLines.addLast(line);
        }
    }

    static List<String> recentLines() {
        synchronized (sLines) {
            return new ArrayList<>(sLines);
        }
    }
}
