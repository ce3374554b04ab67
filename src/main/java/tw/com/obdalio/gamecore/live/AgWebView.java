package tw.com.obdalio.gamecore.live;

import android.app.Activity;
import android.content.Intent;

import tw.com.obdalio.gamecore.interfaces.IWebView;
import tw.com.obdalio.showgirl.activity.WebViewActivity;

/**
 * The AG live video (999 in assets/mpsgame.json): its URL in the game hall's web view, which sets
 * the session cookies itself.
 */
public class AgWebView implements IWebView {

    @Override
    public Intent generateIntent(Activity context, String sessionId, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.INTENT_URL, url);
        return intent;
    }
}
