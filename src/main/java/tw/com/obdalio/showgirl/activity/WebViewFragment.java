/*
 * Hosts a WebView that loads a URL passed in through the fragment arguments, with the current
 * language API name formatted into it. Before loading, it clears all WebView cookies, writes the
 * session cookies from HttpConfig.SessionId for the API host, and sends the same value as a
 * "cookie" header on the first load and on navigations to session hosts. The host activity must
 * implement SettingDialogFragment.SettingToggle; the fragment turns off its TBS bar update and
 * announce flags while shown. A page can leave the screen through the JavaScript object "app", and
 * a failed main-frame load shows a dialog that also leaves.
 */
package tw.com.obdalio.showgirl.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.utillibs.logger.Logger;
import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.setting.SettingDialogFragment;

public class WebViewFragment extends Fragment {
    /**
     * Used as a format pattern whose one argument is the language API name. Its host also counts
     * as a session host in isSessionHost.
     */
    private String mUrl;
    private static final String BUNDLE_STRING_URL = "BUNDLE_STRING_URL";
    final String TAG = WebViewFragment.class.getSimpleName();
    private WebView webView;
    private ScrollView scrollView;
    private View mProgress;
    private LinearLayout ll_view;
    protected SettingDialogFragment.SettingToggle callback;

    /**
     * 靜態取得Fragment
     */
    public static Fragment getInstance(String url) {
        // The URL goes into the arguments bundle, so it is kept when the fragment is recreated.
        // onCreate reads it back, with "" when it is absent.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STRING_URL, url);

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView and onDestroyView call callback without a null check, so attaching to an
        // activity without this interface fails at once instead of later.
        if (context instanceof SettingDialogFragment.SettingToggle) {
            this.callback = (SettingDialogFragment.SettingToggle) context;
        } else {
            throw new ClassCastException("Sport need callback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(BUNDLE_STRING_URL, "");

        /** 顯示畫面 - google analytics */
        GoogleAnalyticsManager.getInstance().showScreen(this.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the announce flag is turned back on, in onDestroyView; the TBS bar update flag
        // stays false after this screen.
        callback.setTBSBarUpdate(false);
        callback.setShowAnnounce(false);
        View rootView = inflater.inflate(R.layout.fragment_web_report, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Transparent, so the layout behind shows through until the page draws.
        webView.setBackgroundColor(Color.TRANSPARENT);

        scrollView = (ScrollView) rootView.findViewById(R.id.sl_view);
        ll_view = (LinearLayout) rootView.findViewById(R.id.ll_view);
        mProgress = rootView.findViewById(R.id.loading_layout);
        // Stays visible until onPageFinished hides it.
        mProgress.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. After 200 ms the scroll view has had time to be measured, and its
        // height is copied to the inner LinearLayout and the WebView so both fill the visible
        // area. Read any earlier and getHeight can still be 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_view.getLayoutParams().height = scrollView.getHeight();
                ll_view.setLayoutParams(ll_view.getLayoutParams());
                webView.getLayoutParams().height = scrollView.getHeight();
                webView.setLayoutParams(webView.getLayoutParams());
            }
        }, 200);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webview = (WebView) webView.findViewById(R.id.webView);
        // Runs after onCreateView has assigned webView, so the settings, client and first load are
        // set up once per created view.
        initWebView(webview);
    }


    @Override
    public void onDestroyView() {
        // Restores the announce flag that onCreateView turned off, before the view hierarchy is
        // torn down.
        callback.setShowAnnounce(true);
        super.onDestroyView();
        // Detaches child views and then destroys the WebView. The field still points at the
        // destroyed instance until the next onCreateView.
        webView.removeAllViews();
        webView.destroy();
    }

    private void showIntentDialog(int messageId) {
        // Its confirm button dismisses the dialog and presses back, so this screen closes after
        // the user acknowledges the error.
        final CommonDialog dialog = CommonDialog.getInstance(getActivity().getString(messageId));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        };
        //初始化確認鈕
        dialog.setPositiveBtn(new ButtonEntity(0, R.string.dialog_button_confirm), listener);
        dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
    }


