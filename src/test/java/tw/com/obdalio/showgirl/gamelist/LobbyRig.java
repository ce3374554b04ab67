package tw.com.obdalio.showgirl.gamelist;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.loginmanager.LoginExample;
import com.pelviria.networklibs.WebError;
import com.velrotro.gpms365.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.LoginHelper;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.setting.SettingDialogFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velrotro.gpms365.AppHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's and the host app's part around the native lobby: the backend, a
 * LoginManager login, LoginHelper's native path, and the KeepAliveService, which Robolectric
 * records but does not run by itself.
 */
class LobbyRig {
    static BackendServer server;

    LoginExample example;
    LoginResponseEntity login;
    Intent lobbyIntent;
    WebError gameListError;
    ActivityController<GameHallActivity> controller;
    GameHallActivity lobby;
    ServiceController<KeepAliveService> keepAlive;
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    static void startServer() {
        server = AppHost.startBackend();
    }

    static void stopServer() {
        AppHost.stopBackend(server);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A host's password login through LoginManager, as the SDK's login example makes it. */
    LoginResponseEntity login(String uid, String password) {
        example = new LoginExample();
        example.passwordLogin(uid, password, "hall");
        try {
            example.await(20_000);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertNotNull(example.failText, example.success);
        return login = example.success;
    }

    /** The example's native path after the login: the intent that opens the lobby. */
    Intent nativePath() {
        lobbyIntent = null;
        example.openNativeLobby(new LoginHelper.LoginHelperListener() {
            @Override
            public void onComplete(Intent intent) {
                lobbyIntent = intent;
            }

            @Override
            public Context provideContext() {
                return app();
            }

            @Override
            public void onGameListFailed(WebError error) {
                gameListError = error;
            }
        });
        idleUntil(() -> lobbyIntent != null || gameListError != null);
        return lobbyIntent;
    }

    /** Waits real time (the tiles' tap debounce reads the wall clock), idling the main looper. */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Logs in, takes the native path and opens the lobby with its keep-alive service running. */
    GameHallActivity open(String uid, String password) {
        login(uid, password);
        return open(nativePath());
    }

    /** Opens the lobby with this intent, its keep-alive service running. */
    GameHallActivity open(Intent intent) {
        keepAlive = Robolectric.buildService(KeepAliveService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), KeepAliveService.class), keepAlive.get().onBind(null));
        controller = screen(GameHallActivity.class, intent);
        lobby = controller.get();
        deliverServiceStarts();
        idleUntil(() -> pageOf(lobby) != null);
        return lobby;
    }

    /** Creates and resumes a screen that close() takes down again. */
    <T extends android.app.Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Hands the lobby's startService calls to the one KeepAliveService, as the system would. */
    void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(KeepAliveService.class.getName())) {
                keepAlive.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Stops the keep-alive polling and puts back what tests change on the stand-in's acct01. */
    void close() {
        pause(400); // answers still on the way (a logout's) land in this test, not the next
        if (keepAlive != null) {
            keepAlive.destroy();
            keepAlive = null;
        }
        // LocalBroadcastManager outlives the test's application: resumed screens would still hear
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        for (Object[] field : new Object[][]{{"status", "0000"}, {"err_key", ""}, {"err_text", ""},
                {"acctStatus", 0}, {"balance", 1000.0}, {"ticket", new java.util.HashMap<String, Object>()}}) {
            server.setAccountField("acct01", (String) field[0], field[1]);
        }
    }

    /** The slot sub-list's first tile, slot 101. */
    View slotTile() {
        click(tile(0, 0));
        idleUntil(() -> LobbyJobsTest.type(lobby) == GameHallPageAdapterFactory.PageType.SlotGames);
        return tile(0, 0);
    }

    /** The list page on top of the lobby's layer stack, or null. */
    static GameListPageFragment pageOf(GameHallActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(
                tw.com.obdalio.showgirl.R.id.gameHallMainActivity_gameListLayout);
        return f instanceof GameListPageFragment && f.getView() != null ? (GameListPageFragment) f : null;
    }

    /** Tile index (0-5) of page 'page' of the list page on top, after paging the pager there. */
    View tile(int page, int index) {
        return pageFragment(page).getView().findViewById(TILES[index]);
    }

    /** Page 'page' of the list page on top, after paging the pager there. */
    Fragment pageFragment(int page) {
        ViewPager pager = pageOf(lobby).getView().findViewById(R.id.gameHallMainActivity_gameViewpager);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        pager.getAdapter().finishUpdate(pager);
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static final int[] TILES = {R.id.gamehallEntrance_game1, R.id.gamehallEntrance_game2, R.id.gamehallEntrance_game3,
            R.id.gamehallEntrance_game4, R.id.gamehallEntrance_game5, R.id.gamehallEntrance_game6};

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open settings menu, or the one a tap on the score bar's Setting button opens. */
    SettingDialogFragment settings() {
        if (lobby.getFragmentManager().findFragmentByTag("Setting") == null) {
            click(lobby.findViewById(R.id.view_scoreboard_setting).findViewById(R.id.view_clickable_btn_pressed));
            lobby.getFragmentManager().executePendingTransactions();
        }
        return (SettingDialogFragment) lobby.getFragmentManager().findFragmentByTag("Setting");
    }

    /** The message of the latest CommonDialog the activity shows, or null. */
    static String dialogText(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        return f == null || !f.isAdded() ? null : f.getArguments().getString("BUNDLE_STRING_MESSAGE");
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The next activity the given one started, with its request code. */
    static ShadowActivity.IntentForResult nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** How many tiles the list page on top holds. */
    static int entranceCount(GameHallActivity activity) {
        return ((EntranceAdapter) ((ViewPager) pageOf(activity).getView()
                .findViewById(R.id.gameHallMainActivity_gameViewpager)).getAdapter()).entranceList.size();
    }
}
