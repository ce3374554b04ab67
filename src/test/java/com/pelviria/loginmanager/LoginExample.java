package com.pelviria.loginmanager;

import android.content.Context;

import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.ghapimodel.SessionCheckResponseEntity;
import com.pelviria.ghapimodel.SessionCheckWebService;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.velrotro.gpms365.AppHost;

import java.util.Map;

import tw.com.obdalio.showgirl.LoginHelper;

/**
 * Example of the SDK's login as a host app does it: point the SDK at the server, set
 * up the engine and LoginManager once, log in by password, demo or token, check and end the
 * session. The outcome comes to the LoginResponseListener on the main thread; a host would open
 * its lobby from onLoginSuccess.
 */
public class LoginExample implements LoginResponseListener {

    public LoginResponseEntity success;
    public String failText;
    public String upgradePath;
    public WebError networkError;
    private boolean answered;

    /** Once at start; serverUrl is the API and download host (the backend's base URL). */
    public static void setUp(Context context, String serverUrl) {
        HttpConfig.initHttpConfig(new HttpConfig.ConfigSetting(serverUrl, serverUrl, null));
        WebEngine.getInstance().init(context);
        LoginManager.getInstance().initial(context);
        LoginManager.getInstance().setLanguage("EN");
    }

    public void passwordLogin(String loginId, String password, String domain) {
        LoginManager.getInstance().login(loginId, password, domain, false, this);
    }

    public void demoLogin(String domain) {
        LoginManager.getInstance().login(false, domain, this);
    }

    public void tokenLogin(String token) {
        LoginManager.getInstance().login(token, false, this);
    }

    /**
     * After onLoginSuccess, the native lobby instead of the H5 one: LoginHelper fetches
     * the game list and hands the listener the intent that opens GameHallActivity (onComplete),
     * or the error (onGameListFailed).
     */
    public void openNativeLobby(LoginHelper.LoginHelperListener listener) {
        new LoginHelper().onLoginSuccessNative(success, listener);
    }

    /** Ends the session here at once and on the server. */
    public void logout() {
        LoginManager.getInstance().logout();
    }

    /** Asks the server whether a session (a Cookie value like HttpConfig.SessionId) lives: "0000". */
    public static String checkSession(String loginId, final String session) throws Exception {
        final String[] status = new String[1];
        WebEngine.getInstance().requestSync(new SessionCheckWebService(new WebServiceListener<SessionCheckResponseEntity>() {
            @Override
            public void onRequestSuccess(SessionCheckResponseEntity result) {
                status[0] = result.getStatus();
            }

            @Override
            public void onRequestFailed(WebError error) {
                status[0] = "error " + error.getMessage();
            }
        }, loginId) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                headers.put("Cookie", session);
                return headers;
            }
        });
        return status[0];
    }

    @Override
    public void onLoginSuccess(LoginResponseEntity response) {
        success = response;
        answered = true;
    }

    @Override
    public void onNeedUpgrade(String appDownloadPath) {
        upgradePath = appDownloadPath;
        answered = true;
    }

    @Override
    public void onLoginFail(String errorMessage) {
        failText = errorMessage;
        answered = true;
    }

    @Override
    public void onNetworkError(WebError error) {
        networkError = error;
        answered = true;
    }

    /** Robolectric host: runs the paused main looper until the listener was called, at most ms. */
    public LoginExample await(long ms) throws Exception {
        AppHost.idleUntil(() -> answered, ms);
        return this;
    }
}
