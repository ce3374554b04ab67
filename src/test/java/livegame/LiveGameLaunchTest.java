/*
 * Tests that the H5 lobby's openMpsGame call starts the right game, and that GameLauncher starts
 * the live game and stores its settings. One backend is started for the whole class, and every
 * test reads its base URL. playFromLobby chains four helpers: lobby opens MainActivity and follows
 * it to the WebViewActivity it starts, pageTicket fetches a ticket over HTTP with the login
 * cookie, openMpsGame calls the page's "Android" bridge, and startLiveGame binds a LiveGameService
 * before the activity is set up. Each service that startLiveGame creates is kept in services and
 * destroyed after its test.
 */
package livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velrotro.gpms365.AppHost;
import com.velrotro.gpms365.MainActivity;

import backend.BackendServer;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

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
import tw.com.obdalio.gamecore.GameLauncher;
import tw.com.obdalio.gamecore.GameSetting;
import tw.com.obdalio.gamecore.GameTicket;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.Html5GameInterface;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import ticketgame.TicketGameActivity;

/**
 * The H5 lobby's openMpsGame starts the live games through MPSGameApp and assets/mpsgame.json, with
 * the ticket the page gets from the API host; a GameLauncher's launch, the settings the game keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LiveGameLaunchTest {

    /**
     * Shared by all tests: started before the first test and stopped after the last. pageTicket
     * and the port check both read its baseUrl.
     */
    private static BackendServer backend;
    /**
     * Filled by startLiveGame. Robolectric does not end a bound service by itself, so endServices
     * destroys each one after every test.
     */
    private final List<ServiceController<LiveGameService>> services = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopBackend(backend);
    }

    /** Android ends the service once the game unbinds; Robolectric leaves that to the test. */
    @After
    public void endServices() {
        services.forEach(ServiceController::destroy);
    }

    /** The page's part: it logs in with its token and fetches the game's ticket from the API host. */
    private static String pageTicket(String token, int game) throws Exception {
        // Asking this connection for its Set-Cookie header at 84 is what sends the login request.
        // The ticket request then carries the session this login opened.
        URLConnection login = new URL(backend.baseUrl() + "mobileAppLogin.do?x=" + token).openConnection();
        URLConnection ticket = new URL(backend.baseUrl() + "MobileGeneralServlet.do?action=3&gameType=3&machineType="
                + game).openConnection();
        // Only the name=value pair before the first ';' is sent back, so "id=abc; Path=/" becomes
        // "id=abc". If the login sets no cookie, getHeaderField returns null and the test fails
        // here.
        ticket.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        try (Scanner in = new Scanner(ticket.getInputStream(), "UTF-8")) {
            // The delimiter "\A" matches only at the start of input, so next() returns the whole
            // response body as one string. An empty body throws instead.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The app as a new user starts it: MainActivity with the token, up to the H5 lobby it opens. */
    private static WebViewActivity lobby(String token) throws Exception {
        // Clearing the queue of started activities means the intent read at 94 is the one this
        // MainActivity starts, not one left over from an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = AppHost.launch(token);
        // The lambda yields MainActivity's next started intent, with 10_000 passed as the time
        // limit. That intent is the H5 lobby page, which is then built as a WebViewActivity.
        Intent page = AppHost.idleUntil(() -> shadowOf(main).getNextStartedActivity(), 10_000);
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /** The page's openMpsGame call in the lobby; returns the lobby's next started activity. */
    private static ShadowActivity.IntentForResult openMpsGame(WebViewActivity lobby, int game, String ticket,
            String token, String uid) throws Exception {
        // The object the WebView exposes to page script under the name "Android", so calling it
        // here takes the same path as the page's own JavaScript call.
        Html5GameInterface bridge = (Html5GameInterface)
                shadowOf((WebView) lobby.findViewById(R.id.webView)).getJavascriptInterface("Android");
        AppHost.page(() -> bridge.openMpsGame(game, ticket, token, uid));
        // Returns null if openMpsGame started nothing, so the caller's read of requestCode or
        // intent fails the test.
        return shadowOf(lobby).getNextStartedActivityForResult();
    }

    /** Starts the live game as Android would: its service bound, the launch intent given. */
    private ActivityController<LiveGameActivity> startLiveGame(Intent launch, LiveGameCoreTest.Recorder core) {
        // The service is created before the activity, so a bind request from the activity can be
        // answered with this instance.
        ServiceController<LiveGameService> controller = Robolectric.buildService(LiveGameService.class).create();
        services.add(controller);
        LiveGameService service = controller.get();
        // The Recorder hears both game-service and initialize events; playFromLobby reads what it
        // saw through core.loggedIn().
        service.addGameServiceListener(core);
        service.addInitializeListener(core);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), LiveGameService.class);
        // Robolectric returns this binder for any bindService call with a matching intent; without
        // it, the activity's bind would reach no service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), LiveGameService.class),
                service.onBind(bind));
        return Robolectric.buildActivity(LiveGameActivity.class, launch).setup();
    }

    /** Opens the game from the lobby and asserts that its core logs in at table 1 and gets a heartbeat. */
    private ActivityController<LiveGameActivity> playFromLobby(String token, String uid, int game) throws Exception {
        WebViewActivity lobby = lobby(token);
        String ticket = pageTicket(token, game);
        ShadowActivity.IntentForResult started = openMpsGame(lobby, game, ticket, token, uid);
        // 777 is the request code the lobby uses when it starts the live game for 48 and 49.
        assertEquals(777, started.requestCode);
        // The first session ID of the fetched ticket. An empty list would throw here.
        String session = new Gson().fromJson(ticket, GameTicket.class).getSessionIDs().get(0);
        // For uid "acct01" and session S, the Recorder is given
        // {"account":"acct01","sessionID0":"S"}.
        LiveGameCoreTest.Recorder core = new LiveGameCoreTest.Recorder(
                "{\"account\":\"" + uid + "\",\"sessionID0\":\"" + session + "\"}");
        ActivityController<LiveGameActivity> screen = startLiveGame(started.intent, core);
        String next = core.loggedIn();
        // The event after login must be a heartbeat notification; the event itself is the failure
        // message.
        assertTrue(next, next.matches("notify heartbeat \\d+ @GameEventQueue"));
        return screen;
    }

    @Test
    public void lobbyOpens48And49AsTheLiveGameWhichLogsInWithTheBackendTicket() throws Exception {
        ActivityController<LiveGameActivity> game = playFromLobby("token-acct01", "acct01", 48);
        // Saves an image of the running game's whole window.
        AppHost.shot(game.get().getWindow().getDecorView(), "live-game.png");

        // A rotation is handled by the game itself (configChanges): the same screen stays in game,
        // and Android's check that super.onConfigurationChanged ran (mCalled) holds.
        LiveGameActivity before = game.get();
        // Copying the activity's current configuration keeps every other field unchanged, so only
        // the orientation differs.
        Configuration portrait = new Configuration(ReflectionHelpers.<Configuration>getField(before, "mCurrentConfig"));
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // mCalled is reset first, so finding it true at 148 proves that
        // super.onConfigurationChanged ran during this change.
        ReflectionHelpers.setField(before, "mCalled", false);
        game.configurationChange(portrait);
        // The same instance means the activity was not recreated for the rotation.
        assertTrue(before == game.get() && (boolean) ReflectionHelpers.getField(before, "mCalled"));
        game.destroy();

        // The second account and game 49 go through the same steps, and that screen is destroyed
        // at once.
        playFromLobby("token-acct02", "acct02", 49).destroy();
    }

    @Test
    public void lobbyOpens38AsTheTicketGameWithTheTicketString() throws Exception {
        WebViewActivity lobby = lobby("token-acct01");
        // Game 38 is not started as the live game; its ticket string is passed to
        // TicketGameActivity.
        Intent started = openMpsGame(lobby, 38, pageTicket("token-acct01", 38), "token-acct01", "acct01").intent;
        assertEquals(TicketGameActivity.class.getName(), started.getComponent().getClassName());
        String ticket = started.getStringExtra("ticket");
        int port = new URL(backend.baseUrl()).getPort();
        assertTrue(ticket, ticket.matches(port + ";GAME_ZONE;acct01;1;\\w+;127\\.0\\.0\\.1;\\d+;en;38;1;"));
    }

    @Test
    public void launcherStartsTheGameWhichKeepsTheSettings() throws Exception {
        // GameLauncher needs an Activity to start from; a bare one serves, so nothing of the lobby
        // is involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameSetting setting = new GameSetting();
        GameTicket ticket = new Gson().fromJson(pageTicket("token-acct02", 49), GameTicket.class);
        setting.setTicketInfo(ticket);
        setting.setAccount("acct02");
        setting.setLanguage("zh_TW");
        setting.setIsMute(true);
        // Overriding getLaunchClass points the launcher at LiveGameActivity.
        GameLauncher launcher = new GameLauncher(host, setting) {
            @Override
            protected Class getLaunchClass() {
                return LiveGameActivity.class;
            }
        };
        // Checked at 182 to show that the launcher starts the activity for a result with this
        // code.
        launcher.setRequestCode(5);
        launcher.launch();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);

        // The game is started with the launcher's intent and no expected login, then destroyed,
        // before its stored settings are read back.
        startLiveGame(started.intent, new LiveGameCoreTest.Recorder(null)).destroy();
        // A new LiveGameConfig on the application context reads the stored values, not the
        // launcher's objects.
        GameConfig kept = new LiveGameConfig(RuntimeEnvironment.getApplication());
        String session = ticket.getSessionIDs().get(0);
        // For session S the expected string is "acct02 S; [S] zh true": the password is the
        // session followed by ';', the session list holds S alone, and zh_TW is kept as "zh".
        assertEquals("acct02 " + session + "; [" + session + "] zh true", kept.getAccount() + " " + kept.getPassword()
                + " " + kept.getSessionIdList() + " " + kept.getLanguage() + " " + kept.isMute());
        // the password is kept for the game's login, not written to its settings file
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("live_game", 0).contains("_PASSWORD"));
    }
}
