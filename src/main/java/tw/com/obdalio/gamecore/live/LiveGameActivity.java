package tw.com.obdalio.gamecore.live;

import android.os.Bundle;
import android.widget.TextView;

import tw.com.obdalio.gamecore.GameActivity;
import tw.com.obdalio.gamecore.GameConfig;
import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.GameServiceBinder;
import tw.com.obdalio.gamecore.R;
import tw.com.obdalio.gamecore.event.HeartBeatEvent;

/**
 * The live game screen: binds LiveGameService, connects with the launch ticket and shows the
 * connection state and the last event.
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
            show(stateView, getString(R.string.live_state_connected));
        }

        @Override
        public void onDisconnect() {
            show(stateView, getString(R.string.live_state_disconnected));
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
            show(stateView, getString(R.string.live_state_ready, service.getMainTable().getId(), account));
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
        setContentView(R.layout.live_game);
        stateView = (TextView) findViewById(R.id.live_game_state);
        eventView = (TextView) findViewById(R.id.live_game_event);
        stateView.setText(R.string.live_state_connecting);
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
        show(eventView, getString(R.string.live_last_event, text));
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
