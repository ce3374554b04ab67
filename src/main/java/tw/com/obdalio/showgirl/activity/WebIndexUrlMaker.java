/*
 * Builds the URIs the web view loads: the index page at HttpConfig.ApiHost and the mobile login
 * page under it. Both carry the language and sound flags as query parameters, plus an x parameter
 * with a new random int on every call. The login builder also sets two cookies on the host: the
 * version and the caller's cookieX value.
 */
package tw.com.obdalio.showgirl.activity;

import android.net.Uri;
import android.webkit.CookieManager;

import com.pelviria.ghapimodel.HttpConfig;

import java.util.Random;

import tw.com.obdalio.manager.LanguageManager;

public class WebIndexUrlMaker {

	public static Uri createIndexUrl(String version,String dc,String lang,boolean isShowSoundMemo, boolean isSoundOn) {
		return Uri.parse(HttpConfig.ApiHost).buildUpon()
        .appendQueryParameter("lang", lang)
        .appendQueryParameter("x", String.valueOf(new Random().nextInt()))
        .appendQueryParameter("isShowSoundMemo", String.valueOf(isShowSoundMemo))
        .appendQueryParameter("isSoundOn", String.valueOf(isSoundOn))
        .appendQueryParameter("ver", version)
        .appendQueryParameter("dc", dc)
        .build();
	}
	
	public static Uri createLoginUrl(String version,String cookieX,boolean isShowSoundMemo, boolean isSoundOn) {
		// The page path is joined to ApiHost by plain string concatenation, so the resulting URL
		// depends on how ApiHost ends.
		Uri uri = Uri.parse(HttpConfig.ApiHost + "login/mobile168.jsp").buildUpon()
		        .appendQueryParameter("x", String.valueOf(new Random().nextInt()))
		        .appendQueryParameter("isShowSoundMemo", String.valueOf(isShowSoundMemo))
		        .appendQueryParameter("isSoundOn", String.valueOf(isSoundOn))
		        .appendQueryParameter("lang", LanguageManager.getInstance().getCurrentLanguageApiName())
		        .build();

		// Each setCookie call stores one cookie for the host; the x cookie holds cookieX, which is
		// separate from the random x query value.
		CookieManager.getInstance().setCookie(HttpConfig.ApiHost, "ver=" + version);
		CookieManager.getInstance().setCookie(HttpConfig.ApiHost, "x=" + cookieX); 
		return uri;
	}
}
