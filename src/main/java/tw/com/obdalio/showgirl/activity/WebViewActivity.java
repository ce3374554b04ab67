/*
 * Hosts a web page inside a WebView screen and connects it to the native app. The screen loads the
 * page with the session cookies, JavaScript and a native bridge object, and closes with a result
 * code when the network or the page's own host fails. Broadcast, download and log-controller
 * callbacks arrive through the implemented interfaces and are passed to the page as javascript:
 * URLs, or to a Handler built around the same WebView. Pause and resume keep the page's sound, the
 * keyboard listener and the download progress target in step with the screen's lifecycle.
 */
package tw.com.obdalio.showgirl.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.networklibs.download.DownloadListener;
import com.pelviria.networklibs.download.TaskCenter;
import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.utillibs.InternetUtil;
import com.pelviria.utillibs.logger.Logger;
import com.pelviria.utillibs.logger.LoggerController;
import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;
import com.pelviria.viewlibs.JumboToast;

import java.util.Set;

import tw.com.obdalio.BaseActivityV2;
import tw.com.obdalio.external.UnityGameApp;
import tw.com.obdalio.gameresource.adapter.UserInfoAdapter;
import tw.com.obdalio.gameresource.viewcontroller.BroadcastController;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.controller.DialogController;
import tw.com.obdalio.showgirl.dialog.UnityDialogHelper;

