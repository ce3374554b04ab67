package tw.com.obdalio.gamecore.live;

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
