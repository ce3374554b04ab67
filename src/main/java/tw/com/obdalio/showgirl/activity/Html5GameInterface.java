/*
 * Acts as the bridge object a WebView page calls through @JavascriptInterface methods, turning
 * those calls into actions on the owning WebViewActivity. These actions include finishing it with
 * result codes, showing dialogs, saving sound preferences, starting slot downloads, launching MPS
 * games, and changing language. Orientation, WebView visibility and upgrade prompts are posted as
 * messages to the activity's handler rather than done directly. The activity is read through get()
 * on a weak reference, which returns null once it has been collected.
 */
package tw.com.obdalio.showgirl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.GameTicket;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.TicketInfoModel;
import com.pelviria.utillibs.InternetUtil;
import com.pelviria.utillibs.logger.Logger;

import java.lang.ref.WeakReference;

import tw.com.obdalio.core.DownloadSlotAgent;
import tw.com.obdalio.external.MPSGameApp;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.dialog.UnityDialogHelper;

public class Html5GameInterface {
	/**
	 * A weak reference, so the page's bridge does not keep a finished activity reachable.
	 */
	private WeakReference<WebViewActivity> mRef;
	private static final String TAG = "Html5GameInterface";

	protected Html5GameInterface(WebViewActivity webViewActivity) {
		mRef = new WeakReference<WebViewActivity>(webViewActivity);
	}

	@JavascriptInterface
	public void closeFullView() {
		if (mRef.get() != null) {
			mRef.get().finish();
		}
	}

	@JavascriptInterface
	public void showErrorMsg(String msg) {
		Log.d(TAG, "showErrorMsg " + msg);
		WebViewActivity activity = mRef.get();
		if (activity == null)
			return;
		// Two known message keys get their own handling, and any other text is treated as a
		// general error.
		switch (msg) {
		case "YourBalanceIsInsufficient":
			activity.showDialog(activity.getString(R.string.gh_balance_insufficient), false);
			break;
		case "CouldntConnectToHost":
			activity.showRetryDialog();
			break;
		default:
			// any other error: show its message and mark no-internet result if offline
			activity.getHandler().sendEmptyMessage(WebViewHandler.HANDLE_ACTION_SET_WEBVIEW_VISIBLE);
			activity.showDialog(UnityDialogHelper.getMessage(activity, msg), true);
			// Only the result code is set here; the activity stays open behind the dialog.
			if (!InternetUtil.isNetworkAvailable(activity)) 
				activity.setResult(WebViewActivity.RESULT_CODE_NO_INTERNET);
			break;
		}
	}

	@JavascriptInterface
	public void saveSoundMemo(boolean isSoundOn) {
		Log.d(TAG, "saveSoundMemo " + isSoundOn);
		if (mRef.get() != null) {
			// Sets isShowSoundMemo to false and stores the sound choice; apply() writes to disk
			// asynchronously.
			mRef.get().getSharedPreferences("NativeSetting", Context.MODE_PRIVATE).edit()
            				 .putBoolean("isShowSoundMemo", false) 
            				 .putBoolean("isSoundOn", isSoundOn) 
            				 .apply();
		}
	}

	@JavascriptInterface
	public void startDownloadUnity(String gameName, int gameId, String gameUrl) {
		Logger.i("startDownloadUnity " + gameName + gameId + gameUrl);
		DownloadSlotAgent.getInstance().downloadSlotGame(mRef.get(), gameId, gameUrl, gameName, mRef.get());
	}

	@Deprecated
	@JavascriptInterface
	public void checkUntiyNeedDownload(String info) {
		Logger.i("checkUnityNeedDownload " + info);
		if(mRef.get() != null)
			mRef.get().checkUnityToWeb(info);
	}

	@JavascriptInterface
	public void logout() {
		Log.d(TAG, "logout");
		Activity ref = mRef.get();
		if (ref != null) {
			// The result depends on network state: with no connection the caller gets the
			// no-internet code, otherwise the normal-logout code.
			if (!InternetUtil.isNetworkAvailable(ref))
				ref.setResult(WebViewActivity.RESULT_CODE_NO_INTERNET);
			else
				ref.setResult(WebViewActivity.RESULT_CODE_NORMAL_LOGOUT);
			// Skips finish() when the activity is already finishing.
			if (!mRef.get().isFinishing())
				mRef.get().finish();
		}
	}

