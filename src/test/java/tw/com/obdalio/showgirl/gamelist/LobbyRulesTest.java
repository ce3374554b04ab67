/*
 * Checks the rules the native lobby's jobs rest on, against a backend that is started once for the
 * class. The areas covered are: page arrows and the layer stack, the JinBao list, every settings
 * option, web-page error handling, and password validation. Also covered are ticket failures,
 * cancelling a ticket answer, and how keep-alive states (lock, maintenance, multi-login, a second
 * start) end the lobby or keep it open. Tests run through a fresh LobbyRig, whose close() after
 * each test takes screens down and restores acct01's fields on the server. Waits use idleUntil,
 * and real-time pauses of more than 500 ms let debounced taps count again.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviria.ghapimodel.GameTicket;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.loginmanager.LoginExample;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebError;
import com.velrotro.gpms365.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tw.com.obdalio.manager.GameTicketManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.ChangePasswordActivity;
import tw.com.obdalio.showgirl.gamelist.GameHallPageAdapterFactory.PageType;
import tw.com.obdalio.showgirl.setting.SettingDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.obdalio.showgirl.gamelist.LobbyJobsTest.awaitStarted;
import static tw.com.obdalio.showgirl.gamelist.LobbyJobsTest.text;
import static tw.com.obdalio.showgirl.gamelist.LobbyJobsTest.type;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.click;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.dialogText;
import static com.velrotro.gpms365.AppHost.idleUntil;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.pause;

/** The rules the native lobby's jobs rest on, with the backend behind it. */
@RunWith(RobolectricTestRunner.class)
public class LobbyRulesTest {
    /**
     * A new rig for each test instance, so no login, lobby or screen carries over between tests.
     */
    private final LobbyRig rig = new LobbyRig();

    @BeforeClass
    public static void startServer() {
        // The server field is static, so all tests in this class share this one backend.
        LobbyRig.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LobbyRig.stopServer();
    }

    @After
    public void close() {
        rig.close();
    }

