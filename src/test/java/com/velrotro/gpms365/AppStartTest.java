package com.velrotro.gpms365;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bugsnag.android.Bugsnag;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;
import com.velrotro.gpms365.core.version.CheckAppVersionResponse;
import com.velrotro.gpms365.core.version.CheckAppVersionService;
import com.velrotro.gpms365.core.version.CheckGameHallVersionService;
import com.velrotro.gpms365.core.version.GameHallVersionResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import backend.BackendServer;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.activity.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, token login into the H5 lobby, the version checks. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopBackend(server);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static WebServiceListener keep(final Object[] got) {
        return new WebServiceListener() {
            @Override
            public void onRequestSuccess(Object result) {
                got[0] = result;
            }

            @Override
            public void onRequestFailed(WebError error) {
                got[0] = error;
            }
        };
    }

    private static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void launcherWithTokenSetsUpTheSdkAndOpensTheLobbyOnTheNavigatedHost() throws Exception {
        assertEquals(server.baseUrl(), HttpConfig.DownloadHost);
        assertEquals(LanguageManager.SupportLanguage.ENGLISH, LanguageManager.getInstance().getCurrentLanguage());
        assertEquals(6, SettingManager.getInstance().getLanguageArray().length);
        HttpConfig.changeApiHost("http://elsewhere.example/");

        final MainActivity main = AppHost.launch("tok123");
        Intent lobby = AppHost.idleUntil(() -> shadowOf(main).getNextStartedActivity(), 10_000);

        assertEquals(WebViewActivity.class.getName(), lobby.getComponent().getClassName());
        Uri url = Uri.parse(lobby.getStringExtra(WebViewActivity.INTENT_URL));
        assertEquals(server.baseUrl() + "login/mobile168.jsp", url.buildUpon().clearQuery().build().toString());
        assertEquals("EN", url.getQueryParameter("lang"));
        String cookies = CookieManager.getInstance().getCookie(server.baseUrl());
        assertTrue(cookies, cookies.contains("x=tok123") && cookies.contains("ver=1.27.357"));

        HttpConfig.SessionId = null;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, lobby).setup().get();
        assertEquals(url.toString(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Keeps what the app asks of remote inspection of its WebViews' pages. */
    @Implements(WebView.class)
    public static class InspectedWebView extends ShadowWebView {
        static Boolean inspection;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            inspection = enabled;
        }
    }

    @Test
    @Config(shadows = InspectedWebView.class)
    public void aReleaseBuildKeepsItsPagesClosedToInspection() {
        int flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
        assertEquals(0, flags & ApplicationInfo.FLAG_DEBUGGABLE);
        assertTrue(InspectedWebView.inspection != Boolean.TRUE);
    }

    @Test
    public void launcherGoesOnWithTheFirstLineThatAnswers() throws Exception {
        String dead = closedPortUrl();
        byte[] nav = ("{\"selectLine\":true,\"domain\":{\"release\":\"" + dead + "\"},\"lines\":{\"release\":[\""
                + dead + "\",\"" + server.baseUrl() + "\"]}}").getBytes("UTF-8");
        HttpServer navigation = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        navigation.createContext("/geturl", ex -> {
            ex.sendResponseHeaders(200, nav.length);
            ex.getResponseBody().write(nav);
            ex.close();
        });
        navigation.start();
        try {
            System.setProperty("gamehall.server", "http://127.0.0.1:" + navigation.getAddress().getPort() + "/");
            final MainActivity main = AppHost.launch("token-acct01");
            Intent lobby = AppHost.idleUntil(() -> shadowOf(main).getNextStartedActivity(), 5_000);
            assertEquals(server.baseUrl(), HttpConfig.ApiHost);
            assertTrue(lobby.getStringExtra(WebViewActivity.INTENT_URL).startsWith(server.baseUrl() + "login/"));
        } finally {
            navigation.stop(0);
            System.setProperty("gamehall.server", server.baseUrl());
        }
    }

    @Test
    public void launcherGoesOnWhenTheNavigationAnswerIsNoJson() throws Exception {
        server.answerNext("geturl", "<html>busy</html>");
        final MainActivity main = AppHost.launch("token-acct01");
        Intent lobby = AppHost.idleUntil(() -> shadowOf(main).getNextStartedActivity(), 10_000);
        assertTrue(lobby.getStringExtra(WebViewActivity.INTENT_URL).startsWith(server.baseUrl() + "login/"));
    }

    @Test
    public void withoutTheSettingTheHostsAreReachedOverHttps() {
        System.clearProperty("gamehall.server");
        try {
            HttpConfig.ConfigSetting hosts = AIOApplication.getInstance().getConfigSetting();
            assertTrue(hosts.webServer.startsWith("https://") && hosts.downloadServer.startsWith("https://"));
            assertTrue(com.velrotro.gpms365.service.HttpConfig.getNavigationUrl().startsWith("https://"));
        } finally {
            System.setProperty("gamehall.server", server.baseUrl());
        }
    }

    @Test
    public void launcherWithoutTokenSaysNoTokenInput() throws Exception {
        AppHost.launch(null);
        assertEquals("No token input", AppHost.idleUntil(ShadowToast::getTextOfLatestToast, 10_000));
    }

    @Test
    public void versionChecksGiveTheParsedAnswerOrAFailure() throws Exception {
        final Object[] app = new Object[1];
        final Object[] hall = new Object[1];
        WebEngine.getInstance().request(new CheckAppVersionService("AIO", "1.0.0", keep(app)));
        WebEngine.getInstance().request(new CheckGameHallVersionService("AIO", "1.0.0", keep(hall)));
        AppHost.idleUntil(() -> app[0] != null && hall[0] != null, 10_000);
        assertEquals(server.baseUrl() + "download/app.apk", ((CheckAppVersionResponse) app[0]).getAppDownloadPath());
        assertEquals("1.0", ((GameHallVersionResponse) hall[0]).getVersion());

        WebService.Response garbled = new WebService.Response();
        garbled.body = "<html>busy</html>";
        garbled.statusCode = 200;
        app[0] = null;
        new CheckAppVersionService("AIO", "1.0.0", keep(app)).onResponse(garbled);
        assertTrue(app[0] instanceof WebError);
        assertEquals(garbled.body, Bugsnag.REPORTS.get(Bugsnag.REPORTS.size() - 1).getError().getTabs()
                .get("CheckAppVersionService.onResponse"));

        app[0] = null;
        HttpConfig.changeApiHost(closedPortUrl());
        WebEngine.getInstance().request(new CheckAppVersionService("AIO", "1.0.0", keep(app)));
        assertTrue(AppHost.idleUntil(() -> app[0], 10_000) instanceof WebError);
    }
}
