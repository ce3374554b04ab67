/*
 * Turns a successful login into an Intent for the next screen and hands it to
 * LoginHelperListener.onComplete. onLoginSuccess builds a WebViewActivity intent for the H5 game
 * hall page, and tokenLogin builds one for a token login URL made by WebIndexUrlMaker. Both read
 * the sound options from the "NativeSetting" preferences. onLoginSuccessNative copies the login's
 * share, QR-code and slot bundle links into HttpConfig, then asks for the game list and builds a
 * GameHallActivity intent from the answer. listener and loginResponseEntity are kept on the
 * instance and read when that answer arrives, so a second call before then replaces them.
 */
package tw.com.obdalio.showgirl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelviria.ghapimodel.GameListEntity;
import com.pelviria.ghapimodel.GameListWebService;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;

import java.util.Random;

import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.activity.WebIndexUrlMaker;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import tw.com.obdalio.showgirl.gamelist.GameHallActivity;

public class LoginHelper {
    private LoginHelperListener listener;
    private LoginResponseEntity loginResponseEntity;
    public void onLoginSuccess(LoginResponseEntity responseEntity, LoginHelperListener listener) {
        // Stored before startH5Gamehall, which needs the listener for its context and for
        // onComplete.
        this.listener = listener;
        SettingManager.getInstance().saveAppVersion("1.0.0");
        loginResponseEntity = responseEntity;
        startH5Gamehall();
    }

    /**
     * The native counterpart of onLoginSuccess: opens GameHallActivity with the server's game
     * list, or reports onGameListFailed.
     */
    public void onLoginSuccessNative(LoginResponseEntity responseEntity, LoginHelperListener listener) {
        this.listener = listener;
        loginResponseEntity = responseEntity;
        // Runs before the game list request, so the links are in HttpConfig before
        // GameHallActivity is started.
        setDownloadLink(responseEntity);
        requestGameList();
    }

    public void tokenLogin(final String version, final String token, final LoginHelperListener listener) {
        // When nothing was saved, the defaults are sound memo shown and sound off.
        SharedPreferences settings = listener.provideContext().getSharedPreferences("NativeSetting", Context.MODE_PRIVATE);
        Intent intent = new Intent(listener.provideContext(), WebViewActivity.class);
        // The version, token and both sound flags go into the URL, and the intent carries it as a
        // string under "INTENT_URL".
        intent.putExtra("INTENT_URL", WebIndexUrlMaker.createLoginUrl(version, token,
                settings.getBoolean("isShowSoundMemo",true),
                settings.getBoolean("isSoundOn",false)
        ).toString());
        listener.onComplete(intent);
    }

    /**
     * Writes static HttpConfig fields, so every later reader of HttpConfig sees this login's
     * links.
     */
    private void setDownloadLink(LoginResponseEntity responseEntity) {
        HttpConfig.ApiUrl.share_link_url = responseEntity.getAppShareLink();
        HttpConfig.ApiUrl.qr_code_url = responseEntity.getQrCodeLink();
        HttpConfig.UnityDownloadUrl.slotBundlePath = responseEntity.getSlotBundlePath();
    }

    private void requestGameList() {
        // The answer comes back through this listener; it uses the listener and
        // loginResponseEntity stored when the request was made.
        final GameListWebService request = new GameListWebService(new WebServiceListener<GameListEntity>() {
            @Override
            public void onRequestSuccess(GameListEntity response) {
                // A null response is reported as a failure, the same as a failed request.
                if(response==null){
                    listener.onGameListFailed(new WebError("No response",200));
                }else{
                    startGameHallActivity(response, loginResponseEntity.getSettingViewOptions(),
                            loginResponseEntity.isNeedChangePassword(), loginResponseEntity.isPhoneBetUser(),
                            loginResponseEntity.getKeepAliveTimeFrame());
                }
            }

            @Override
            public void onRequestFailed(WebError error) {
                if (listener != null) {
                    listener.onGameListFailed(error);
                }
            }
        });
        WebEngine.getInstance().request(request);
    }

    private void startGameHallActivity(GameListEntity response, String[] settingViewOptions,
                                       boolean isNeedChangePassword, boolean phoneBetUser, int keepAliveTimeFrame) {
        Intent intent = new Intent(listener.provideContext(), GameHallActivity.class);
        intent.putExtra("INTENT_GAME_LIST",response);
        intent.putExtra("INTENT_NEED_CHANGE_PASSWORD", isNeedChangePassword);
        intent.putExtra("INTENT_PHONEBETUSER", phoneBetUser);
        intent.putExtra("INTENT_SETTING_OPTIONS", settingViewOptions);
        // The login's keep-alive time frame goes to the game hall under the
        // "INTENT_KEEPALIVEREQUESTINTERVAL" key.
        intent.putExtra("INTENT_KEEPALIVEREQUESTINTERVAL", keepAliveTimeFrame);
        listener.onComplete(intent);
    }
    private void startH5Gamehall() {
        String language = LanguageManager.getInstance().getCurrentLanguageApiName();
        SharedPreferences settings = listener.provideContext().getSharedPreferences("NativeSetting", Context.MODE_PRIVATE);
        Intent intent = new Intent(listener.provideContext(), WebViewActivity.class);
        // The page under HttpConfig.ApiHost gets the API name of the current language and a random
        // int as "x", so two calls never build the same URL except by chance.
        Uri.Builder uriBuilder = Uri.parse(HttpConfig.ApiHost+"pl/gameOneSingle.html").buildUpon().appendQueryParameter("lang",language).appendQueryParameter("x",String.valueOf(new Random().nextInt()));
        // Uses the same defaults as tokenLogin: sound memo shown, sound off.
        uriBuilder.appendQueryParameter("isShowSoundMemo",String.valueOf(settings.getBoolean("isShowSoundMemo",true)))
                .appendQueryParameter("isSoundOn",String.valueOf(settings.getBoolean("isSoundOn",false)));
        Uri uri = uriBuilder.build();
        intent.putExtra("INTENT_URL",uri.toString());
        listener.onComplete(intent);

    }

    /**
     * provideContext supplies the context for the preferences and intents. onGameListFailed is
     * called only from the native path, with either the request's error or a "No response" error.
     */
    public interface LoginHelperListener {
        void onComplete(Intent intent);
        Context provideContext();
        void onGameListFailed(WebError error);
    }
}
