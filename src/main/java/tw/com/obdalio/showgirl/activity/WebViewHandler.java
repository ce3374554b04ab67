/*
 * Drives a WebView from Handler messages: msg.what picks the action, and arg1 and obj carry its
 * parameters. Actions cover WebView visibility, activity orientation, calling the page's
 * appBridge.goDownloadProgress with download progress, showing an update dialog, and loading a
 * URL. The WebView is held weakly; once it has been collected, every message is consumed and
 * ignored. Otherwise the callback returns false, so the Handler's own handleMessage still runs
 * afterwards.
 */
package tw.com.obdalio.showgirl.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.networklibs.download.TransferStatus;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.dialog.UpdateDialog;

public class WebViewHandler implements Handler.Callback {

    /**
     * handle action
     * -1: activity toggle progress view visibility
     * 0: WebView visibility
     * 1: set requested orientation
     */
    static final int HANDLE_ACTION_SET_PROGRESS_VISIBLE = -1;
    static final int HANDLE_ACTION_SET_WEBVIEW_VISIBLE = 0;
    static final int HANDLE_ACTION_SET_ORIENTATION = 1;
    private static final String TAG = "WebViewHandler";

    public static final int HANDLE_ACTION_LOAD_PAGE = 5;
    static final int HANDLE_ACTION_SHOW_UPGRADE_DIALOG = 4;

    static final int HANDLE_ACTION_UPDATE_PROGRESS = 3;

    /**
     * A weak reference, so queued messages do not keep the WebView or its activity alive.
     */
    private WeakReference<WebView> mRef;

    public WebViewHandler(WebView webView) {
        mRef = new WeakReference<WebView>(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        WebView webView = mRef.get();
        if (webView == null)
            return true;

        switch (msg.what) {
            case HANDLE_ACTION_SET_WEBVIEW_VISIBLE:
                // arg1 0 gives GONE, and any other value gives VISIBLE.
                webView.setVisibility(msg.arg1 == 0 ? View.GONE : View.VISIBLE);
                break;

            case HANDLE_ACTION_SET_ORIENTATION:
                // The WebView's context must be an Activity, and arg1 is passed through as the
                // requested orientation constant.
                Activity activity = (Activity) webView.getContext();
                //通知網頁轉向
                activity.setRequestedOrientation(msg.arg1);
                break;

            // Message code 2 only logs whether the WebView is hardware accelerated.
            case 2:
                Log.d(TAG, "hardwareAccelerated = " + webView.isHardwareAccelerated());
                break;

            case HANDLE_ACTION_UPDATE_PROGRESS:
                TransferInfo info = (TransferInfo) msg.obj;
                // obj must be a TransferInfo and arg1 is the first argument to the page. A failed
                // transfer reports -1. Otherwise the percent is printed with %f, and
                // Locale.ENGLISH keeps '.' as the decimal separator. For example, 42.5 for
                // "pack.zip" becomes goDownloadProgress(arg1,42.500000,'pack').
                if (info.getStatus() == TransferStatus.Failed) {
                    webView.loadUrl(String.format(Locale.ENGLISH, "javascript:appBridge.goDownloadProgress(%d,%s,'%s')", msg.arg1, "-1", info.getFileName().replace(".zip", "")));
                } else {
                    webView.loadUrl(String.format(Locale.ENGLISH, "javascript:appBridge.goDownloadProgress(%d,%f,'%s')", msg.arg1, info.getProgressPercent(), info.getFileName().replace(".zip", "")));
                }
                break;

            case HANDLE_ACTION_SHOW_UPGRADE_DIALOG:
                // obj is the dialog message, and the WebView's context must be a FragmentActivity.
                UpdateDialog dlg = UpdateDialog.getInstance((String) msg.obj, SettingManager.getInstance().getAppIconRes());
                dlg.show(((FragmentActivity) webView.getContext()).getSupportFragmentManager(), "update");
                break;

            case HANDLE_ACTION_LOAD_PAGE:
                if (msg.getData() != null) {
                    webView.loadUrl((String) msg.obj);
                    // With arg1 == 1 the history is cleared after the load is started.
                    if (msg.arg1 == 1) {
                        webView.clearHistory();
                    }
                }
                break;

        }

        return false;
    }

}
