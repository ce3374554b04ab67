package livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velrotro.gpms365.AppHost;

import backend.BackendServer;
import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import tw.com.obdalio.gamecore.GameConfig;
import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameLauncher;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.GameSetting;
import tw.com.obdalio.gamecore.GameTicket;
import tw.com.obdalio.gamecore.MPSGameDivider;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.Html5GameInterface;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import ticketgame.TicketGameActivity;

/**
 * H9: the H5 lobby's openMpsGame starts the live games through MPSGameApp and assets/mpsgame.json;
 * G2: a GameLauncher's launch, the settings the game keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LiveGameLaunchTest {

    private static BackendServer backend;
    private static GameServer gameServer;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = BackendServer.start();
        System.setProperty("gamehall.server", backend.baseUrl());
        gameServer = GameServer.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        gameServer.stop();
        backend.stop();
        System.clearProperty("gamehall.server");
    }

    /** The ticket as the lobby hands it on: the backend's ticket JSON, at the game server. */
    private static String ticketJson(int port) {
        return "{\"status\":\"0000\",\"errorCode\":0,\"gameType\":3,\"machineType\":48,\"isRecovery\":false,"
                + "\"mNum\":1,\"sessionID\":[\"sess-1\",\"sess-2\"],\"zone\":\"GAME_ZONE\",\"serverID\":1,"
                + "\"gsInfo\":[{\"ip\":\"127.0.0.1\",\"httpPort\":\"" + port + "\",\"socketPort\":\""
                + port + "\"}]}";
    }

    /** The page's openMpsGame call in the H5 lobby; returns the lobby's next started activity. */
    private static ShadowActivity.IntentForResult openMpsGame(int game) throws Exception {
        final WebViewActivity lobby = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra(WebViewActivity.INTENT_URL, backend.baseUrl() + "login/mobile168.jsp"))
                .setup().get();
        final Html5GameInterface bridge = (Html5GameInterface)
                shadowOf((WebView) lobby.findViewById(R.id.webView)).getJavascriptInterface("Android");
        AppHost.page(() -> bridge.openMpsGame(game, ticketJson(gameServer.port()), "token-acct01", "acct01"));
        return shadowOf(lobby).getNextStartedActivityForResult();
    }

    private ServiceController<LiveGameService> serviceController;

    /** Android ends the service once the game unbinds; Robolectric leaves that to the test. */
    @After
    public void endService() {
        if (serviceController != null) {
            serviceController.destroy();
        }
    }

    /** Starts the live game as Android would: its service bound, the launch intent given. */
    private ActivityController<LiveGameActivity> startLiveGame(Intent launch, final String[] login) {
        serviceController = Robolectric.buildService(LiveGameService.class).create();
        LiveGameService service = serviceController.get();
        service.addInitializeListener(new GameService.InitializeListener() {
            public void onProgress(GameEvent event) {
                if (login[0] == null) {
                    login[0] = ((LiveEventParser.LiveEvent) event).getParams().toJson();
                }
            }
            public void onComplete() {
            }
        });
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), LiveGameService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), LiveGameService.class),
                service.onBind(bind));
        return Robolectric.buildActivity(LiveGameActivity.class, launch).setup();
    }

    /** The game screen's texts once it is in game and has had a heartbeat. */
    private static String inGame(Activity game) throws Exception {
        return AppHost.idleUntil(() -> {
            String texts = AppHost.texts(game.getWindow().getDecorView());
            return texts.contains("In game at table 1 as ") && texts.contains("heartbeat") ? texts : null;
        }, 5000);
    }

    @Test
    public void h9Opens48AsTheLiveGameWhichLogsInWithTheTicketAndShowsEvents() throws Exception {
        ShadowActivity.IntentForResult started = openMpsGame(48);
        assertEquals(777, started.requestCode);
        assertEquals(LiveGameActivity.class.getName(), started.intent.getComponent().getClassName());
        GameSetting setting = (GameSetting) started.intent.getSerializableExtra(MPSGameDivider.KEY_SETTING);
        assertEquals("acct01", setting.getAccount());

        final String[] login = new String[1];
        ActivityController<LiveGameActivity> game = startLiveGame(started.intent, login);
        AppHost.idleUntil(() -> login[0], 5000);
        assertEquals("{\"account\":\"acct01\",\"sessionID0\":\"sess-1\",\"sessionID1\":\"sess-2\"}", login[0]);
        assertTrue(inGame(game.get()).startsWith("In game at table 1 as acct01|Last event: heartbeat "));
        shot(game.get(), "live-game.png");

        // A rotation is handled by the game itself (configChanges): the same screen stays in game,
        // and Android's check that super.onConfigurationChanged ran (mCalled) holds.
        LiveGameActivity before = game.get();
        Configuration portrait = new Configuration(ReflectionHelpers.<Configuration>getField(before, "mCurrentConfig"));
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        ReflectionHelpers.setField(before, "mCalled", false);
        game.configurationChange(portrait);
        assertTrue(before == game.get() && (boolean) ReflectionHelpers.getField(before, "mCalled"));
        game.destroy();
    }

    @Test
    public void h9Opens38AsTheTicketGameWithTheTicketString() throws Exception {
        ShadowActivity.IntentForResult started = openMpsGame(38);
        int port = gameServer.port();
        assertEquals(port + ";GAME_ZONE;acct01;1;sess-1,sess-2;127.0.0.1;" + port + ";en;38;1;",
                started.intent.getStringExtra("ticket"));
        Activity game = Robolectric.buildActivity(TicketGameActivity.class, started.intent).setup().get();
        assertTrue(AppHost.texts(game.getWindow().getDecorView()).contains("ticket: " + port + ";GAME_ZONE"));
    }

    @Test
    public void g2LauncherStartsTheGameWhichKeepsTheSettings() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameSetting setting = new GameSetting();
        setting.setTicketInfo(new Gson().fromJson(ticketJson(gameServer.port()), GameTicket.class));
        setting.setAccount("acct02");
        setting.setLanguage("zh_TW");
        setting.setIsMute(true);
        GameLauncher launcher = new GameLauncher(host, setting) {
            @Override
            protected Class getLaunchClass() {
                return LiveGameActivity.class;
            }
        };
        launcher.setRequestCode(5);
        launcher.launch();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);

        ActivityController<LiveGameActivity> game = startLiveGame(started.intent, new String[1]);
        assertTrue(inGame(game.get()).startsWith("In game at table 1 as acct02|"));
        GameConfig kept = new LiveGameConfig(RuntimeEnvironment.getApplication());
        assertEquals("acct02 sess-1;sess-2; [sess-1, sess-2] zh true", kept.getAccount() + " " + kept.getPassword()
                + " " + kept.getSessionIdList() + " " + kept.getLanguage() + " " + kept.isMute());
        game.destroy();
    }

    private static void shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/" + name)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