    @Test
    public void pagesArrowsAndTheBackStack() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // On the first of three pages the left arrow is hidden and the right one shown. tile(2, 0)
        // pages to the last page, which swaps them.
        View left = lobby.findViewById(R.id.gamehall_topic_arrow_left);
        View right = lobby.findViewById(R.id.gamehall_topic_arrow_right);
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        rig.tile(2, 0);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Home pops a layer like Back; a settings page is a layer that hides the version
        click(rig.tile(0, 0));
        idleUntil(() -> type(lobby) == PageType.SlotGames);
        // Home on the SlotGames sub-list pops it to Topic, as Back would.
        click(home(lobby));
        idleUntil(() -> type(lobby) == PageType.Topic);
        // Slot tag 4 is REPORT, which opens a web page as a layer. reportUrl waits for it and
        // marks it loaded.
        click(rig.settings().getView().findViewWithTag("4"));
        reportUrl(lobby);
        assertEquals(View.GONE, lobby.findViewById(R.id.gameHallMainActivity_versionText).getVisibility());
        lobby.onBackPressed();
        idleUntil(() -> type(lobby) == PageType.Topic);
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.gameHallMainActivity_versionText).getVisibility());

        // nothing goes back while loading; at the root Home asks before it exits
        lobby.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        // With the loading layout visible, Back does nothing, not even the exit toast.
        lobby.onBackPressed();
        assertEquals(View.GONE, lobby.findViewById(R.id.customToast_msgTextView).getVisibility());
        lobby.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        click(home(lobby));
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.customToast_msgTextView).getVisibility());
        // The exit toast is hidden again within 2.1 s of clock time, and the lobby is still open
        // because no second tap came.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, lobby.findViewById(R.id.customToast_msgTextView).getVisibility());
        assertFalse(lobby.isFinishing());
    }

    @Test
    public void aJinBaoListHasATopicTileAndAnMpsPageOfTwo() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        assertEquals(6, LobbyRig.entranceCount(lobby));

        // Page 1, index 0 of the Topic page is JinBao. It opens an MpsGames list whose pager holds
        // a single page, and its first tile launches a ticket game.
        click(rig.tile(1, 0));
        idleUntil(() -> type(lobby) == PageType.MpsGames);
        assertEquals(1, ((ViewPager) lobby.findViewById(R.id.gameHallMainActivity_gameViewpager)).getAdapter().getCount());
        click(rig.tile(0, 0));
        ShadowActivity.IntentForResult game = awaitStarted(lobby);
        assertEquals("ticketgame.TicketGameActivity", game.intent.getComponent().getClassName());
    }

    @Test
    public void eachSettingsOption() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // Waits for the first balance, so the menu's actions below start from a settled lobby.
        idleUntil(() -> "1,000.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));
        String base = LobbyRig.server.baseUrl();

        // TRANSFER opens the transfer URL as a web layer and closes the menu. Back then removes
        // the layer.
        click(option(0)); // TRANSFER
        assertEquals(HttpConfig.ApiUrl.game_hall_transfer_url, reportUrl(lobby));
        assertNull(lobby.getFragmentManager().findFragmentByTag("Setting"));
        lobby.onBackPressed();

        // The first tap finds no LINE package and shows the install dialog. Once the package is
        // installed, a second tap sends the share text with the download page and service number.
        click(option(1)); // LINE_SHARE without LINE: the install dialog
        assertEquals("LINE is not installed. Please install LINE first.", dialogText(lobby));
        shadowOf(lobby.getPackageManager()).installPackage(packageInfo("jp.naver.line.android"));
        click(option(1));
        Intent line = shadowOf(lobby).getNextStartedActivity();
        assertEquals("Download: " + base + "pl/app.html Service: +000", line.getStringExtra(Intent.EXTRA_TEXT));

        click(option(2)); // SWITCH_LANGUAGE
        // Language rows are found as tv_language_0 plus an offset, so the row ids must be
        // consecutive. Row 1 selects Simplified Chinese.
        click(((Fragment) lobby.getSupportFragmentManager().findFragmentByTag("Dialog")).getView()
                .findViewById(R.id.tv_language_0 + 1));
        assertEquals(LanguageManager.SupportLanguage.SIMPLIFIED_CHINESE, LanguageManager.getInstance().getCurrentLanguage());
        // Switches back to English so that the English texts checked later in this test still
        // match.
        LanguageManager.getInstance().changeLanguage(LanguageManager.SupportLanguage.ENGLISH, lobby);

        click(option(3)); // PROFILE
        assertEquals(HttpConfig.ApiUrl.ball_game_profile_url, reportUrl(lobby));
        // REPORT replaces the open PROFILE page instead of stacking on it, so a single Back
        // returns to Topic.
        click(option(4)); // REPORT, replacing the open page
        assertEquals(HttpConfig.ApiUrl.ball_game_report_url, reportUrl(lobby));
        lobby.onBackPressed();
        idleUntil(() -> type(lobby) == PageType.Topic);

        TextView sound = option(5);
        boolean muted = SettingManager.getInstance().isMute();
        click(sound);
        assertEquals(!muted, SettingManager.getInstance().isMute());
        // The label shows the state after the toggle. If sound was muted before, the tap unmutes
        // it and the label reads "Sound: on".
        assertEquals(muted ? "Sound: on" : "Sound: off", sound.getText().toString());

        click(option(6)); // QR_CODE
        Intent qr = shadowOf(lobby).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qr.getAction());
        assertEquals(base + "pl/qrcode.html", qr.getDataString());

        click(option(7)); // CHANGE_PASSWORD
        // The change-password start is recorded during the click itself, so it is read with no
        // wait.
        ShadowActivity.IntentForResult change = LobbyRig.nextStarted(lobby);
        assertEquals(ChangePasswordActivity.class.getName(), change.intent.getComponent().getClassName());
        assertEquals(881, change.requestCode);

        // VERSION has no click listener: performClick returns false when no listener runs.
        assertFalse(option(8).performClick()); // VERSION
        // The menu is dismissed so that the next option() call opens a new menu built from the
        // newly saved items.
        rig.settings().dismiss();
        lobby.getFragmentManager().executePendingTransactions();

        // SERVICE_CALL dials tel:+000, BACK closes the menu, and an unknown option name gives its
        // slot an empty label.
        SettingManager.getInstance().saveOptionItems(new String[]{"SERVICE_CALL", "BACK", "NO_SUCH_OPTION"});
        click(option(0));
        Intent dial = shadowOf(lobby).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+000", dial.getDataString());
        assertEquals("", option(2).getText().toString());
        click(option(1)); // BACK
        assertNull(lobby.getFragmentManager().findFragmentByTag("Setting"));

        // With LOGOUT as the only option, its tap finishes the lobby and ends the login.
        SettingManager.getInstance().saveOptionItems(new String[]{"LOGOUT"});
        click(option(0));
        assertTrue(lobby.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());
    }

    /** A failed image on a settings web page leaves the page up, with no dialog. */
    @Test
    public void aFailedImageKeepsTheSettingsPage() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        click(option(4)); // REPORT
        reportUrl(lobby);
        WebView web = lobby.getSupportFragmentManager().findFragmentByTag("Report").getView().findViewById(R.id.webView);
        // Reports a failed image request on the Report page. The page's WebView must stay visible
        // and no dialog may appear.
        shadowOf(web).getWebViewClient().onReceivedError(web, AppHost.request(HttpConfig.ApiHost + "pl/icon.png", false), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(dialogText(lobby));
    }

    @Test
    public void everyChangePasswordRule() {
        rig.login("acct01", "pass1234");
        // Opened with no intent, as a plain visit, which lets the rules be checked without a
        // first-login flow.
        ChangePasswordActivity screen = rig.screen(ChangePasswordActivity.class, null).get();
        assertEquals("●Password must be at least 6 characters.", text(screen, R.id.changePassword_notice1));
        assertEquals("●Password must contain letters and digits.", text(screen, R.id.changePassword_notice2));

        // Each row is new password, confirmation, and expected dialog. The length limits are 6 to
        // 16: five characters fail, and "abcdefgh123456789" has 17. Neighbouring rows expect
        // different messages, so each wait can only be met by the dialog of its own submit.
        String[][] cases = {
                {"", "", "Please enter a new password."},
                {"", "abc123", "The two passwords do not match."},
                {"abc12", "abc12", "Password must be at least 6 characters."},
                {"abcdefgh123456789", "abcdefgh123456789", "Password must be at most 16 characters."},
                {"abcdefgh", "abcdefgh", "Password must contain letters and digits."},
                {"abc123", "abc124", "The two passwords do not match."}};
        for (String[] c : cases) {
            submit(screen, c[0], c[1]);
            idleUntil(() -> c[2].equals(dialogText(screen)));
        }

        // The next MobileGeneralServlet.do call gets an answer that cannot be parsed. The screen
        // finishes with result 1, a disconnect flag and a logout message.
        LobbyRig.server.answerNext("MobileGeneralServlet.do", "not json");
        submit(screen, "abc123", "abc123");
        idleUntil(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        Bundle extras = shadowOf(screen).getResultIntent().getExtras();
        assertTrue(extras.getBoolean("BUNDLE_INTENT_DISCONNECT_BOOLEAN"));
        assertEquals("Cannot connect to the server.(server response error)", extras.getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));

        // Back: a plain visit just closes; a first-time one answers 1, and the lobby logs out
        ChangePasswordActivity visit = rig.screen(ChangePasswordActivity.class, null).get();
        visit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(visit).getResultCode());
        // acct02's lobby starts the forced change at once. Back there answers 1, and delivering
        // that result makes the lobby finish and log out.
        GameHallActivity lobby = rig.open("acct02", "pass5678");
        ShadowActivity.IntentForResult first = awaitStarted(lobby);
        ChangePasswordActivity forced = rig.screen(ChangePasswordActivity.class, first.intent).get();
        forced.onBackPressed();
        assertEquals(1, shadowOf(forced).getResultCode());
        shadowOf(lobby).receiveResult(first.intent, 1, null);
        assertTrue(lobby.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void failedTicketSessionLimitAndMaintenanceServerId() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // A ticket with serverID -1 gives the maintenance toast. Nothing is started, and the
        // loading layout is hidden again.
        LobbyRig.server.setAccountField("acct01", "ticket", Collections.singletonMap("serverID", -1));
        click(rig.tile(0, 1));
        idleUntil(() -> "Server under maintenance.".equals(LobbyRig.lastToast()));
        assertNull(LobbyRig.nextStarted(lobby));
        assertEquals(View.GONE, lobby.findViewById(R.id.loading_layout).getVisibility());

        // Ticket status "9999" alone gives the connection dialog. The 600 ms pause lets the
        // debounced tile take the next tap.
        LobbyRig.server.setAccountField("acct01", "ticket", Collections.singletonMap("status", "9999"));
        pause(600);
        click(rig.tile(0, 1));
        idleUntil(() -> "Cannot connect to the server.".equals(dialogText(lobby)));
        assertNull(LobbyRig.nextStarted(lobby));

        pause(600);
        // The slot is downloaded first, because a first tap only downloads. Then status "9999"
        // with errorCode 10 must give the session-limit dialog instead.
        View slot = rig.slotTile();
        click(slot);
        rig.deliverServiceStarts();
        idleUntil(() -> !GameVersionHelper.getInstance().getSlotMD5(101).isEmpty());
        Map<String, Object> limit = new HashMap<>();
        limit.put("status", "9999");
        limit.put("errorCode", 10);
        LobbyRig.server.setAccountField("acct01", "ticket", limit);
        pause(600);
        click(slot);
        idleUntil(() -> "Session limit reached.".equals(dialogText(lobby)));
        assertNull(LobbyRig.nextStarted(lobby));
    }

    @Test
    public void aNewTicketRequestCancelsTheAnswerOfTheOneBefore() throws Exception {
        rig.login("acct01", "pass1234");
        int[] answers = new int[1];
        // Counts every listener callback, whatever kind, so the test can tell whether one answer
        // or two came back.
        GameTicketManager.TicketRequestListener count = new GameTicketManager.TicketRequestListener() {
            public void onRequestTicketWebFailed(WebError error) { answers[0]++; }
            public void onRequestTicketStatusFailed(GameTicket ticket) { answers[0]++; }
            public void onRequestTicketSuccess(GameTicket ticket, String encoded) { answers[0]++; }
        };
        // This is the server's own map, not a copy, so clearing it drops earlier requests and
        // later ones appear in it.
        Map<String, Map<String, String>> sent = LobbyRig.server.lastParams;
        sent.clear();
        GameTicketManager.getInstance().requestTicket(count, 3, 48);
        // The first request has reached its first step, doky.do action 5, before the server is
        // held.
        idleUntil(() -> sent.containsKey("doky.do?action=5"));
        synchronized (LobbyRig.server) { // the stand-in answers nothing while the test holds it
            idleUntil(() -> sent.containsKey("MobileGeneralServlet.do?action=3"));
            // The second request goes out while the first one's MobileGeneralServlet.do action 3
            // is still unanswered.
            GameTicketManager.getInstance().requestTicket(count, 3, 48);
        }
        idleUntil(() -> answers[0] > 0);
        // Waits one more real second, so a late second callback would still be counted before the
        // check for exactly one.
        pause(1000);
        assertEquals(1, answers[0]);
    }

    @Test
    public void keepAliveLockEndsTheLobby() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // Account status 1 arrives through the keep-alive and finishes the lobby.
        LobbyRig.server.setAccountField("acct01", "acctStatus", 1);
        idleUntil(lobby::isFinishing);
    }

    /** The keep-alive started again, as a lobby created anew starts it, keeps the session open. */
    @Test
    public void aSecondKeepAliveStartLeavesTheLobbyOpen() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        idleUntil(() -> "1,000.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));
        pause(300); // the first answer is in: polling waits for the next
        // Start id 2 marks this as a second start of the same service instance.
        rig.keepAlive.get().onStartCommand(new Intent("ACTION_START_KEEP_ALIVE"), 0, 2);
        pause(500);
        assertFalse(((KeepAliveService.AliveBinder) rig.keepAlive.get().onBind(null)).isNeedCloseGameHall());
    }

    /** A user info update asked of the keep-alive leaves the main thread before its request goes. */
    @Test
    public void anAskedUserInfoUpdateIsFetchedOffTheMainThread() {
        rig.login("acct01", "pass1234");
        // A separate service, created but not bound to any lobby, with recorded requests cleared
        // beforehand.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
        LobbyRig.server.lastParams.clear();
        service.onStartCommand(new Intent("KeepAliveService.UPDATE_USER_INFO"), 0, 1);
        // Checked right after onStartCommand returns, before any idling. A request sent on the
        // calling thread would already be recorded here.
        assertNull(LobbyRig.server.lastParams.get("MobileGeneralServlet.do"));
        idleUntil(() -> LobbyRig.server.lastParams.get("MobileGeneralServlet.do") != null);
    }

    @Test
    public void multiLoginElsewhereLogsOutAndAnswersTheHost() throws Exception {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // the same account on another device, whose login leaves this one's session alone
        new URL(LobbyRig.server.baseUrl() + "mobileAppLogin.do?x=token-acct01").openStream().close();

        idleUntil(lobby::isFinishing);
        // The lobby ends with RESULT_OK and extras that tell the host the status and message, and
        // the login is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(lobby).getResultCode());
        Bundle extras = shadowOf(lobby).getResultIntent().getExtras();
        assertEquals("STATUS_MULTI_LOGIN", extras.getString("BUNDLE_INTENT_STATUS"));
        assertEquals("Your account has logged in elsewhere (from a mobile device).", extras.getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void maintenanceFromTheKeepAliveReachesTheLobby() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        // SYSTEM_MAINTENANCE from the keep-alive finishes the lobby with the maintenance message
        // and logs out.
        LobbyRig.server.setAccountField("acct01", "err_key", "SYSTEM_MAINTENANCE");

        idleUntil(lobby::isFinishing);
        assertEquals("Server under maintenance.", shadowOf(lobby).getResultIntent().getStringExtra("BUNDLE_INTENT_LOGOUT_MESSAGE"));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    /** A login while the lobby is open tells the server it is a retry. */
    @Test
    public void aLoginWhileTheLobbyIsOpenSaysItIsARetry() throws Exception {
        rig.open("acct01", "pass1234");
        LoginExample again = new LoginExample();
        again.tokenLogin("token-acct01");
        again.await(20_000);
        // The server must see disconnectretry set to "true" on this login.
        assertEquals("true", LobbyRig.server.lastParams.get("mobileAppLogin.do").get("disconnectretry"));
    }

    /** AG and live games come back with request code 777, and the credit with them. */
    @Test
    public void creditComesBackWhenAnAgGameReturns() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        click(rig.tile(2, 0));
        ShadowActivity.IntentForResult ag = awaitStarted(lobby);
        // Launching AG moves the credit out of the hall, so the balance drops to 0.00.
        idleUntil(() -> "0.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));

        // Delivering the result for the AG intent brings the 1,000.00 back.
        shadowOf(lobby).receiveResult(ag.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> "1,000.00".equals(text(lobby, R.id.gamehallBoardStub_balanceTextView)));
    }

    /** A device that block_table.json names gets a notice instead of the fish download. */
    @Test
    public void aBlockedDeviceIsToldOnTheFishTile() {
        // Sets the manufacturer that block_table.json lists, before the lobby opens.
        ShadowBuild.setManufacturer("examplemaker");
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        View fish = rig.tile(2, 1);
        click(fish);

        // The notice is looked up by its tag in the fragment manager of the tile's page fragment.
        Fragment notice = ((Fragment) rig.pageFragment(2)).getFragmentManager().findFragmentByTag("block dialog");
        assertEquals("This game is not supported on your device.", notice.getArguments().getString("BUNDLE_STRING_MESSAGE"));
        // Drains every recorded service start. None of them may be a game download.
        for (Intent i; (i = shadowOf(LobbyRig.app()).getNextStartedService()) != null; ) {
            assertNotEquals("ACTION_DOWNLOAD_GAME", i.getAction());
        }
    }

    private TextView option(int slot) {
        // Opens the settings menu if it is not open, then returns the view tagged with the slot
        // number.
        return rig.settings().getView().findViewWithTag(String.valueOf(slot));
    }

    private static View home(GameHallActivity lobby) {
        // The clickable part of the score bar's Home button.
        return lobby.findViewById(R.id.view_scoreboard_home).findViewById(R.id.view_clickable_btn_pressed);
    }

    /** The URL of the web page layer, after the page's part: it finished loading. */
    private static String reportUrl(GameHallActivity lobby) {
        // Waits until the Report layer exists and has a view.
        idleUntil(() -> lobby.getSupportFragmentManager().findFragmentByTag("Report") != null
                && lobby.getSupportFragmentManager().findFragmentByTag("Report").getView() != null);
        Fragment page = lobby.getSupportFragmentManager().findFragmentByTag("Report");
        WebView web = page.getView().findViewById(R.id.webView);
        // The WebView under Robolectric does not finish loading, so onPageFinished is called on
        // its client with the URL it was asked to load.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Returns the URL the layer was created with, from its arguments, not the one the WebView
        // loaded.
        return page.getArguments().getString("BUNDLE_STRING_URL");
    }

    private static void submit(ChangePasswordActivity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.changePassword_newPasswordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.changePassword_confirmPasswordEditText)).setText(confirm);
        // 550 ms is more than the 500 ms debounce, so every submit counts as a new tap.
        pause(550); // Submit takes one tap in 500 ms
        click(screen.findViewById(R.id.changePassword_submitButton));
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Fills only the package name, in both the PackageInfo and its ApplicationInfo, for
        // installPackage.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
