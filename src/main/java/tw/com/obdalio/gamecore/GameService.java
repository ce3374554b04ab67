/*
 * Bound service that talks to the game server through a SmartFox client and passes results on to
 * listeners. connect arms a 10-second timeout and opens the socket; on connection the stored
 * account and password are sent as a server login, and on login the stored session IDs are sent as
 * a game login. Extension responses are first matched against initial-event parsers, which feed
 * InitializeListeners until none remain. After that the event queue is registered, and later
 * parsed events travel through GameEventQueue to GameServiceListener.onNotify on the queue's
 * thread. Heartbeats go out every five seconds once runHeartBeatTimerTask is called.
 */
package tw.com.obdalio.gamecore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;

import tw.com.obdalio.gamecore.event.HeartBeatEvent;
import tw.com.obdalio.gamecore.smartfox.GenHeartbeatRequest;
import tw.com.obdalio.gamecore.smartfox.LoginGameRequest;
import tw.com.obdalio.gamecore.smartfox.LoginServerRequest;
import tw.com.obdalio.gamecore.smartfox.SmartFoxClient;
import tw.com.obdalio.gamecore.smartfox.SmartFoxRequest;

/**
 * Base class to create a game service.
 */
public abstract class GameService extends Service {

    /**
     * A CopyOnWriteArrayList (set in onCreate), so listeners may add or remove themselves while
     * onConnect, onDisconnect or onNotify iterate, even from the queue thread.
     */
    private List<GameServiceListener> gameServiceListeners;
    private HashMap<String, GameEventParser<ISFSObject>> gameEventParserMap;
    private boolean enableDebug;
    private SmartFoxClient smartFoxClient;
    private IEventListener smartFoxEventListener = new IEventListener() {
        @Override
        public void dispatch(BaseEvent baseEvent) throws SFSException {
            String smartFoxEventType = baseEvent.getType();
            // Types are compared case-insensitively; any type other than these four is ignored.
            if (smartFoxEventType.equalsIgnoreCase(SFSEvent.CONNECTION)) {
                onConnection(baseEvent);
            } else if (smartFoxEventType.equalsIgnoreCase(SFSEvent.CONNECTION_LOST)) {
                onConnectionLost(baseEvent);
            } else if (smartFoxEventType.equalsIgnoreCase(SFSEvent.LOGIN)) {
                onLogin();
            } else if (smartFoxEventType.equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
                onExtensionResponse(baseEvent);
            }
        }

        /**
         * Connecting result completion, then send {@link LoginServerRequest} to MPS.
         */
        private void onConnection(BaseEvent baseEvent) {
            // On success the timeout is stopped first and the listeners hear of the connection,
            // then the stored account and password are sent as the server login.
            boolean isSuccess = baseEvent.getArguments().get("success").equals(true);
            if (isSuccess) {
                connectionTimeoutMonitor.stop();
                onConnect();
                String account = getGameConfig().getAccount();
                String password = getGameConfig().getPassword();
                smartFoxClient.send(new LoginServerRequest(account, password));
            } else {
                error("Failed arguments in connection");
            }
        }

        private void onConnectionLost(BaseEvent baseEvent) {
            // Losing the link also stops the timeout, so its timer cannot call disconnect later;
            // the SmartFox listener is removed afterwards.
            connectionTimeoutMonitor.stop();
            onDisconnect();
            smartFoxClient.removeIEventListener();
        }

        private void onLogin() {
            List<String> sessionIdList = getGameConfig().getSessionIdList();
            String[] sessionArray = sessionIdList.toArray(new String[sessionIdList.size()]);
            smartFoxClient.send(new LoginGameRequest(sessionArray));
        }

        private void onExtensionResponse(BaseEvent baseEvent) {
            String commandName = baseEvent.getArguments().get("cmd").toString();

            GameEventParser gameEventParser;
            // While initial parsers remain, a command is first looked up among them; once that map
            // is empty every command goes to the regular parsers.
            if (gameInitialEventParserMap.isEmpty()) {
                // Go to common flow
                gameEventParser = null;
            } else {
                gameEventParser =
                        gameInitialEventParserMap.get(commandName);
            }

            // Cannot find a initial event
            if (gameEventParser == null) {
                gameEventParser = gameEventParserMap.get(commandName);
                ISFSObject data = getSFSObject(baseEvent);
                if (gameEventParser == null) {
                    error("Event " + commandName + " can be found");
                    return;
                }
                GameEvent gameEvent = gameEventParser.parse(data);
                // A heartbeat reply resets the heartbeat monitor, then it is queued like any other
                // event.
                if (gameEvent.getEventName().equals(HeartBeatEvent.EVENT_NAME)) {
                    resetHeartBeat();
                }
                // push can block this thread while the queue holds 100 events, until the queue
                // thread takes one.
                gameEventQueue.push(gameEvent);
            } else {
                // Deal the initial event
                GameEvent gameEvent = gameEventParser.parse(getSFSObject(baseEvent));
                onInitialProgress(gameEvent);
                String eventName = gameEventParser.getEventName();
                // The map is keyed by getEventName at registration, so this removes the entry just
                // used; e.g. with two initial parsers, two matching responses are needed before
                // onInitialComplete.
                gameInitialEventParserMap.remove(eventName);
            }

            // Wait until all initial events are done.
            if (gameInitialEventParserMap.isEmpty()) {
                // A registered queue marks initialization as done, so onInitialComplete runs once
                // per service instance. With no initial parsers at all, the first extension
                // response completes it.
                if (gameEventQueue.isRegister()) {
                    return;
                }
                onInitialComplete();
                gameEventQueue.register(gameEventQueueListener);
            }
        }

        private ISFSObject getSFSObject(BaseEvent baseEvent) {
            // The "params" argument is cast to SFSObject and returned as ISFSObject.
            return (SFSObject) baseEvent.getArguments().get("params");
        }
    };
    private static final String TAG = "GameService";
    private NetworkMonitor networkMonitor;
    private HashMap<String, GameEventParser<ISFSObject>> gameInitialEventParserMap;
    private ArrayList<InitializeListener> initializeListeners;
    private GameEventQueue gameEventQueue;
    /**
     * Runs on the queue's own thread, so GameServiceListener.onNotify is called off the main
     * thread.
     */
    private GameEventQueue.GameEventQueueListener gameEventQueueListener =
            new GameEventQueue.GameEventQueueListener() {
                @Override
                public void onPull(GameEvent event) {
                    onNotify(event);
                }
            };
    private ConnectionTimeoutMonitor connectionTimeoutMonitor;
    private ArrayList<DebugListener> debugListeners;

