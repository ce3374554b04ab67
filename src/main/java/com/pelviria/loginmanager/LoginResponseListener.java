package com.pelviria.loginmanager;

import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.networklibs.WebError;

/**
 * The outcome of a LoginManager.login call, on the main thread.
 */
public interface LoginResponseListener {

    void onLoginSuccess(LoginResponseEntity response);

    /**
     * The server wants a newer app (err_key "5"); the argument is where to get it.
     */
    void onNeedUpgrade(String appDownloadPath);

    /**
     * The server refused the login; the argument is its text.
     */
    void onLoginFail(String errorMessage);

    void onNetworkError(WebError error);
}