	@JavascriptInterface
	public void setOrientation(int orientation) {
		Log.d(TAG, "setOrientation " + orientation);
		if (mRef.get() != null && mRef.get().getHandler() != null) {
			// The orientation value travels in arg1, and the handler applies it.
			mRef.get().getHandler().obtainMessage(WebViewHandler.HANDLE_ACTION_SET_ORIENTATION, orientation, 0).sendToTarget();
		}
	}

	/**
	 * Finishes the page with the no-internet result when the network is unavailable.
	 * */
	@JavascriptInterface
	public void reloadPage() {
		Log.d(TAG, "reloadPage");
		// When the network is available this method does nothing.
		if (!InternetUtil.isNetworkAvailable(mRef.get())) {
			Log.d(TAG, "No internet, finish it");
			mRef.get().setResult(WebViewActivity.RESULT_CODE_NO_INTERNET);
			mRef.get().finish();
		}
	}

	@JavascriptInterface
	public void showAlert(String msg, final String arglist) {
		Logger.i("showAlert : " + msg);

		final Activity activity = mRef.get();
		if (activity == null)
			return;

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg).setCancelable(false);
		DialogInterface.OnClickListener listener = null;
		// Only the "exit" argument attaches a listener that finishes the activity; otherwise the
		// confirm button just closes the dialog, which can't be cancelled any other way.
		if("exit".equals(arglist)) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};
		}
		builder.setPositiveButton(R.string.dialog_button_confirm, listener);
		// The page calls in on the WebView's bridge thread; a dialog must be shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		});
	}

	@JavascriptInterface
	public void openMpsGame(int gameType, String jsonData, String token, String uid) {
		Logger.i("openMpsGame : " + gameType);
		if(mRef.get() == null) return;

		// The uid is stored in the static HttpConfig field before the game launches, so it is
		// shared by everything that reads that field.
		HttpConfig.uid = uid;
		String language = LanguageManager.getInstance().getCurrentLanguageName();
		// game types 37 and 38 get their ticket rebuilt from the JSON data
		if( gameType == 38 || gameType == 37 ) {
			// For types 37 and 38, jsonData is parsed into a GameTicket and wrapped with uid, type
			// and language. Its game type is then set to 3, and parseTicket() produces the string
			// that is passed in place of the raw JSON.
			GameTicket tempTicket = new Gson().fromJson(jsonData, GameTicket.class);
			TicketInfoModel ticketInfoModel = new TicketInfoModel(tempTicket, uid, gameType, language);
			ticketInfoModel.setGameType(3);
			MPSGameApp.launchActivity(mRef.get(), gameType, ticketInfoModel.parseTicket(), language, false);
		}else{
			// All other game types receive jsonData unchanged.
			MPSGameApp.launchActivity(mRef.get(), gameType, jsonData,language,false);
		}

	}

	@JavascriptInterface
	public void UpdateAppVersion(final String iosUrl, final String androidUrl) {
		Logger.i("updateAppVersion : " + iosUrl + ", " + androidUrl);
		if (mRef.get() != null && mRef.get().getHandler() != null)
			mRef.get().getHandler().obtainMessage(WebViewHandler.HANDLE_ACTION_SHOW_UPGRADE_DIALOG, 0, 0, androidUrl).sendToTarget();
	}
	
	// for gold finger api
	@JavascriptInterface
	public void showGoldFinger(boolean state) {
		Logger.i("showGoldFinger : " + state);
		mRef.get().enableGoldFinger(state);
	}
	
	@Deprecated
	@JavascriptInterface
	public void openUnityGame(String jsonData, int gameType, String gameName, String gameNameEN, String token) {
	}

	@JavascriptInterface
	public void updateLang(String lang) {
		Logger.i("updateLang : " + lang);
		// The activity is passed as the context for the language change.
		LanguageManager.getInstance().changeLanguageByWeb(lang, mRef.get());
	}
}
