/*
 * Starts the game activity chosen by the subclass and passes the GameSetting as an extra under
 * KEY_SETTING, which GameActivity reads back. With the default request code -1 it uses
 * startActivity; any other value set through setRequestCode uses startActivityForResult, so the
 * result returns to the launching activity.
 */
package tw.com.obdalio.gamecore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class GameLauncher {
    public static final int NONE_REQUEST_CODE = -1;

    private Activity activity;
    private GameSetting gameSetting;
    private int requestCode = NONE_REQUEST_CODE;

    public static final String KEY_SETTING = "game_setting";

    public GameLauncher(Activity activity, GameSetting gameSetting) {
        this.activity = activity;
        this.gameSetting = gameSetting;
    }

    public GameSetting getGameSetting() {
        return gameSetting;
    }

    public final Context getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void launch() {
        Class gameClass = getLaunchClass();
        if (gameClass == null) {
            throw new NullPointerException("Can not find the game class");
        }
        Intent launchIntent = new Intent(activity, gameClass);
        launchIntent.putExtra(KEY_SETTING, gameSetting);
        // Read through the getter, so a subclass that overrides getRequestCode decides the launch
        // mode.
        int requestCode = getRequestCode();
        if (requestCode != NONE_REQUEST_CODE) {
            activity.startActivityForResult(launchIntent, requestCode);
        } else {
            activity.startActivity(launchIntent);
        }
    }

    protected abstract Class getLaunchClass();
}