    protected GameService() {
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    /**
     * Looks up a regular parser by event name; the result is null when none was added under that
     * name.
     */
    public GameEventParser<ISFSObject> getGameEventParserMap(String eventName) {
        return gameEventParserMap.get(eventName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        iniSmartFox();
        gameServiceListeners = new CopyOnWriteArrayList<>();
        gameEventParserMap = new HashMap<>();

        // Off by default, so debug and error log nothing until enableDebug(true).
        enableDebug = false;
        gameEventQueue = new GameEventQueue();
        initializeListeners = new ArrayList<>();
        gameInitialEventParserMap = new HashMap<>();
        connectionTimeoutMonitor = new ConnectionTimeoutMonitor();

        debugListeners = new ArrayList<>();
    }

    /**
     * Server responses handle from SFS library.
     */
    private void iniSmartFox() {
        smartFoxClient = new SmartFoxClient(smartFoxEventListener);
    }

    /**
     * Send the request to MPS and SmartFox will handle the request.
     */
    protected void sendGameRequest(SmartFoxRequest request) {
        smartFoxClient.send(request);

    }

    protected void runHeartBeatTimerTask() {
        // Only one monitor runs at a time; disconnect clears it, so a later call starts a new one.
        if (networkMonitor != null) {
            return;
        }
        networkMonitor = new NetworkMonitor();
        networkMonitor.start();
    }

    protected void resetHeartBeat() {
        if (getNetworkMonitor() == null) {
            return;
        }

        getNetworkMonitor().reset();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind asks the subclass for a binder; GameActivity casts it to its own binder type.
        return getGameServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    public void connect(GameTicket gameTicket) {
        // The timeout is armed before connecting; if no successful CONNECTION event stops it
        // within 10 seconds, its timer thread calls disconnect.
        connectionTimeoutMonitor.start();
        // When connect reports false, only an error is logged; the armed timeout still calls
        // disconnect after 10 seconds.
        if (!smartFoxClient.connect(gameTicket)) {
            error("Failed connection parameter");
        }
    }


    /**
     * Stops heartbeats and the connection timeout, closes the SmartFox connection and notifies
     * listeners; also called from onDestroy and from the timeout timer thread.
     */
    public void disconnect() {
        connectionTimeoutMonitor.stop();
        if (networkMonitor != null) {
            networkMonitor.stop();
            networkMonitor = null;
        }
        smartFoxClient.disconnect();
        // onDisconnect is sent whether or not a connection existed.
        onDisconnect();
    }

    public void addInitializeListener(InitializeListener listener) {
        initializeListeners.add(listener);
    }

    public void addGameServiceListener(GameServiceListener listener) {
        gameServiceListeners.add(listener);
    }

    public void removeGameServiceListener(GameServiceListener listener) {
        gameServiceListeners.remove(listener);
    }

    public void addGameEventParser(GameEventParser<ISFSObject> parser) {
        // A second parser with the same event name replaces the first.
        gameEventParserMap.put(parser.getEventName(), parser);
    }

    public void addGameInitialEventParser(GameEventParser<ISFSObject> parser) {
        // A parser added after initialization still gets its response through onInitialProgress,
        // but onInitialComplete does not run again because the queue is already registered.
        gameInitialEventParserMap.put(parser.getEventName(), parser);
    }

    /**
     * true:show the debug log in logcat and notify the {@link DebugListener}s.
     */
    public void enableDebug(boolean actived) {
        enableDebug = actived;
    }

    /**
     * Called only when debug is on; the listeners run on whichever thread logged.
     */
    private void log(String message) {
        Log.d(TAG, message);
        for (DebugListener listener : debugListeners) {
            listener.onDebug(message);
        }
    }

    public void addDebugListener(DebugListener listener) {
        debugListeners.add(listener);
    }

    public void removeDebugListener(DebugListener listener) {
        debugListeners.remove(listener);
    }

    public void debug(String message) {
        if (!enableDebug) {
            return;
        }
        log(message);
    }

    public void error(String message) {
        if (!enableDebug) {
            return;
        }
        log("[ERROR] " + message);
    }

    private void onConnect() {
        for (GameServiceListener listener : gameServiceListeners) {
            listener.onConnect();
        }
    }

    private void onDisconnect() {
        for (GameServiceListener listener : gameServiceListeners) {
            listener.onDisconnect();
        }
    }

    private void onNotify(GameEvent gameEvent) {
        for (GameServiceListener listener : gameServiceListeners) {
            listener.onNotify(gameEvent);
        }
    }

    private void onInitialProgress(GameEvent gameEvent) {
        for (InitializeListener listener : initializeListeners) {
            listener.onProgress(gameEvent);
        }
    }

    private void onInitialComplete() {
        for (InitializeListener listener : initializeListeners) {
            listener.onComplete();
        }
    }

    public abstract GameConfig getGameConfig();

    protected abstract GameServiceBinder getGameServiceBinder(GameService gameService);

    /**
     * Disconnect if the connection is not established within the time limit ( 10s ).
     */
    private class ConnectionTimeoutMonitor {
        /**
         * 10 * 1000 ms = 10 seconds, used as a one-shot delay.
         */
        private static final int CONNECTION_TIME_OUT_LIMIT = 10 * 1000; // ms
        private Timer timer;

        public void start() {
            if (timer != null) {
                return;
            }
            // When the task fires, disconnect calls stop, which clears timer, so the next connect
            // can arm it again.
            timer = new Timer(ConnectionTimeoutMonitor.class.getSimpleName());
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    disconnect();
                }
            }, CONNECTION_TIME_OUT_LIMIT);
        }

        public void stop() {
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Send a heartbeat request to MPS periodically.
     */
    private class NetworkMonitor {
        private static final int HEART_BEAT_INTERVAL = 5 * 1000; // ms
        private static final int HEART_BEAT_TIMEOUT = 3 * 1000;
        private Timer timer;
        private boolean isConnected = false;

        public void start() {
            if (timer != null) {
                return;
            }
            timer = new Timer(NetworkMonitor.class.getSimpleName());
            // Repeats with a delay of 0 ms before the first request and 5000 ms between requests,
            // on the timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendGameRequest(new GenHeartbeatRequest());
                }
            }, 0, HEART_BEAT_INTERVAL);
        }

