/*
 * Builds the game launch intent. It picks the phone-bet activity when the ticket's isTelAccount is
 * true and the net-bet activity otherwise, then puts the GameSetting under the same "game_setting"
 * key that GameActivity reads.
 */
package tw.com.obdalio.gamecore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class MPSGameDivider {

    public static final String KEY_SETTING = "game_setting";

    public void launch(Activity activity, GameSetting gameSetting) {
        activity.startActivity(getLaunchIntent(activity, gameSetting));
    }

    public Intent getLaunchIntent(Context context, GameSetting gameSetting) {
        Class gameClass;
        if (gameSetting.getTicketInfo().isTelAccount()) {
            gameClass = getPhoneBetActivity();
        } else {
            gameClass = getNetBetActivity();
        }
        if (gameClass == null) {
            // If the subclass returns null for the chosen branch, launch throws before anything
            // starts.
            throw new NullPointerException("Can not find the game class");
        }
        Intent launchIntent = new Intent(context, gameClass);
        launchIntent.putExtra(KEY_SETTING, gameSetting);
        return launchIntent;
    }


    protected abstract Class getPhoneBetActivity();

    protected abstract Class getNetBetActivity();

}
