// Stand-in for the settings of the live game modules (48/49), which can't be had here.
package livegame;

import android.content.Context;

import tw.com.obdalio.gamecore.GameConfig;

/**
 * The live game's settings, shared by its activity and service.
 */
public class LiveGameConfig extends GameConfig {

    public LiveGameConfig(Context context) {
        super(context);
    }

    @Override
    protected String getMpsGameConfigName() {
        return "live_game";
    }
}
