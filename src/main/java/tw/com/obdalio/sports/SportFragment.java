/*
 * Builds a fragment whose arguments carry the language, the API host and the session. onCreateView
 * reads them back, sets the session as a cookie for the host when one was given, and loads the
 * sport page in a new JavaScript-enabled WebView.
 */
package tw.com.obdalio.sports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sport page of the native lobby: the API host's sport page in a WebView, in the given
 * language, with the session cookie of the logged-in user.
 */
public class SportFragment extends Fragment {
    /**
     * The path is appended straight to the host and the language goes last, so host "h/" with "EN"
     * gives "h/pl/mobile/sport.jsp?lang=EN".
     */
    private static final String SPORT_PAGE = "pl/mobile/sport.jsp?lang=";
    private static final String BUNDLE_STRING_LANGUAGE = "BUNDLE_STRING_LANGUAGE";
    private static final String BUNDLE_STRING_API_HOST = "BUNDLE_STRING_API_HOST";
    private static final String BUNDLE_STRING_SESSION = "BUNDLE_STRING_SESSION";

    /**
     * The API host ends with "/", as HttpConfig.ApiHost does.
     */
    public static SportFragment getInstance(String languageApiName, String apiHost, String sessionId) {
        // Arguments are kept in a Bundle because the system recreates fragments through the
        // no-argument constructor and restores only their arguments.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STRING_LANGUAGE, languageApiName);
        bundle.putString(BUNDLE_STRING_API_HOST, apiHost);
        bundle.putString(BUNDLE_STRING_SESSION, sessionId);
        SportFragment fragment = new SportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String apiHost = args.getString(BUNDLE_STRING_API_HOST);
        String sessionId = args.getString(BUNDLE_STRING_SESSION);
        if (sessionId != null) {
            // The cookie is set before loadUrl so that the first page request already carries it.
            // The session text is used whole as the cookie string.
            CookieManager.getInstance().setCookie(apiHost, sessionId);
        }
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(apiHost + SPORT_PAGE + args.getString(BUNDLE_STRING_LANGUAGE));
        return webView;
    }
}
