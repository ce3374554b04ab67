/*
 * Runs the app's login flow and keeps its local login settings. One shared instance, once
 * initial() supplies a Context, stores the login id, password and remember flag in private shared
 * preferences and builds the version string sent with logins. Each login overload starts a
 * FlowTask that, off the main thread, checks connectivity, fetches a line cookie, runs line
 * selection, then performs a token, password or demo login; the password path first maps the
 * domain and API host. The outcome is reported on the main thread to the most recently registered
 * listener, and session state lives in static HttpConfig fields that logout clears.
 */
package com.pelviria.loginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelviria.ghapimodel.DemoLoginWebService;
import com.pelviria.ghapimodel.DokyDoWebService;
import com.pelviria.ghapimodel.DokyLineEntity;
import com.pelviria.ghapimodel.DokyLineMapEntity;
import com.pelviria.ghapimodel.DokyLineWebService;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.LineSelectTask;
import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.ghapimodel.LoginWebService;
import com.pelviria.ghapimodel.LogoutWebService;
import com.pelviria.ghapimodel.TokenLoginWebService;
import com.pelviria.networklibs.LoggerListener;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.networklibs.util.InternetUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class LoginManager {

    public static final String EVENT_LOGOUT = "EVENT_LOGOUT";

    private static final String PREFS_NAME = "setting_login";
    private static final String PREF_KEY_ID = "login_id";
    private static final String PREFS_KEY_PWD = "login_pwd";
    private static final String PREFS_KEY_IS_REMEMBER = "login_is_remember";

    /**
     * Lazily created by getInstance; every caller shares this one instance and all its fields.
     */
    private static LoginManager loginManager;

    private LoginManager() {}

    private Context context;

    private SharedPreferences mLoginPref;

    private LoggerListener loggerListener;

    private String mDomainShortName;

    private LoginResponseListener loginResponseListener;

    private String lang = "ENG";

    private String version = "";

    /**
     * When false, getGameHallVersion makes every login request carry an empty version.
     */
    private boolean isCheckLoginVersion = true;

    /**
     * Passed to setRetry for password and token logins; the demo login request does not receive
     * it.
     */
    private boolean isDisconnectRetry;

    /**
     * Set only by onLoginFinish on success; removeSession does not clear it, so it outlasts
     * logout.
     */
    private LoginResponseEntity loginResponse;//登入成功的 response

    /**
     * Must run before any preference getter or setter, which otherwise use a null mLoginPref, and
     * before a login, whose connectivity check needs the context. A package version name of 1.4
     * yields XA1.4; if the lookup fails, version stays empty.
     */
    public void initial(Context context) {
        this.context = context;
        mLoginPref = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "XA" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(String lang) {
        this.lang = lang;
    }

    public void setDisconnectRetry(boolean disconnectRetry) {
        isDisconnectRetry = disconnectRetry;
    }

    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    /**
     * Adds the XA prefix only when missing: 1.4 becomes XA1.4 and XA1.4 stays as is; null leaves
     * the current version unchanged.
     */
    public void setLoginVersion(String version) {
        if (version != null) {
            this.version = version;
            if (!this.version.startsWith("XA")) {
                this.version = "XA" + this.version;
            }
        }
    }

    public void setLoggerListener(LoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    public String getLoginId() {
        return mLoginPref.getString(PREF_KEY_ID, "");
    }

    public void setLoginId(String loginId) {
        mLoginPref.edit().putString(PREF_KEY_ID, loginId).apply();
    }

    public String getPwd() {
        return mLoginPref.getString(PREFS_KEY_PWD, "");
    }

    public void setPassword(String pwd) {
        mLoginPref.edit().putString(PREFS_KEY_PWD, pwd).apply();
    }

    public void setIsRemember(boolean isRemember) {
        mLoginPref.edit().putBoolean(PREFS_KEY_IS_REMEMBER, isRemember).apply();
    }

    public boolean isRememberUserInfo() {
        return mLoginPref.getBoolean(PREFS_KEY_IS_REMEMBER, false);
    }

    /**
     * Throws if no short name was set, either here or by the password flow's domain mapping; the
     * stored value keeps its case and only this getter uppercases it.
     */
    public String getDomainShortName() {
        return mDomainShortName.toUpperCase();
    }

    public void setDomainShortName(String domainC) {
        this.mDomainShortName = domainC;
    }

    /**
     * 登出，會向主機要求reset session
     * 但不論結果都會執行local的removeSession
     *
     */
    public void logout() {
        requestLogout();
        // Runs as soon as request() returns; the logout listener then clears the same fields again
        // in whichever callback fires.
        removeSession();
    }

    private String getGameHallVersion() {
        return isCheckLoginVersion ? version : "";
    }

    public void setCheckLoginVersion(boolean checkLoginVersion) {
        isCheckLoginVersion = checkLoginVersion;
    }

    //登入
    public void login(String loginId, String loginPwd, String domain, boolean isMapByUid,
                      LoginResponseListener listener) {

        if (loginId == null || loginPwd == null || domain == null || listener == null) {
            throw new RuntimeException("Need non null param");
        }

        // Kept in a shared field that the task reads only when it finishes, so starting another
        // login before this one ends makes both tasks report to the newer listener.
        loginResponseListener = listener;

        FlowTask task = new FlowTask(loginId, loginPwd, domain, isMapByUid);

        task.execute();
    }

    //token登入
    public void login(String token, boolean isMapByUid, LoginResponseListener loginResponseListener) {
        if (token == null || loginResponseListener == null) {
            throw new RuntimeException("Need non null param");
        }

        this.loginResponseListener = loginResponseListener;

        FlowTask task = new FlowTask(token, isMapByUid);

        task.execute();
    }

    //Demo登入
    public void login(boolean isMapByUid, String domain, LoginResponseListener loginResponseListener) {

        // Domain is not checked and may be null; it is handed to the demo login request unchanged.
        if (loginResponseListener == null) {
            throw new RuntimeException("Need non null param");
        }

        this.loginResponseListener = loginResponseListener;

        FlowTask task = new FlowTask(isMapByUid, domain);

        task.execute();
    }

    private void requestLogout() {
        WebServiceListener<Void> listener = new WebServiceListener<Void>() {
            @Override
            public void onRequestSuccess(Void response) {
                removeSession();
            }

            @Override
            public void onRequestFailed(WebError error) {
                removeSession();
            }
        };

        LogoutWebService service = new LogoutWebService(listener);
        WebEngine.getInstance().request(service);
    }

    /**
     * Only tests HttpConfig.SessionId, which the running flow fills from the line cookie before
     * login completes, so this can be true while a login is still in progress.
     */
    public boolean isLogin() {
        return HttpConfig.SessionId != null;
    }

    /**
     * Leaves loginResponse, the domain short name and the API host chosen by the flow untouched.
     */
    private void removeSession() {
        HttpConfig.SessionId = null;
        HttpConfig.uid = null;
    }

    private void logError(String msg) {
        if (loggerListener != null) {
            loggerListener.e(msg);
        }
    }

    private void logMsg(String msg) {
        if (loggerListener != null) {
            loggerListener.i(msg);
        }
    }

    /**
     * Performs one login attempt: doInBackground runs each request in turn through requestSync on
     * a background thread, and onPostExecute reports the result on the main thread. Listener
     * callbacks write mRequestError, mLoginEntity, mCookie and isStop, which later steps and
     * onPostExecute read.
     */
    private class FlowTask extends AsyncTask<Void, Void, Void> {
        private boolean isStop;//其中一個失敗後就不做下一個
        private boolean isMapByAccount;

        private WebError mRequestError;
        private LoginResponseEntity mLoginEntity;
        private String mCookie;

        private String loginId;
        private String loginPwd;
        private String domain;
        private String token;

        FlowTask(String loginId, String loginPwd, String domain, boolean isMapByAccount) {
            this.loginId = loginId;
            this.loginPwd = loginPwd;
            this.domain = domain;
            this.isMapByAccount = isMapByAccount;
        }

        //token 登入
        FlowTask(String token, boolean isMapByAccount) {
            this.token = token;
            this.isMapByAccount = isMapByAccount;
        }

        //demo 登入
        FlowTask(boolean isMapByAccount, String domain) {
            this.domain = domain;
            this.isMapByAccount = isMapByAccount;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Without a network no request is made; timeouts and interruptions below are
                // mapped to the same 408 code.
                if (!InternetUtil.isNetworkAvailable(context)) {
                    mRequestError = new WebError("No Connection", 408);
                    return null;
                }

                // Failures here and in lineSelect are only printed, so the flow continues without
                // a line cookie or a line selection.
                requestDokyLine();

                lineSelect();

                if (isStop) {
                    return null;
                }

                // The branch follows the constructor used: a token wins; otherwise a non-empty id
                // and password mean password login; anything else, including the demo
                // constructor's null id, means demo login.
                if (token != null) { //Token 登入
                    requestTokenLogin(token);
                } else if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginPwd)) { //帳密登入
                    // Must come before requestLogin, because its listener sets the API host and
                    // the mDomainShortName that the login request sends; on failure it sets isStop
                    // and the check below skips the login.
                    requestDokyDo();

                    if (isStop) {
                        return null;
                    }

                    requestLogin(loginId, loginPwd);
                } else { //demo 登入
                    requestDemoLogin();
                }

            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
                // Treated like the no-connection case, so onNetworkError receives a 408 error
                // carrying the exception message.
                mRequestError = new WebError(e.getMessage(), 408);
            }
            return null;
        }

        private void lineSelect() {
            try {
                LineSelectTask task = new LineSelectTask();
                task.startLineSelect();
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The line lookup's cookie served the flow; only a successful login sets a session.
            HttpConfig.SessionId = null;

            // A login reply with no error goes to onLoginFinish even when the server refused the
            // login. Otherwise onNetworkError gets mRequestError, which is still null if no step
            // reported an error but no reply was recorded.
            if (mRequestError == null && mLoginEntity != null) {
                onLoginFinish(mLoginEntity, mCookie);
            } else {
                loginResponseListener.onNetworkError(mRequestError);
            }
        }

        private void onLoginFinish(LoginResponseEntity response, String cookie) {

            // Success is tested before the upgrade flag, so a reply that has both counts as a
            // success.
            if (response.isLoginSuccess()) {

                // Restores the session cleared just above, now built from the reply's session id
                // and the load balancer part of the login cookie.
                HttpConfig.SessionId = createSession(response.getSessionId(), cookie);

                setDownloadLink(response);

                logMsg("domain = " + HttpConfig.ApiHost);
                logMsg("slot download server = " + HttpConfig.UnityDownloadUrl.slotBundlePath);

                // Stored before the listener runs, so getLoginResponse already returns it inside
                // onLoginSuccess.
                loginResponse = response;
                loginResponseListener.onLoginSuccess(response);


            } else if (response.isNeedUpgrade()) {
                loginResponseListener.onNeedUpgrade(response.getAppDownloadPath());
            } else {
                loginResponseListener.onLoginFail(response.getErrorMessage());
            }
        }

        private void setDownloadLink(LoginResponseEntity response) {
            HttpConfig.ApiUrl.share_link_url = response.getAppShareLink();
            HttpConfig.ApiUrl.qr_code_url = response.getQrCodeLink();
            HttpConfig.UnityDownloadUrl.slotBundlePath = response.getSlotBundlePath();
        }

        /**
         * With id abc and cookie a=1;load_balancer=n2 the result is
         * JSESSIONID=abc;load_balancer=n2; a null cookie, or one lacking that part, gives
         * JSESSIONID=abc.
         */
        private String createSession(String jSessionId, String cookie) {
            String session;
            if (cookie == null || getLoadBalance(cookie) == null) {
                session = "JSESSIONID=" + jSessionId;
            } else {
                session = "JSESSIONID=" + jSessionId + ";" + getLoadBalance(cookie);
            }
            return session;
        }

        private String getLoadBalance(String cookie) {
            // Parts keep their spaces, so only a part that starts with load_balancer directly
            // after a semicolon, or at the start, matches; the first match is returned whole, name
            // included.
            String[] parts = cookie.split(";");
            String lb = null;
            for (String part : parts) {
                if (part.startsWith("load_balancer")) {
                    lb = part;
                    break;
                }
            }
            return lb;
        }

        private void requestDokyLine() {
            WebServiceListener<String> listener = new WebServiceListener<String>() {
                @Override
                public void onRequestSuccess(String cookie) {
                    // Overwrites HttpConfig.SessionId with the raw cookie; a null cookie or a
                    // failure leaves the previous value in place.
                    if (cookie != null) {
                        HttpConfig.SessionId = cookie;
                    }
                }

                @Override
                public void onRequestFailed(WebError error) {
                }
            };

            DokyLineWebService service = new DokyLineWebService(listener);
            try {
                WebEngine.getInstance().requestSync(service);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }

        private void requestDokyDo() throws InterruptedException, ExecutionException, TimeoutException {

            WebServiceListener<DokyLineMapEntity> listener = new WebServiceListener<DokyLineMapEntity>() {
                @Override
                public void onRequestSuccess(DokyLineMapEntity entity) {
                    // Resolves domain and host from the fetched map; when nothing matches,
                    // changeApiHost receives null.
                    DokyLineHandler handler = new DokyLineHandler(entity, loginId, domain, isMapByAccount);
                    String host = handler.getHost();
                    HttpConfig.changeApiHost(host);
                    if (host == null) {
                        logMsg("Not mapping to other Domain, use default");
                    }
                    setDomainShortName(handler.getDomainC());
                }

                @Override
                public void onRequestFailed(WebError error) {
                    // Recording the error and isStop makes doInBackground return before the login
                    // and report this error.
                    logError(error.getMessage());
                    mRequestError = error;
                    isStop = true;
                }
            };

            DokyDoWebService service = new DokyDoWebService(listener);
            WebEngine.getInstance().requestSync(service);
        }

        private void requestLogin(String loginId, String loginPwd)
                throws InterruptedException, ExecutionException, TimeoutException {
            LoginWebService service = new LoginWebService(
                    createLoginListener(),
                    loginId,
                    loginPwd,
                    mDomainShortName,
                    getGameHallVersion(),
                    lang
            );
            service.setRetry(isDisconnectRetry);

            WebEngine.getInstance().requestSync(service);
        }

        private void requestTokenLogin(String token) throws InterruptedException, ExecutionException, TimeoutException {
            TokenLoginWebService service = new TokenLoginWebService(
                    createLoginListener(),
                    getGameHallVersion(),
                    lang,
                    token
            );
            service.setRetry(isDisconnectRetry);

            WebEngine.getInstance().requestSync(service);
        }

        private void requestDemoLogin() throws InterruptedException, ExecutionException, TimeoutException {
            DemoLoginWebService service = new DemoLoginWebService(
                    createLoginListener(),
                    domain,
                    getGameHallVersion(),
                    lang
            );

            WebEngine.getInstance().requestSync(service);
        }

        /**
         * Shared by all three login requests: success records the reply and its cookie for
         * onPostExecute, and a recorded failure outweighs any reply there.
         */
        private WebServiceListener<WebService.Response<LoginResponseEntity>> createLoginListener() {
            return new WebServiceListener<WebService.Response<LoginResponseEntity>>() {
                @Override
                public void onRequestSuccess(WebService.Response<LoginResponseEntity> response) {
                    mLoginEntity = response.instance;
                    mCookie = response.cookie;
                }

                @Override
                public void onRequestFailed(WebError error) {
                    mRequestError = error;
                    isStop = true;
                }
            };
        }
    }

    public static class LogoutException extends Exception {
        public LogoutException() {
            super("You should get session first");
        }
    }

    public LoginResponseEntity getLoginResponse() {
        return loginResponse;
    }

    private static class DokyLineHandler {

        private String dc;
        private String host;

        /**
         * With account mapping, the part of the id before the first dot is matched: ab.user1 uses
         * ab and user1 uses user1. An id made only of dots splits into nothing and falls back to
         * the UI domain. Without mapping, the UI domain is matched.
         */
        DokyLineHandler(DokyLineMapEntity entity, String loginId, String domainCFromUI, boolean isMapByAccount) {
            dc = domainCFromUI;//預設為UI選的
            if (isMapByAccount) {
                String loginPrefix = "";//dc id split by char "."
                String[] idSplitArray = loginId.split("\\.");
                if (idSplitArray.length == 0) {
                    loginPrefix = dc;
                } else {
                    loginPrefix = idSplitArray[0];//id的前段
                }
                findMappingDc(loginPrefix, entity);
            } else {
                findMappingDc(domainCFromUI, entity);
            }

        }

        private void findMappingDc(String inputDc, DokyLineMapEntity entity) {
            // Comparison ignores case, entries without a dictionary are skipped, and the first
            // match wins; with no match, dc keeps its starting value and host stays null.
            for (DokyLineEntity item : entity.getMapList()) {
                if (item.getAccountMapDictionary() != null) {
                    if (inputDc.toLowerCase().equals(item.getAccountMapDictionary().toLowerCase())) {
                        dc = item.getDomainC();
                        host = item.getConnectTo();
                        break;
                    }
                }
            }
        }


        String getDomainC() {
            return dc;
        }

        String getHost() {
            return host;
        }
    }
}
