package com.velrotro.gpms365;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.pelviria.ghapimodel.HttpConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tw.com.obdalio.showgirl.activity.WebViewActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, hosted by Robolectric: the backend stand-in on a free loopback
 * port, MainActivity launched with the token in its intent, the main looper run until the H5 lobby
 * is up, and a PNG of each screen under target/. Run it with
 * mvn -q test -Dtest=StartApp -Dtoken=token-acct01   (no -Dtoken: the fragment's "No token input").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopBackend(server);
    }

    @Test
    public void start() throws Exception {
        run(System.getProperty("token", ""));
    }

    private void run(String token) throws Exception {
        System.out.println("backend stand-in at " + server.baseUrl() + ", token \"" + token + "\"");
        final MainActivity main = AppHost.launch(token.isEmpty() ? null : token);
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container), 15_000);
        shot(main, "start-1-main.png");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        Intent lobby = AppHost.idleUntil(() -> shadowOf(main).getNextStartedActivity(), 15_000);
        System.out.println("MainActivity -> " + lobby.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, lobby).setup().get();
        System.out.println("lobby URL: " + shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("cookies on " + HttpConfig.ApiHost + ": " + CookieManager.getInstance().getCookie(HttpConfig.ApiHost));
        shot(web, "start-2-lobby.png");
    }

    private static void shot(Activity activity, String name) throws Exception {
        AppHost.shot(activity.getWindow().getDecorView(), name);
        System.out.println("screen " + activity.getClass().getSimpleName() + " -> target/" + name);
    }
}
