package com.velrotro.gpms365;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: bounded waits on the paused main looper, the page's bridge calls,
 * and the texts a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper until probe gives a non-null, non-false value, at most timeoutMs. */
    public static <T> T idleUntil(Callable<T> probe, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** A call of the page: made on another thread, as the WebView's bridge thread makes it. */
    public static void page(Runnable call) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        bridge.start();
        bridge.join(10_000);
        if (failure[0] != null) {
            throw new AssertionError("bridge call failed", failure[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under view, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
