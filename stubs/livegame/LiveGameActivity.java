// Stand-in for the game screen of the live game modules (48/49), which can't be had here.
package livegame;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.obdalio.gamecore.GameActivity;
import tw.com.obdalio.gamecore.GameConfig;
import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.GameServiceBinder;
import tw.com.obdalio.gamecore.event.HeartBeatEvent;

/**
 * The live game screen: binds LiveGameService, connects with the launch ticket and shows the
 * connection state and the last event, on a screen built in code.
 */
public class LiveGameActivity extends GameActivity<GameServiceBinder> {

    private LiveGameConfig gameConfig;
    private TextView stateView;
    private TextView eventView;
    /**
     * The account the server logged in, from its "gameLogin" answer.
     */
    private String account;

    private GameService.GameServiceListener serviceListener = new GameService.GameServiceListener() {
        @Override
        public void onConnect() {
            show(stateView, "Connected");
        }

        @Override
        public void onDisconnect() {
            show(stateView, "Disconnected");
        }

        @Override
        public void onNotify(GameEvent event) {
            showEvent(event);
        }
    };

    private GameService.InitializeListener initializeListener = new GameService.InitializeListener() {
        @Override
        public void onProgress(GameEvent event) {
            if (LiveGameService.EVENT_GAME_LOGIN.equals(event.getEventName())) {
                account = ((LiveEventParser.LiveEvent) event).getParams().getUtfString("account");
            }
            showEvent(event);
        }

        @Override
        public void onComplete() {
            LiveGameService service = (LiveGameService) getGameServiceBinder().getService();
            show(stateView, "In game at table " + service.getMainTable().getId() + " as " + account);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectService(LiveGameService.class);
    }

    @Override
    protected void onDestroy() {
        if (getGameServiceBinder() != null) {
            getGameServiceBinder().getService().removeGameServiceListener(serviceListener);
        }
        super.onDestroy();
    }

    @Override
    protected GameConfig getGameConfig() {
        if (gameConfig == null) {
            gameConfig = new LiveGameConfig(this);
        }
        return gameConfig;
    }

    @Override
    protected void iniFragment() {
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        eventView = new TextView(this);
        screen.addView(stateView);
        screen.addView(eventView);
        setContentView(screen);
        stateView.setText("Connecting…");
    }

    @Override
    protected GameActivityListener getGameActivityListener() {
        return new GameActivityListener() {
            @Override
            public void onGameInitial() {
                GameService service = getGameServiceBinder().getService();
                service.addGameServiceListener(serviceListener);
                service.addInitializeListener(initializeListener);
            }

            @Override
            public void onGameServiceConnected() {
                getGameServiceBinder().getService().connect(getGameTicket());
            }
        };
    }

    /**
     * Events arrive on the SmartFox and event queue threads.
     */
    private void showEvent(GameEvent event) {
        String text = event.getEventName();
        if (event instanceof HeartBeatEvent) {
            text += " " + ((HeartBeatEvent) event).getHeartbeat();
        } else if (event instanceof LiveEventParser.LiveEvent) {
            text += " " + ((LiveEventParser.LiveEvent) event).getParams().toJson();
        }
        show(eventView, "Last event: " + text);
    }

    private void show(final TextView view, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }
}
