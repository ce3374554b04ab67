package tw.com.obdalio.showgirl.gamelist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelviria.ghapimodel.GameListEntity;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.loginmanager.LoginManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.com.obdalio.showgirl.LoginHelper;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import tw.com.obdalio.showgirl.gamelist.GameHallPageAdapterFactory.PageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.idleUntil;

/** One test per job of the native lobby (S4, N1-N12, H13), with the backend stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {
    private final LobbyRig rig = new LobbyRig();

    @BeforeClass
    public static void startServer() {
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
    public void s4_afterLoginTheNativePathOpensTheLobbyWithTheStandInsGames() {
        rig.login("acct01", "pass1234");
        Intent intent = rig.nativePath();

        assertEquals(GameHallActivity.class.getName(), intent.getComponent().getClassName());
        GameListEntity list = (GameListEntity) intent.getSerializableExtra("INTENT_GAME_LIST");
        assertEquals(101, list.getSlotGameList().get(0).getMachineType());
        assertEquals(701, list.getFishGameList().get(0).getMachineType());
        assertEquals(8000, intent.getIntExtra("INTENT_KEEPALIVEREQUESTINTERVAL", 0));
        assertEquals("TRANSFER", intent.getStringArrayExtra("INTENT_SETTING_OPTIONS")[0]);
        assertEquals(LobbyRig.server.baseUrl() + "slot", HttpConfig.UnityDownloadUrl.slotBundlePath);

        // onLoginSuccess keeps opening the H5 lobby
        final Intent[] h5 = new Intent[1];
        new LoginHelper().onLoginSuccess(rig.login, new LoginHelper.LoginHelperListener() {
            @Override
            public void onComplete(Intent i) {
                h5[0] = i;
            }

            @Override
            public android.content.Context provideContext() {
                return LobbyRig.app();
            }

            @Override
            public void onGameListFailed(com.pelviria.networklibs.WebError error) {
            }
        });
        assertEquals(WebViewActivity.class.getName(), h5[0].getComponent().getClassName());
        assertTrue(h5[0].getStringExtra("INTENT_URL").startsWith(LobbyRig.server.baseUrl() + "pl/gameOneSingle.html"));
    }

    @Test
    public void n1_lobbyShowsScoreBarVersionTopicPagesAndStartsKeepAlive() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");

        assertEquals("1.0.0", text(lobby, R.id.gameHallMainActivity_versionText));
        assertEquals(GameHallPageAdapterFactory.PageType.Topic, LobbyRig.pageOf(lobby).getArguments().getSerializable("GAME_LIST_TYPE"));
        idleUntil(() -> "Player One".equals(text(lobby, R.id.gamehallBoardStub_userIdTextView)));
        assertEquals("1,000.00", text(lobby, R.id.gamehallBoardStub_balanceTextView));
    }

    @Test
    public void n12_gameVersionModelIsFetchedWhereTheGameListIs() {
        GameVersionHelper.getInstance().resetLocalVersionModel();
        rig.login("acct01", "pass1234");
        rig.nativePath();

        assertEquals("1.0", GameVersionHelper.getInstance().getListVersion());
        assertEquals("1.0.3", GameVersionHelper.getInstance().getOnlineSlotVersion(101));
    }

    @Test
    public void n2_announcementsFromTheStandInRunInTheMarquee() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        rig.controller.windowFocusChanged(true);

        idleUntil(() -> text(lobby, R.id.gameHallMainActivity_announceTextView).contains("Stand-in server"));
        assertTrue(text(lobby, R.id.gameHallMainActivity_announceTextView).contains("Welcome to the game hall"));
    }

    @Test
    public void n3_topicPagesSubListBackAndExitOnSecondTap() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        assertEquals(5, LobbyRig.entranceCount(lobby)); // slot, live, sport, AG, fish: 2 a page
        assertEquals(3, ((RadioGroup) lobby.findViewById(R.id.gameHallMainActivity_pagerIndicatorRadioGroup)).getChildCount());

        LobbyRig.click(rig.tile(0, 0));
        idleUntil(() -> type(lobby) == PageType.SlotGames);
        assertEquals(2, LobbyRig.entranceCount(lobby)); // slot 101 and HTML5 801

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
    public void n4_slotTileDownloadsAndUnzipsItsGame() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        View tile = slotTile(lobby);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.gamehallEntrance_downloadIcon).getVisibility());

        LobbyRig.click(tile);
        rig.deliverServiceStarts();

        idleUntil(() -> GameDownloadHelper.getUniteGameDownloadLocalFile(lobby, 101).exists()
                && !GameVersionHelper.getInstance().getSlotMD5(101).isEmpty());
        assertEquals(GameVersionHelper.getInstance().getSlotMD5(101),
                GameVersionHelper.getInstance().getVersionModel().getGameScriptList().get(0).getA_resourcesVer());
        assertEquals("1.0.3", GameVersionHelper.getInstance().getSlotVersion(101));
        assertNotEquals(View.VISIBLE, tile.findViewById(R.id.gamehallEntrance_downloadIcon).getVisibility());
    }

    @Test
    public void n5_downloadedSlotTileGetsTicketTransfersAndOpensUnity() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        View tile = slotTile(lobby);
        LobbyRig.click(tile);
        rig.deliverServiceStarts();
        idleUntil(() -> !GameVersionHelper.getInstance().getSlotMD5(101).isEmpty());

        LobbyRig.click(tile);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = LobbyRig.nextStarted(lobby)) != null);

        assertEquals(UnityPlayerActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(978, started[0].requestCode);
        assertEquals(101, started[0].intent.getIntExtra("INTENT_INT_SLOT_ID", 0));
        assertTrue(started[0].intent.getStringExtra("INTENT_STRING_HOST_BLOCKS").contains("GAME_ZONE"));
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, started[0].intent).setup().get();
        assertTrue(((TextView) ((ViewGroup) unity.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString().contains("slot 101"));
    }

    static PageType type(GameHallActivity lobby) {
        GameListPageFragment page = LobbyRig.pageOf(lobby);
        return page == null ? null : (PageType) page.getArguments().getSerializable("GAME_LIST_TYPE");
    }

    /** The slot sub-list's first tile, slot 101. */
    private View slotTile(GameHallActivity lobby) {
        LobbyRig.click(rig.tile(0, 0));
        idleUntil(() -> type(lobby) == PageType.SlotGames);
        return rig.tile(0, 0);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
