/*
 * Drives the native game lobby end to end under Robolectric, one test per lobby job, against a
 * backend that is started once for the class and shut down after it. Each test uses a fresh
 * LobbyRig. The rig logs in, builds the lobby from the intent that LoginHelper's native path
 * produces, and hands the lobby's startService calls to the KeepAliveService. It also records
 * every screen it opens. After each test, rig.close() destroys those screens and puts back several
 * acct01 fields on the server, so one test's changes do not reach the next. Because backend
 * answers arrive asynchronously, the tests wait with idleUntil until an expected state appears.
 * The static helpers at the end are also used by LobbyRulesTest.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelviria.ghapimodel.GameListEntity;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.util.SHA1_encryption;
import com.pelviria.loginmanager.LoginManager;
import com.velrotro.gpms365.AppHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.LoginHelper;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.ChangePasswordActivity;
import tw.com.obdalio.showgirl.activity.CountrycodeActivity;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import tw.com.obdalio.showgirl.gamelist.GameHallPageAdapterFactory.PageType;
import tw.com.obdalio.showgirl.setting.SettingDialogFragment;
import tw.com.obdalio.sports.SportFragment;

import static com.velrotro.gpms365.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the native lobby, with the backend behind it. */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {
    /**
     * One rig per test instance. JUnit builds a new instance for every test, so login, lobby,
     * controllers and opened screens are never shared between tests.
     */
    private final LobbyRig rig = new LobbyRig();

    @BeforeClass
    public static void startServer() {
        // The server field in LobbyRig is static, so every test in this class talks to this one
        // backend.
        LobbyRig.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LobbyRig.stopServer();
    }

    @After
    public void close() {
        // Runs after every test. It pauses briefly, destroys the keep-alive service and every
        // screen the rig opened, then resets acct01's status, err_key, err_text, acctStatus,
        // balance and ticket fields.
        rig.close();
    }

    @Test
    public void afterLoginTheNativePathOpensTheLobbyWithTheServersGames() {
        rig.login("acct01", "pass1234");
        // nativePath waits until the listener reports either an intent or a game-list error. On an
        // error it returns null and the next assertion fails.
        Intent intent = rig.nativePath();

        assertEquals(GameHallActivity.class.getName(), intent.getComponent().getClassName());
        GameListEntity list = (GameListEntity) intent.getSerializableExtra("INTENT_GAME_LIST");
        // These values come from the backend's game list and login answer: first slot machine 101,
        // first fish machine 701, keep-alive interval 8000, first settings option TRANSFER. The
        // slot bundle path is written into the global HttpConfig as base URL plus "slot".
        assertEquals(101, list.getSlotGameList().get(0).getMachineType());
        assertEquals(701, list.getFishGameList().get(0).getMachineType());
        assertEquals(8000, intent.getIntExtra("INTENT_KEEPALIVEREQUESTINTERVAL", 0));
        assertEquals("TRANSFER", intent.getStringArrayExtra("INTENT_SETTING_OPTIONS")[0]);
        assertEquals(LobbyRig.server.baseUrl() + "slot", HttpConfig.UnityDownloadUrl.slotBundlePath);

        // onLoginSuccess keeps opening the H5 lobby
        final Intent[] h5 = new Intent[1];
        // The same login response goes through onLoginSuccess directly. A one-element array lets
        // the anonymous listener store the intent, because it cannot assign a local variable.
        new LoginHelper().onLoginSuccess(rig.login, new LoginHelper.LoginHelperListener() {
            @Override
            public void onComplete(Intent i) {
                h5[0] = i;
            }

            @Override
            public android.content.Context provideContext() {
                return LobbyRig.app();
            }

            // A failure is ignored here. In that case h5[0] stays null and the check below throws
            // a NullPointerException.
            @Override
            public void onGameListFailed(com.pelviria.networklibs.WebError error) {
            }
        });
        // This reads h5[0] without idling, so it relies on onComplete having run before
        // onLoginSuccess returned.
        assertEquals(WebViewActivity.class.getName(), h5[0].getComponent().getClassName());
        assertTrue(h5[0].getStringExtra("INTENT_URL").startsWith(LobbyRig.server.baseUrl() + "pl/gameOneSingle.html"));
    }

    @Test
    public void lobbyShowsScoreBarVersionTopicPagesAndStartsKeepAlive() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");

        assertEquals("1.0.0", text(lobby, R.id.gameHallMainActivity_versionText));
        // The first page the lobby shows is the Topic page, read from the GAME_LIST_TYPE argument
        // of the list page on top.
        assertEquals(GameHallPageAdapterFactory.PageType.Topic, LobbyRig.pageOf(lobby).getArguments().getSerializable("GAME_LIST_TYPE"));
        // The user id arrives with a later backend answer, hence the wait. The balance is then
        // read with no wait, formatted from 1000 with grouping and two decimals.
        idleUntil(() -> "Player One".equals(text(lobby, R.id.gamehallBoardStub_userIdTextView)));
        assertEquals("1,000.00", text(lobby, R.id.gamehallBoardStub_balanceTextView));
    }

    @Test
    public void requestGameVersionFetchesTheGameVersionModel() throws Exception {
        // Clears the locally held version model, so the values checked below can only come from
        // this request.
        GameVersionHelper.getInstance().resetLocalVersionModel();
        rig.login("acct01", "pass1234");
        // The assertions follow with no idling, so requestGameVersion must finish its fetch before
        // it returns.
        GameVersionHelper.getInstance().requestGameVersion();

        assertEquals("1.0", GameVersionHelper.getInstance().getListVersion());
        assertEquals("1.0.3", GameVersionHelper.getInstance().getOnlineSlotVersion(101));
    }

    /**
     * Native graphics mode makes AppHost.shot draw real pixels, which showsText then inspects.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void announcementsScrollIntoTheMarqueeBar() throws Exception {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        ShadowChoreographer.setPaused(true); // frames at the clock's pace, as on a device
        // A TextView marquee scrolls only while its window has focus, so focus is given
        // explicitly.
        rig.controller.windowFocusChanged(true);
        TextView bar = lobby.findViewById(R.id.gameHallMainActivity_announceTextView);

        // the text starts a bar's width of spaces to the right: only a running marquee brings it in
        for (int step = 0; step < 100 && !showsText(AppHost.shot(bar, "lobby-announcement.png")); step++) {
            // At most 100 steps of 100 ms, which is 10 s of clock time, stopping as soon as a
            // screenshot shows text pixels.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Four more seconds of scrolling, and the text must still be visible. A marquee that
        // passed across once and stopped away from view would fail this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(bar.getText().toString().contains("Welcome to the game hall"));
        assertTrue(showsText(AppHost.shot(bar, "lobby-announcement.png")));
    }

    /** True when the bar shows white text pixels on its dark background. */
    private static boolean showsText(Bitmap shown) {
        // Counts pixels whose red channel exceeds 200; on the dark bar only the white text gets
        // that bright. More than 20 such pixels count as text: 21 bright pixels give true, 20 give
        // false, so a few stray bright pixels are not enough.
        int lit = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                lit += Color.red(shown.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return lit > 20;
    }

    @Test
    public void topicPagesSubListBackAndExitOnSecondTap() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        assertEquals(6, LobbyRig.entranceCount(lobby)); // slot, live, JinBao, sport, AG, fish: 2 a page
        // Six tiles at two per page give three indicator radio buttons.
        assertEquals(3, ((RadioGroup) lobby.findViewById(R.id.gameHallMainActivity_pagerIndicatorRadioGroup)).getChildCount());

        // The first tile of the first Topic page is the slot topic. Tapping it replaces the top
        // list page with the SlotGames sub-list.
        LobbyRig.click(rig.tile(0, 0));
        idleUntil(() -> type(lobby) == PageType.SlotGames);
        assertEquals(2, LobbyRig.entranceCount(lobby)); // slot 101 and HTML5 8001

        // Back from a sub-list returns to Topic. At the root, the first Back only shows the toast
        // and the lobby stays open. The second Back finishes the lobby and logs out.
        lobby.onBackPressed();
        idleUntil(() -> type(lobby) == PageType.Topic);
        lobby.onBackPressed();
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.customToast_msgTextView).getVisibility());
        assertEquals("Tap again to exit", text(lobby, R.id.customToast_msgTextView));
        lobby.onBackPressed();
        assertTrue(lobby.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void fishTileDownloadsUnzipsAndShowsItsLogoAgain() {
        // Page 2, index 1 is the sixth entry, fish 701. Robolectric only records startService, so
        // deliverServiceStarts hands the download intent to KeepAliveService.
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        View tile = rig.tile(2, 1);
        LobbyRig.click(tile);
        rig.deliverServiceStarts();
        // The download counts as finished once the unzipped local file exists and an MD5 is
        // recorded for machine 701.
        idleUntil(() -> GameDownloadHelper.getUniteGameDownloadLocalFile(lobby, 701).exists()
                && !GameVersionHelper.getInstance().getSlotMD5(701).isEmpty());
        ImageView logo = tile.findViewById(R.id.gamehallEntranceItem_gameLogoImage);
        // The logo is dimmed while a download is reported (0.5 in the next test). Once the game is
        // ready it is fully opaque again, both as view alpha and as image alpha.
        idleUntil(() -> logo.getAlpha() == 1f);
        assertEquals(255, logo.getImageAlpha());
    }

    @Test
    public void aPausedLobbyTakesNoDownloadReportsUntilItResumes() {
        shadowOf(LobbyRig.app()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        ImageView logo = rig.tile(2, 1).findViewById(R.id.gamehallEntranceItem_gameLogoImage);
        float shown = logo.getAlpha();
        // The binder from the rig's service lets the test send a fish download report directly,
        // the way the service would.
        KeepAliveService.AliveBinder binder = (KeepAliveService.AliveBinder) rig.keepAlive.get().onBind(null);
        rig.controller.pause();
        binder.initialDownloadFish(701);
        shadowOf(Looper.getMainLooper()).idle();
        // While the lobby is paused, the report must leave the logo's alpha exactly where it was.
        assertEquals(shown, logo.getAlpha(), 0f);

        rig.controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        binder.initialDownloadFish(701);
        shadowOf(Looper.getMainLooper()).idle();
        // A report sent after resume dims the logo to 0.5, so the lobby listens again.
        assertEquals(0.5f, logo.getAlpha(), 0f);
    }

    @Test
    public void downloadedSlotTileGetsTicketTransfersAndOpensUnity() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // slotTile opens the slot sub-list and returns its first tile, slot 101. The first tap
        // only downloads the game.
        View tile = rig.slotTile();
        LobbyRig.click(tile);
        rig.deliverServiceStarts();
        idleUntil(() -> !GameVersionHelper.getInstance().getSlotMD5(101).isEmpty());
        LobbyRig.pause(600); // a tile takes one tap in 500 ms
        // Puts 500 in wallet "2", so after the game returns the hall can show 1000 + 500 =
        // 1,500.00.
        LobbyRig.server.setAccountField("acct01", "wallets", java.util.Collections.singletonMap("2", 500.0));

        // With the game downloaded, a second tap gets a ticket and starts Unity for result with
        // request code 978, passing the slot id and host blocks.
        LobbyRig.click(tile);
        ShadowActivity.IntentForResult started = awaitStarted(lobby);
        idleUntil(() -> "1,500.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView))); // credit back in the hall

        assertEquals(UnityPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(978, started.requestCode);
        assertEquals(101, started.intent.getIntExtra("INTENT_INT_SLOT_ID", 0));
        assertTrue(started.intent.getStringExtra("INTENT_STRING_HOST_BLOCKS").contains("GAME_ZONE"));
    }

    @Test
    public void liveTileGetsATicketForTheRunningGameServerAndLaunchesTheGame() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // Page 0, index 1 of the Topic page is the live tile.
        LobbyRig.click(rig.tile(0, 1));

        ShadowActivity.IntentForResult started = awaitStarted(lobby);
        assertEquals("ticketgame.TicketGameActivity", started.intent.getComponent().getClassName());
        assertEquals(777, started.requestCode);
        // The ticket extra is ';'-separated. Fields 1, 2 and 8 are checked as GAME_ZONE, acct01
        // and 48. Fields 5 and 6 are given to GameServer.connect as address and port, so the
        // ticket must point at a game server that accepts connections.
        String[] ticket = started.intent.getStringExtra("ticket").split(";");
        assertEquals("GAME_ZONE acct01 48", ticket[1] + " " + ticket[2] + " " + ticket[8]);
        assertNotNull(GameServer.connect(ticket[5], Integer.parseInt(ticket[6]), ticket[1], (type, arguments) -> { }));
    }

    @Test
    public void sportAndAgTiles() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // Page 1, index 1 of the Topic page is sport. Its fragment's view is a WebView that loads
        // sport.jsp in English.
        LobbyRig.click(rig.tile(1, 1));
        idleUntil(() -> lobby.getSupportFragmentManager().findFragmentByTag("Sport") instanceof SportFragment
                && lobby.getSupportFragmentManager().findFragmentByTag("Sport").getView() != null);
        WebView sport = (WebView) lobby.getSupportFragmentManager().findFragmentByTag("Sport").getView();
        assertEquals(LobbyRig.server.baseUrl() + "pl/mobile/sport.jsp?lang=EN", shadowOf(sport).getLastLoadedUrl());

        // Back pops the sport layer to Topic. The tile after that, page 2 index 0, is AG, which
        // opens WebViewActivity for result with request code 777.
        lobby.onBackPressed();
        idleUntil(() -> type(lobby) == PageType.Topic);
        LobbyRig.pause(600); // the page's tiles take one tap in 500 ms
        LobbyRig.click(rig.tile(2, 0));
        ShadowActivity.IntentForResult ag = awaitStarted(lobby);
        assertEquals(777, ag.requestCode);
        assertTrue(ag.intent.getStringExtra(WebViewActivity.INTENT_URL).startsWith(LobbyRig.server.baseUrl() + "ag/index.html"));
    }

    @Test
    public void html5SlotTileOpensItsGameInTheWebView() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // After slotTile the sub-list is on top. Its second tile is the HTML5 slot 8001.
        rig.slotTile();
        LobbyRig.click(rig.tile(0, 1));
        ShadowActivity.IntentForResult h5 = awaitStarted(lobby);
        assertEquals(WebViewActivity.class.getName(), h5.intent.getComponent().getClassName());
        String url = h5.intent.getStringExtra(WebViewActivity.INTENT_URL);
        // Only the fixed parts of the URL are checked: its start, up to "x=", and its end. The
        // value of x is left unchecked.
        assertTrue(url, url.startsWith(LobbyRig.server.baseUrl() + "games/8/index.jsp?lang=EN&x="));
        assertTrue(url, url.endsWith("&gType=8&mType=8001&mNum=&gName=h5slot"));
    }

    @Test
    public void settingButtonOpensTheMenuWithTheLoginsOptions() {
        rig.open("acct01", "pass1234");
        // settings() taps the score bar's Setting button if the menu is not already open. Option
        // views are found by their slot tags "0" to "9".
        SettingDialogFragment menu = rig.settings();

        TextView first = menu.getView().findViewWithTag("0");
        assertEquals("Transfer", first.getText().toString());
        // The Transfer entry carries a left compound drawable as its icon.
        assertNotNull(first.getCompoundDrawables()[0]);
        assertEquals("Version 1.0.0", ((TextView) menu.getView().findViewWithTag("8")).getText().toString());
        assertEquals("Log out", ((TextView) menu.getView().findViewWithTag("9")).getText().toString());
    }

    @Test
    public void firstLoginChangesThePassword() {
        // acct02 is a first login, so the lobby itself starts ChangePasswordActivity for result
        // with request code 881.
        GameHallActivity lobby = rig.open("acct02", "pass5678");
        ShadowActivity.IntentForResult started = awaitStarted(lobby);
        assertEquals(881, started.requestCode);
        ChangePasswordActivity screen = rig.screen(ChangePasswordActivity.class, started.intent).get();
        assertEquals("Please change your password before continuing.", LobbyRig.dialogText(screen));

        ((EditText) screen.findViewById(R.id.changePassword_newPasswordEditText)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.changePassword_confirmPasswordEditText)).setText("abc12345");
        LobbyRig.click(screen.findViewById(R.id.changePassword_submitButton));
        idleUntil(() -> "Password changed.".equals(LobbyRig.dialogText(screen)));
        // The server must receive the SHA-1 of the new password, not the plain text. lastParams is
        // keyed by path and action.
        assertEquals(SHA1_encryption.getSHA1Encryption("abc12345"),
                LobbyRig.server.lastParams.get("MobileGeneralServlet.do?action=5").get("newPwd"));
    }

    @Test
    public void countryListReturnsThePickedLanguageCode() {
        // Opened with a null intent. Tapping row 2 finishes the list with RESULT_OK and the
        // language code JAPANESE.
        CountrycodeActivity list = rig.screen(CountrycodeActivity.class, null).get();
        assertEquals(6, list.getListAdapter().getCount());

        shadowOf(list.getListView()).performItemClick(2);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("JAPANESE", shadowOf(list).getResultIntent().getStringExtra("languagecode"));
    }

    @Test
    public void keepAliveEventsReachTheLobby() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        idleUntil(() -> "1,000.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));

        // New balance and a transaction "I>7000>0" on the server. The keep-alive poll must carry
        // both to the lobby: the balance text and a "Deposit: 7000" toast.
        LobbyRig.server.setAccountField("acct01", "balance", 2500);
        LobbyRig.server.setAccountField("acct01", "transactionArray", new String[]{"I>7000>0"});
        idleUntil(() -> "2,500.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));
        idleUntil(() -> "Deposit: 7000".equals(LobbyRig.lastToast()));
        List<Intent> sent = new ArrayList<>(shadowOf(LobbyRig.app()).getBroadcastIntents());
        sent.removeIf(i -> !"cash_in_out".equals(i.getAction()));
        assertFalse(sent.isEmpty());
        for (Intent cash : sent) { // its system-wide copy stays in the app
            assertEquals(LobbyRig.app().getPackageName(), cash.getPackage());
        }

        // Account status 2. The tile tap after the pause is checked with no wait, so the status
        // must have reached the lobby during those 3.5 s of wall-clock time.
        LobbyRig.server.setAccountField("acct01", "acctStatus", 2);
        LobbyRig.pause(3500);
        LobbyRig.click(rig.tile(0, 1));
        assertEquals("Your account is suspended.", LobbyRig.dialogText(lobby));

        // An invalid session from the keep-alive shows the connection dialog and logs out.
        LobbyRig.server.setAccountField("acct01", "err_key", "SYSTEM_SESSION_INVALID");
        idleUntil(() -> "Cannot connect to the server.".equals(LobbyRig.dialogText(lobby)));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void keepAliveEventsReachAWebGameOpenedFromTheLobby() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // The AG tile opens WebViewActivity. The lobby is then paused and stopped as if covered,
        // and the game screen is built directly, outside the rig's list, so it is destroyed by
        // hand below.
        LobbyRig.click(rig.tile(2, 0)); // AG: its page opens in WebViewActivity
        ShadowActivity.IntentForResult web = awaitStarted(lobby);
        rig.controller.pause().stop();
        ActivityController<WebViewActivity> game = Robolectric.buildActivity(WebViewActivity.class, web.intent).setup();

        // A withdrawal "O>500>0" must reach the open web game as a toast, and an invalid session
        // as a dialog on the game screen.
        LobbyRig.server.setAccountField("acct01", "transactionArray", new String[]{"O>500>0"});
        idleUntil(() -> "Withdrawal: 500".equals(LobbyRig.lastToast()));
        LobbyRig.server.setAccountField("acct01", "err_key", "SYSTEM_SESSION_INVALID");
        idleUntil(() -> "Cannot connect to the server.".equals(LobbyRig.dialogText(game.get())));

        // Brings the lobby back the way the system would: game destroyed, lobby started, result
        // delivered, then resumed. Because the session ended while the lobby was away, it
        // finishes.
        game.pause().stop().destroy();
        rig.controller.start();
        shadowOf(lobby).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        rig.controller.resume();
        assertTrue(lobby.isFinishing());
    }

    /**
     * Each call takes the next start that Robolectric recorded for the lobby, so repeated calls
     * see successive starts. The array lets the lambda keep what it took.
     */
    static ShadowActivity.IntentForResult awaitStarted(GameHallActivity lobby) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = LobbyRig.nextStarted(lobby)) != null);
        return started[0];
    }

    static PageType type(GameHallActivity lobby) {
        // Gives null while no list page is attached, so waits on the type can simply poll until it
        // matches.
        GameListPageFragment page = LobbyRig.pageOf(lobby);
        return page == null ? null : (PageType) page.getArguments().getSerializable("GAME_LIST_TYPE");
    }

    static String text(android.app.Activity a, int id) {
        // Casts the view to TextView. An id that is missing or not a TextView throws instead of
        // returning text.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
