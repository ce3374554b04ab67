/*
 * Drives LoginManager through LoginExample against one BackendServer per class, covering password,
 * demo and token login, logout, and each failure callback. Before each test the SDK is set up
 * again on the server's base URL and the session is cleared, so every login starts without a
 * cookie. Each login idles the looper for up to 20 seconds until a listener callback arrives, and
 * only then asserts.
 */
package com.pelviria.loginmanager;

import android.app.Application;

import com.pelviria.ghapimodel.HttpConfig;
import com.velrotro.gpms365.AppHost;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginManagerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        LoginExample.setUp(RuntimeEnvironment.getApplication(), server.baseUrl());
        // The session is cleared after setUp so that a session left over from an earlier test
        // cannot make a login look successful.
        HttpConfig.SessionId = null;
    }

    /** Doky line, line selection, doky.do domain map, login with the app's version; the session is the login's alone. */
    @Test
    public void passwordLoginSetsSessionAndMappedDomain() throws Exception {
        LoginExample login = new LoginExample();
        login.passwordLogin("acct01", "pass1234", "hall");
        login.await(20_000);

        assertNotNull(login.success);
        assertEquals("XA1.27.357", server.lastParams.get("mlogin2.do").get("ver"));
        assertEquals("JSESSIONID=" + login.success.getSessionId(), HttpConfig.SessionId);
        // The domain passed as "hall" comes back mapped to the short name "HALL".
        assertEquals("HALL", LoginManager.getInstance().getDomainShortName());
        assertEquals(server.baseUrl(), HttpConfig.ApiHost);
        assertEquals(server.baseUrl() + "slot", HttpConfig.UnityDownloadUrl.slotBundlePath);
        assertTrue(LoginManager.getInstance().isLogin());
    }

    /** Demo login sends the domain it is given, token login needs no domain. */
    @Test
    public void demoAndTokenLoginSucceed() throws Exception {
        // The stored short name is set to another value first, so the successful demo login shows
        // that it did not depend on the stored name.
        LoginManager.getInstance().setDomainShortName("ELSEWHERE");
        LoginExample demo = new LoginExample();
        demo.demoLogin("hall");
        demo.await(20_000);
        assertNull(demo.failText);
        assertTrue(demo.success.isLoginSuccess());

        LoginExample token = new LoginExample();
        token.tokenLogin("token-acct02");
        token.await(20_000);
        // The token account still logs in successfully, but the server flags it as needing a
        // password change.
        assertTrue(token.success.isNeedChangePassword());
        assertEquals("JSESSIONID=" + token.success.getSessionId(), HttpConfig.SessionId);
    }

    /** Logout clears the session here and ends it on the server. */
    @Test
    public void logoutEndsTheServerSession() throws Exception {
        LoginExample login = new LoginExample();
        login.passwordLogin("acct01", "pass1234", "hall");
        login.await(20_000);
        String session = HttpConfig.SessionId;
        // checkSession sends the saved cookie itself, so it still works after logout clears
        // HttpConfig.SessionId.
        assertEquals("0000", LoginExample.checkSession("acct01", session));

        login.logout();
        assertFalse(LoginManager.getInstance().isLogin());
        // This is polled rather than checked once, because the server may end the session after
        // logout returns. "9999" is the status expected once the session is gone.
        AppHost.idleUntil(() -> "9999".equals(LoginExample.checkSession("acct01", session)), 5_000);
    }

    @Test
    public void serverRefusalsReachTheirCallbacks() throws Exception {
        LoginExample wrong = new LoginExample();
        wrong.passwordLogin("acct01", "not-it", "hall");
        wrong.await(20_000);
        assertEquals("Wrong account or password", wrong.failText);
        assertNull(wrong.success);
        assertFalse(LoginManager.getInstance().isLogin());

        // A version below what the server accepts sends the login to onNeedUpgrade with the
        // download path, not to onLoginFail.
        LoginManager.getInstance().setLoginVersion("0.9");
        LoginExample old = new LoginExample();
        old.tokenLogin("token-acct01");
        old.await(20_000);
        assertEquals(server.baseUrl() + "download/app.apk", old.upgradePath);
        assertNull(old.failText);
    }

    @Test
    public void failuresReachOnNetworkErrorWithAnError() throws Exception {
        // The server's next doky.do?action=4 reply is a body that cannot be decrypted. That
        // failure reaches onNetworkError, not onLoginFail, and leaves the user logged out.
        server.answerNext("doky.do?action=4", "not-hex-3des");
        LoginExample garbled = new LoginExample();
        garbled.passwordLogin("acct01", "pass1234", "hall");
        garbled.await(20_000);
        assertEquals("can't decrypt", garbled.networkError.getMessage());
        assertFalse(LoginManager.getInstance().isLogin());

        // Starting a server and stopping it at once gives a base URL with nothing listening, so
        // the token login cannot connect. The @Before setUp points the SDK back at the live server
        // for the next test.
        BackendServer gone = BackendServer.start();
        gone.stop();
        LoginExample.setUp(RuntimeEnvironment.getApplication(), gone.baseUrl());
        LoginExample down = new LoginExample();
        down.tokenLogin("token-acct01");
        down.await(20_000);
        assertNotNull(down.networkError);
        assertNull(down.success);
    }
}
