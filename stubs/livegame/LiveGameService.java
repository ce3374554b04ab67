// Stand-in for the game service of the live game modules (48/49), which can't be had here.
package livegame;

import tw.com.obdalio.gamecore.GameConfig;
import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.GameServiceBinder;
import tw.com.obdalio.gamecore.MPSGameService;
import tw.com.obdalio.gamecore.Table;
import tw.com.obdalio.gamecore.parser.HeartBeatParser;

/**
 * The live game's connection: the game login answers "gameLogin" and "tableInfo" first, the table
 * becomes the main table, then the heartbeat runs.
 */
public class LiveGameService extends MPSGameService<Table> {

    public static final String EVENT_GAME_LOGIN = "gameLogin";
    public static final String EVENT_TABLE_INFO = "tableInfo";

    private LiveGameConfig gameConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        addGameEventParser(new HeartBeatParser(this));
        addGameInitialEventParser(new LiveEventParser(this, EVENT_GAME_LOGIN));
        addGameInitialEventParser(new LiveEventParser(this, EVENT_TABLE_INFO));
        addInitializeListener(new InitializeListener() {
            @Override
            public void onProgress(GameEvent event) {
                if (EVENT_TABLE_INFO.equals(event.getEventName())) {
                    Table table = new Table(((LiveEventParser.LiveEvent) event).getParams().getInt("tableId"));
                    addTable(table);
                    setMainTable(table);
                }
            }

            @Override
            public void onComplete() {
                runHeartBeatTimerTask();
            }
        });
    }

    @Override
    public GameConfig getGameConfig() {
        if (gameConfig == null) {
            gameConfig = new LiveGameConfig(this);
        }
        return gameConfig;
    }

    @Override
    protected GameServiceBinder getGameServiceBinder(GameService gameService) {
        return new GameServiceBinder(gameService);
    }
}