    /**
     * Removes every cookie in the process-wide CookieManager. Lollipop and later use
     * removeAllCookies and flush. Older versions wrap the removal in a CookieSyncManager sync,
     * which is the only use of context.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else{
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }
    /**
     * Order matters. Install the clients and settings, clear the cookies, write the session
     * cookies, register the "app" interface, then start the first load.
     */
    private void initWebView(final WebView aView) {
        aView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = aView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        // One header map is shared by the first load and by every later navigation to a session
        // host.
        final Map<String, String> header = new HashMap<String, String>();
        header.put("cookie", HttpConfig.SessionId);


        // With false, only the in-memory cache is cleared; cached files on disk remain.
        aView.clearCache(false);
        aView.setVerticalScrollBarEnabled(true);
        aView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && isSessionHost(request.getUrl().toString())) {
                    request.getRequestHeaders().put("cookie", HttpConfig.SessionId);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback fires for subresources as well as the main page; only a failed
                // main page hides the page and backs out of the screen.
                if (request.isForMainFrame()) {
                    aView.setVisibility(View.INVISIBLE);
                    showIntentDialog(R.string.gh_could_not_connect_to_host);
                }
            }

            // Returning true means this code performs every navigation itself. Session hosts get
            // the cookie header, and other hosts are loaded without it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSessionHost(url)) {
                    view.loadUrl(url, header);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page hides the loading view, including the first one.
                mProgress.setVisibility(View.GONE);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing comes before the setCookie calls below, so what is left for ApiHost comes from
        // the current SessionId.
        clearCookies(getContext());

        /*
         * 開始處理Session
         */
        Logger.i(TAG + " SessionId set :" + (HttpConfig.SessionId != null));
        cookieManager.setAcceptCookie(true);
        String sessionId = HttpConfig.SessionId;
        // Several cookies are written one by one. For example, "a=1;b=2" gives setCookie(ApiHost,
        // "a=1") and then setCookie(ApiHost, "b=2").
        if (sessionId != null && sessionId.contains(";")) {
            //當有多個Cookie時，逐筆寫入。
            String[] cookieList = sessionId.split(";");
            for (String cookie : cookieList) {
                cookieManager.setCookie(HttpConfig.ApiHost, cookie);
            }
        } else {
            cookieManager.setCookie(HttpConfig.ApiHost, sessionId);
        }
        Logger.i(TAG + " Cookie set :" + (cookieManager.getCookie(HttpConfig.ApiHost) != null));
        // A page calls app.closeFullView() to close this screen.
        aView.addJavascriptInterface(new JavaScriptInterface(), "app");
        aView.loadUrl(String.format(mUrl, LanguageManager.getInstance().getCurrentLanguageApiName()), header);

    }

    /**
     * True when the URL's host matches, ignoring case, the host of HttpConfig.ApiHost or of mUrl.
     * A null URL, a URL without a host, or a null comparison host gives no match, because
     * equalsIgnoreCase(null) is false.
     */
    private boolean isSessionHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String apiHost = HttpConfig.ApiHost != null ? Uri.parse(HttpConfig.ApiHost).getHost() : null;
        String pageHost = mUrl != null ? Uri.parse(mUrl).getHost() : null;
        return host.equalsIgnoreCase(apiHost) || host.equalsIgnoreCase(pageHost);
    }

    @Override
    public void onDetach() {
        // Dropped on detach so the fragment no longer holds the activity.
        callback = null;
        super.onDetach();
    }

    @Keep
    private class JavaScriptInterface {
        @JavascriptInterface
        public void closeFullView() {
            // JavaScript interface methods are called on a WebView background thread, so going
            // back is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
