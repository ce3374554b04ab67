package com.velrotro.gpms365;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend stand-in behind the app's one setting, bounded waits on
 * the paused main looper, the page's bridge calls, the texts a screen shows and its PNG.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the backend stand-in and points the app at it (the setting "gamehall.server"). */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start();
        System.setProperty("gamehall.server", server.baseUrl());
        return server;
    }

    public static void stopBackend(BackendServer server) {
        server.stop();
        System.clearProperty("gamehall.server");
    }

    /** Starts the app as its launcher icon does, with the token (or none) in the intent. */
    public static MainActivity launch(String token) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (token != null) {
            intent.putExtra(StartGameFragment.INTNET_TOKEN, token);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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

    /** Runs the main looper until the condition holds, at most 20 s. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        try {
            idleUntil(condition::getAsBoolean, 20_000);
        } catch (Exception e) {
            throw new AssertionError(e);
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

    /** A request of the page for url, as the WebView hands it to its client. */
    public static android.webkit.WebResourceRequest request(String url, boolean mainFrame) {
        return (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(AppHost.class.getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, method, args) ->
                        "getUrl".equals(method.getName()) ? android.net.Uri.parse(url)
                        : "isForMainFrame".equals(method.getName()) ? (Object) mainFrame : null);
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

    /** Draws the view as it shows now and saves it as target/name (a PNG). */
    public static Bitmap shot(View view, String name) throws Exception {
        idleUntil(() -> view.getWidth() > 0, 10_000);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
