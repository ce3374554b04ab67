package tw.com.obdalio.gamecore;

import android.os.Binder;

/**
 * What a {@link GameService} returns from onBind: gives the bound activity its service.
 */
public class GameServiceBinder extends Binder {

    private GameService gameService;

    public GameServiceBinder(GameService gameService) {
        this.gameService = gameService;
    }

    public GameService getService() {
        return gameService;
    }
}