        public void reset() {
            if (timer == null) {
                return;
            }
            // Marks that a reply arrived and purges cancelled tasks from the timer's queue; the
            // repeating schedule keeps its timing.
            isConnected = true;
            timer.purge();
        }

        public void stop() {
            if (timer == null) {
                return;
            }

            // A cancelled Timer cannot schedule again, so the field is cleared and start creates a
            // new one.
            timer.cancel();
            timer = null;
        }
    }

    public interface GameServiceListener {
        /**
         * Provide some methods when notifying status for connect-related process.
         */

        /**
         * Called when mps connection is successful.
         */
        void onConnect();

        /**
         * Called when the socket connection is broken.
         */
        void onDisconnect();

        /**
         * Called when general notifications are received from mps.
         */
        void onNotify(GameEvent event);
    }

    public interface DebugListener {
        void onDebug(String message);
    }

    /**
     * Set some data to prepare for the entry parameters.
     * <b>Usage</b>:
     * <br></br>
     * <br>0. Add the {@link GameEventParser} first.</br>
     * <br>1. {@link #onProgress(GameEvent)} } use to set the variables.</br>
     * <br>2. {@link #onComplete()} when finished the initialization.</br>
     */
    public interface InitializeListener {
        /**
         * Called when got the initial event.
         */
        void onProgress(GameEvent event);

        /**
         * Called when all {@link #onProgress(GameEvent)} are ready.
         */
        void onComplete();
    }
}
