package tw.com.obdalio.gamecore.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the intent that opens a live video page in a web view; the class is named in
 * assets/mpsgame.json and created by reflection.
 */
public interface IWebView {

    Intent generateIntent(Activity context, String sessionId, String url);
}