public class WebViewActivity extends BaseActivityV2 implements BroadcastController.Callback, DownloadListener,
		LoggerController.ILogCallback {

	private static final String TAG = "WebViewActivity";

	public static final String INTENT_URL = "INTENT_URL";

    /**
     * Set as the result for the offline case and for every page-load failure the web client
     * catches, not only for lost connectivity.
     */
    public static final int RESULT_CODE_NO_INTERNET = 100;
    public static final int RESULT_CODE_SERVER_ERROR = 404;
    public static final int RESULT_CODE_NORMAL_LOGOUT = 9; //正常登出
	
	protected WebView mWebView;

	private BroadcastController mController;

    private DialogController mDialogController;
    
    /**
     * Created after the first loadUrl in onCreate, so callbacks that may come earlier, such as
     * sendMessage, check it for null first.
     */
    private Handler mHandler;
    
    private LoggerController mLogController;
	
	/**
	 * The page's own sound state, read on pause so it can be restored on resume after the page is
	 * muted.
	 */
	private boolean h5SoundOn;
		
    /**
     * Remembers that a keyboard-up notice was sent, so that a keyboard-down notice goes out only
     * once per hide.
     */
    private boolean isKeyboardShowing;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.view_html5);

		mController = new BroadcastController(this, this);
		mController.onCreate();

        mDialogController = new DialogController();
		mLogController = new LoggerController(this, this);
        
        // The URL is required, and the screen fails at once without it.
        final String url = getIntent().getStringExtra(INTENT_URL);
        if (url == null){
        	throw new RuntimeException("no url");
        }
        
        mWebView = (WebView)findViewById(R.id.webView);
        // The client, the settings and the bridge object must be installed, and the cookies set,
        // before loadUrl so the first request carries them.
        initWebView(mWebView);
		initCookie();
        mWebView.loadUrl(url);
		keepScreen();

		mHandler = new Handler(new WebViewHandler(mWebView));

		// When offline, the page is still shown behind a dialog whose confirm button finishes the
		// screen with the no-internet result.
		if (!InternetUtil.isNetworkAvailable(this)) {
			mHandler.sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);
			showDialog(getString(R.string.gh_could_not_connect_to_host), true);
			setResult(RESULT_CODE_NO_INTERNET);
		}
    }

	private void keepScreen() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initCookie() {
		CookieManager cm = CookieManager.getInstance();

        Logger.i("WebViewActivity SessionId :" + HttpConfig.SessionId);

		// CookieManager.setCookie takes one cookie per call, so a combined value such as "a=1;b=2"
		// is split and stored as two cookies for ApiHost. A null session id stores nothing.
		if (HttpConfig.SessionId != null && HttpConfig.SessionId.contains(";")) {
			String[] sessionArray = HttpConfig.SessionId.split(";");
			for (String s : sessionArray) {
				cm.setCookie(HttpConfig.ApiHost, s);
			}
		} else if (HttpConfig.SessionId != null) {
			cm.setCookie(HttpConfig.ApiHost, HttpConfig.SessionId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mDialogController.onResume();
		mController.onResume();
		mWebView.onResume();
		// Sound is turned back on only if the page reported it on when last paused.
		if (h5SoundOn){
			setH5Sound(true);
		}
		checkLanguage();

		// While resumed, download progress is routed to this screen's sendMessage, and onPause
		// clears the route again.
		TaskCenter.getInstance().setNotificationMediator(this);
		// Added here and removed in onPause, so keyboard detection runs only while the screen is
		// in the foreground.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

    private void checkLanguage() {
        LanguageManager.getInstance().changeToSettingLanguage(this);
    }

	@Override
	protected void onPause() {
        mDialogController.onPause();
		mController.onPause();
		// Reads the page's sound state and then mutes it. The result arrives asynchronously.
		isSoundOn();
		mWebView.onPause();
		TaskCenter.getInstance().setNotificationMediator(null);
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onPause();
	}

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mDialogController.onPostResume();
    }

    @Override
	protected void onDestroy() {
        ((ViewGroup)mWebView.getParent()).removeAllViews();
        mDialogController.onDestroy();
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	@SuppressLint("AddJavascriptInterface")
	private void initWebView(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setTextZoom(100);
		// Adds a marker to the user agent so the served page can tell it is running inside this
		// app.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " /JDBApp");
		webView.setWebViewClient(new CustomWebClient());
		// The returned object is reachable from page JavaScript as window.Android. Subclasses can
		// override getJavascriptInterface to supply a different one.
		webView.addJavascriptInterface(getJavascriptInterface(), "Android");

	}

	protected Html5GameInterface getJavascriptInterface() {
		return new Html5GameInterface(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
    }

	private void isSoundOn() {
		// evaluateJavascript needs API 19. On older devices the script still runs, but no value
		// comes back, so h5SoundOn keeps its old value and the page is not muted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			mWebView.evaluateJavascript("javascript:isSoundOn()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					h5SoundOn = s != null && Boolean.parseBoolean(s);
					setH5Sound(false);
				}
			});
		} else {
			mWebView.loadUrl("javascript:isSoundOn()");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After another screen returns, arg1 = 1 is sent with a 500 ms delay to the WebView
		// handler.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE, 1,0),500);
	}

	private void setH5Sound(boolean on){
		// The page function takes the inverse of the wanted state. setH5Sound(true) runs
		// closeSound(false).
		mWebView.loadUrl("javascript:closeSound("+!on+")");
	}
    
	private static class CustomWebClient extends WebViewClient {

		private boolean isFirstLoad = true;

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// When offline, the error path finishes the screen. False is returned because nothing
	    	// is loaded here.
	    	if (!InternetUtil.isNetworkAvailable(view.getContext())){
				view.stopLoading();
				onReceivedError(RESULT_CODE_NO_INTERNET, view);
				return false;
			}

	    	Uri uri = Uri.parse(url);

	    	// Rebuilds the query so that the two sound flags always come from the saved native
	    	// settings. For example, "?a=1&isSoundOn=true" with the defaults becomes
	    	// "?a=1&isShowSoundMemo=true&isSoundOn=false". A repeated key keeps only its first
	    	// value.
	    	Uri.Builder builder = uri.buildUpon().clearQuery();

	    	Set<String> query = uri.getQueryParameterNames();

	    	for (String key : query) {
                //移除原本就有的
	    		if (!key.equals("isShowSoundMemo") && !key.equals("isSoundOn")){
	    			builder.appendQueryParameter(key, uri.getQueryParameter(key));
	    		}
            }
            SharedPreferences prefs = view.getContext().getSharedPreferences("NativeSetting", Context.MODE_PRIVATE);
            builder.appendQueryParameter("isShowSoundMemo", String.valueOf(prefs.getBoolean("isShowSoundMemo",true)))
                    .appendQueryParameter("isSoundOn", String.valueOf(prefs.getBoolean("isSoundOn",false)));

	    	uri = builder.build();
	    	view.loadUrl(uri.toString());

			// True because the rewritten URL has already been loaded here in place of the
			// original.
			return true;
	    }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Failures of resources on other hosts are ignored, and only errors from the current
			// page's host close the screen.
			if (haveSameDomain(view.getUrl(), failingUrl)){
				onReceivedError(errorCode, view);
			}
		}

		private boolean haveSameDomain(String currentUrl, String newUrl) {
			Uri uri = Uri.parse(currentUrl);
			String host = uri.getHost();

			Uri newUri = Uri.parse(newUrl);
			String newHost = newUri.getHost();

			// Compares hosts only, so the scheme, port and path may differ.
			return host.equals(newHost);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);

			if (haveSameDomain(view.getUrl(), request.getUrl().toString())) {
				onReceivedError(error.getErrorCode(), view);
			}
		}

		/**
		 * Any error accepted by the public callbacks ends the screen with the no-internet result,
		 * whatever the error code.
		 */
		private void onReceivedError(int errorCode, WebView view) {
			Logger.e("Web Error : " + errorCode);

			((Activity) view.getContext()).setResult(RESULT_CODE_NO_INTERNET);
			((Activity) view.getContext()).finish();
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);

			// Only missing scripts or documents end the screen. For example, a 404 image is
			// ignored, but a 404 with "text/javascript" or a document MIME type finishes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && errorResponse.getStatusCode() >= 400 && errorResponse.getMimeType() != null &&
					(errorResponse.getMimeType().contains("script")   // js file
							|| errorResponse.getMimeType().contains("document"))) {   // document file
				Logger.e(request.getUrl().toString() + " : " + errorResponse.getStatusCode());

				((Activity) view.getContext()).setResult(RESULT_CODE_NO_INTERNET);
				((Activity) view.getContext()).finish();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The page may be hidden until loading completes, so visibility is restored on every
			// finished load.
			view.setVisibility(View.VISIBLE);

			// isFirstLoad belongs to this client instance, so only the first finished page fades
			// in from transparent over one second.
			if (isFirstLoad){
				isFirstLoad = false;
				view.setAlpha(0);
				view.animate().alpha(1).setDuration(1000);
			}
		}
	}

	/**
	 * API 21+ clears cookies and flushes them to storage. Older versions do the same work through
	 * CookieSyncManager.
	 */
	public static void clearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager=CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

    @Override
    public void sendMessage(TransferInfo transferInfo) {
		if (mHandler != null){
			// Passes the transfer to the handler with the machine type as arg1 and the
			// TransferInfo as obj, moving the update onto the handler's thread.
			mHandler.obtainMessage(WebViewHandler.HANDLE_ACTION_UPDATE_PROGRESS, transferInfo.getMachineType(), 0, transferInfo).sendToTarget();
		}
	}

    @Override
    public void onNormalStatus() {}

    @Override
	public void onUpdateUserInfo(UserInfoAdapter userInfoAdapter) {

	}

	@Override
	public void onGoldFingerOpen() {
		Log.d(TAG,"onGoldFingerOpen");
		Toast.makeText(WebViewActivity.this, "歡迎進入工程模式，3秒內不關閉您的手機將啟動自爆程式", Toast.LENGTH_LONG).show();
	}

	protected void loadPage(String url) {
		mWebView.loadUrl(url);
	}

	protected void enableGoldFinger(final boolean isShow){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					mLogController.enableGoldFinger();
				} else {
					mLogController.disableGoldFinger();
				}
			}
		});
	}

	void showRetryDialog(){
		// Reapplies the selected language before the strings are read, so the dialog matches the
		// current language setting.
		LanguageManager.getInstance().changeLanguage(LanguageManager.getInstance().getCurrentLanguage(), this);

		final CommonDialog dialog = CommonDialog.getInstance(getString(R.string.gh_could_not_connect_to_host));

		ButtonEntity confirm = new ButtonEntity(0, UnityDialogHelper.getButtonTextRes("Reconnect"));
		dialog.setPositiveBtn(confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onRetryClick();
			}
		});

		mDialogController.showDialog(this,dialog);
	}

	void checkUnityToWeb(final String info){
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... strings) {
				// A missing value or the JavaScript text "undefined" yields null. The page then
				// receives goReceiverUnityStatus(null).
				if (strings[0] == null ||  "undefined".equals(strings[0])) {
					return null;
				}

				Gson gson = new Gson();

				JsonArray jsonArray = gson.fromJson(strings[0], JsonArray.class);

				// Adds fields to each entry in place. For example, {"machineType":5,"amd5":"x"}
				// gains "mType":5 and a boolean "needDownload".
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonElement element = jsonArray.get(i);
					JsonObject obj = element.getAsJsonObject();
					int machineType = obj.getAsJsonPrimitive("machineType").getAsInt();
					obj.addProperty("mType", machineType);

					try {
						String amd5 = obj.getAsJsonPrimitive("amd5").getAsString();
						obj.addProperty("needDownload", UnityGameApp.isNeedDownloadBundle(WebViewActivity.this, machineType, amd5));
					} catch (Exception e) {
						e.printStackTrace();
						// If the amd5 field is missing or the download check throws, the entry is
						// reported as not needing a download.
						obj.addProperty("needDownload", false);
					}
				}

				return jsonArray.toString();
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				if (mWebView != null){
					mWebView.loadUrl("javascript:appBridge.goReceiverUnityStatus(" + s + ")");
				}
			}
		};
		// Parsing and the download check run off the UI thread. The result is sent to the page
		// from onPostExecute, which runs on the UI thread.
		task.execute(info);
	}

	public Handler getHandler(){
		return mHandler;
	}

	private void onRetryClick() {
		// When online, the page is shown again and asked to reload itself. When offline, the
		// screen simply closes.
		if (InternetUtil.isNetworkAvailable(this)) {
			mHandler.obtainMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE, 1, 0).sendToTarget();
			mWebView.loadUrl("javascript:reloadPage()");
		} else {
			finish();
		}
	}

	@Override
	public void onMultiLogin(Intent intent,String message) {
		mHandler.sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);

	}

	@Override
	public void onDisconnect(Intent intent, String message) {
		mHandler.sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);
		showDialog(message,true);
	}

	@Override
	public void onLock(Intent intent) {
		mHandler.sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);
	}

	@Override
	public void onSuspend() {
		Intent data = new Intent();
		data.putExtra("SUSPEND", true);
		mHandler.sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);
	}

	@Override
	public void onCashInOut(String msg) {
		JumboToast.showMessage(this, msg);
	}

	void showDialog(String msg,final boolean isFinishActivity) {
		final CommonDialog dialog = CommonDialog.getInstance(msg);

		ButtonEntity confirm = new ButtonEntity(0, R.string.dialog_button_confirm);

		dialog.setPositiveBtn(confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passing true makes confirming the dialog also close the screen, as in the
				// offline and disconnect cases.
				if (isFinishActivity) {
					finish();
				}
			}
		});

		mDialogController.showDialog(this,dialog);
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Sends a keyboard-up call to the page on every layout pass while the keyboard is
			// shown. The keyboard-down call is sent only on the change from shown to hidden.
			if (isKeyboardShown(mWebView.getRootView())) {
				isKeyboardShowing = true;
				callWebKeyboardStatus(true);
			} else if(isKeyboardShowing) {
				isKeyboardShowing = false;
				callWebKeyboardStatus(false);
			}
		}
	};

	// The keyboard counts as shown when the visible frame ends more than 40dp above the view's bottom
	private boolean isKeyboardShown(View rootView) {
		final Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		// For example, at density 3 the limit is 120 px. A root bottom of 1920 and a visible
		// bottom of 1100 differ by 820 px, so the keyboard counts as shown.
		return rootView.getBottom() - r.bottom > 40 * dm.density;
	}

	private void callWebKeyboardStatus(boolean isKeyboardShowing){
		// Layout callbacks can still arrive after onDestroy has set the WebView to null.
		if(mWebView != null){
			if(isKeyboardShowing){
				mWebView.loadUrl("javascript:keyboardPopup()");
			}else{
				mWebView.loadUrl("javascript:userTapBack()");
			}
		}
	}
}
