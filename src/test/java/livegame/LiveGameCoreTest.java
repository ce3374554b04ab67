package livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tw.com.obdalio.gamecore.GameConfig;
import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameEventQueue;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.GameTicket;
import tw.com.obdalio.gamecore.event.HeartBeatEvent;

/**
 * The game core's rules through the live game's service and the SmartFox client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveGameCoreTest {

    private GameServer server;

    /** Records each callback of one service as "name [detail] @thread". */
    static final class Recorder implements GameService.GameServiceListener,
            GameService.InitializeListener {
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        /** The gameLogin answer expected: the account and session IDs the game sent. */
        final String login;
        LiveGameService service;

        Recorder(String login) {
            this.login = login;
        }

        private void add(String s) {
            seen.add(s + " @" + Thread.currentThread().getName());
        }

        String next(long ms) throws InterruptedException {
            return seen.poll(ms, TimeUnit.MILLISECONDS);
        }

        /** Asserts the login and the initial events; returns what comes next. */
        String loggedIn() throws InterruptedException {
            assertEquals("connect @SFSEvents", next(2000));
            assertEquals("progress gameLogin " + login + " @SFSEvents", next(2000));
            assertEquals("progress tableInfo {\"tableId\":1} @SFSEvents", next(2000));
            assertEquals("complete @SFSEvents", next(2000));
            return next(2000);
        }

        public void onConnect() { add("connect"); }
        public void onDisconnect() { add("disconnect"); }
        public void onNotify(GameEvent e) {
            add("notify " + e.getEventName() + " " + ((HeartBeatEvent) e).getHeartbeat());
        }
        public void onProgress(GameEvent e) {
            add("progress " + e.getEventName() + " "
                    + ((LiveEventParser.LiveEvent) e).getParams().toJson());
        }
        public void onComplete() { add("complete"); }
    }

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    static GameTicket ticket(int port) {
        return new Gson().fromJson("{\"sessionID\":[\"s1\",\"s2\"],\"zone\":\"LIVE\",\"gsInfo\":[{\"ip\":"
                + "\"127.0.0.1\",\"httpPort\":\"0\",\"socketPort\":\"" + port + "\"}]}", GameTicket.class);
    }

    private Recorder connect(int port, GameService.GameServiceListener... more) {
        Recorder recorder = new Recorder("{\"account\":\"u1\",\"sessionID0\":\"s1\",\"sessionID1\":\"s2\"}");
        recorder.service = Robolectric.setupService(LiveGameService.class);
        GameConfig config = recorder.service.getGameConfig();
        config.setAccount("u1");
        config.setPassword("s1;s2;");
        config.setSessionIdList(Arrays.asList("s1", "s2"));
        recorder.service.addGameServiceListener(recorder);
        for (GameService.GameServiceListener listener : more) {
            recorder.service.addGameServiceListener(listener);
        }
        recorder.service.addInitializeListener(recorder);
        recorder.service.connect(ticket(port));
        return recorder;
    }

    @Test
    public void initialEventsThenHeartbeatEveryFiveSecondsFromTheEventQueue() throws Exception {
        Recorder game = connect(server.port());
        long before = System.currentTimeMillis();
        String first = game.loggedIn();
        assertTrue(first, first.matches("notify heartbeat \\d+ @GameEventQueue"));
        long answered = Long.parseLong(first.split(" ")[2]);
        assertTrue(first, answered >= before && answered <= System.currentTimeMillis());
        assertNull(game.next(4000));
        String second = game.next(2000);
        assertTrue(String.valueOf(second), second != null && second.startsWith("notify heartbeat"));
        game.service.disconnect();
    }

    @Test
    public void noConnectionWithinTenSecondsDisconnects() throws Exception {
        int nobody = server.port();
        server.stop();
        server = GameServer.start();
        Recorder game = connect(nobody);
        assertNull(game.next(9000));
        assertEquals("disconnect @ConnectionTimeoutMonitor", game.next(2500));
    }

    @Test
    public void disconnectAndConnectionLossReachTheListeners() throws Exception {
        Recorder game = connect(server.port());
        game.loggedIn();
        game.service.disconnect();
        assertTrue(String.valueOf(game.next(2000)).startsWith("disconnect"));
        assertNull(game.service.getNetworkMonitor());

        Recorder other = connect(server.port());
        other.loggedIn();
        server.stop();
        assertEquals("disconnect @SFSEvents", other.next(2000));
        other.service.disconnect();
        server = GameServer.start();
    }

    @Test
    public void aListenerAddedWhileAnEventIsDeliveredLeavesTheDeliveryRunning() throws Exception {
        CountDownLatch delivering = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        Thread[] queue = new Thread[1];
        Throwable[] died = new Throwable[1];
        Recorder game = connect(server.port(), new GameService.GameServiceListener() {
            public void onConnect() { }
            public void onDisconnect() { }
            public void onNotify(GameEvent event) {
                if (queue[0] == null) {
                    queue[0] = Thread.currentThread();
                    queue[0].setUncaughtExceptionHandler((t, e) -> died[0] = e);
                    delivering.countDown();
                    try {
                        added.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        game.loggedIn();
        assertTrue(delivering.await(2, TimeUnit.SECONDS));
        game.service.addGameServiceListener(new Recorder(null));
        added.countDown();
        queue[0].join(1000);
        assertNull(String.valueOf(died[0]), died[0]);
        game.service.disconnect();
    }

    @Test
    public void unregisterJustAfterThePullThreadTookAnEventEndsItQuietly() throws Exception {
        GameEventQueue queue = new GameEventQueue();
        queue.register(event -> { });
        Thread pull = ReflectionHelpers.getField(ReflectionHelpers.getField(queue, "pullHandler"), "handler");
        Throwable[] died = new Throwable[1];
        pull.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        for (int i = 0; i < 100 && pull.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        synchronized (queue) { // the pull thread takes the event once unregister is done
            queue.push(new GameEvent("heartbeat"));
            queue.unregister();
        }
        pull.join(2000);
        assertFalse(pull.isAlive());
        assertNull(String.valueOf(died[0]), died[0]);
    }
}
