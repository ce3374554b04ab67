/*
 * Drives the game resources library through ExampleActivity on a landscape 640x360dp screen under
 * Robolectric with native graphics. It covers the scoreboard and dialog controls, both streaming
 * engines and the line menu, RTMP line selection, slot bundle checks and HTML5 game URLs. Each
 * test builds its own activity with example(), which drains the main looper so work posted during
 * startup has run before any view is checked. The activity records its callbacks as strings in its
 * events list, and the tests compare that list in order. The RTMP peer and the port system
 * property are set up inside a test and undone by tearDown after each test.
 */
package tw.com.obdalio.gameresource;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;

import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.velrotro.gpms365.AppHost;

import rtmp.RtmpPeer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tw.com.obdalio.external.ExternalApp;
import tw.com.obdalio.external.Html5GameApp;
import tw.com.obdalio.external.UnityGameApp;
import tw.com.obdalio.gameresource.streaming.RTMPHandShakeClient;
import tw.com.obdalio.gameresource.streaming.StreamingPlayer;
import tw.com.obdalio.gameresource.view.streaming.StreamingMenuCtrl;
import tw.com.obdalio.manager.AppManagerCenter;
import tw.com.obdalio.showgirl.gamelist.GameDownloadHelper;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;
import tw.com.obdalio.showgirl.gamelist.SlotGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game resources library's jobs through the example game screen, and a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameResourceTest {
    /**
     * Set only by selectorPicksTheAnsweringLine; JUnit makes a new instance per test, so in the
     * other tests it stays null.
     */
    private RtmpPeer peer;

    /**
     * setup() runs the create, start and resume steps before the looper is drained, so the views
     * exist and posted work has run when the activity is returned.
     */
    static ExampleActivity example() {
        ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Runs the main looper's queued tasks that are due, so posted UI work takes effect before the
     * next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A slot machine type that the game list serves. */
    static int slot() {
        // Takes the first SlotGames constant, in declaration order, whose machine type is
        // positive; constants with zero or negative types are skipped.
        for (SlotGames game : SlotGames.values()) {
            if (game.getMachineType() > 0) {
                return game.getMachineType();
            }
        }
        // Reached only when no constant has a positive type, so tests that need a slot fail at
        // once instead of using a bad type.
        throw new IllegalStateException("no slot game");
    }

    static void click(View root, int id) {
        // These buttons take clicks on an inner view with id view_clickable_btn_pressed, so the
        // click goes there rather than to the outer view found by id.
        root.findViewById(id).findViewById(R.id.view_clickable_btn_pressed).performClick();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.stop();
        }
        // Clearing the port keeps later tests from using the port of a peer that has already been
        // stopped.
        System.clearProperty(RTMPHandShakeClient.PORT_SETTING);
    }

    /** The controls show what they are given and fire their callbacks. */
    @Test
    public void controlsShowAndCallBack() throws Exception {
        ExampleActivity a = example();
        a.showRound();
        // Waits up to 2000 ms for both bars to count below 15 so the screenshot shows running
        // timers; stopping them afterwards keeps their countdowns from running on during the later
        // steps.
        AppHost.idleUntil(() -> a.timeBar.getRemaining() < 15 && a.multiTimeBar.getRemaining() < 15, 2000);
        AppHost.shot(a.getWindow().getDecorView(), "gameresource-example.png");
        a.timeBar.stopCountdown();
        a.multiTimeBar.stopCountdown();

        // android.R.id.content is the activity's content frame, so the lookups search the whole
        // layout.
        View screen = a.findViewById(android.R.id.content);
        click(screen, R.id.view_scoreboard_home);
        click(screen, R.id.view_scoreboard_setting);
        assertEquals("Balance", ((TextView) a.score.getChildView(R.id.view_score_title)).getText().toString());

        a.dialog.show("Player 6 : Banker 7");
        // The looper is drained so work posted by show has run before isDisplay is checked.
        idle();
        assertTrue(a.dialog.isDisplay());
        assertEquals("Player 6 : Banker 7", ((TextView) a.dialog.getChildView(R.id.view_dialog_content)).getText().toString());
        // Buttons are added as children of the button list, so a dialog with one button has it at
        // index 0.
        View button = ((ViewGroup) a.dialog.getChildView(R.id.view_dialog_btn_list)).getChildAt(0);
        assertEquals("OK", ((TextView) button.findViewById(R.id.view_dialog_btn_content)).getText().toString());
        AppHost.shot(a.getWindow().getDecorView(), "gameresource-dialog.png");
        button.findViewById(R.id.view_clickable_btn_pressed).performClick();
        idle();
        assertFalse(a.dialog.isDisplay());
        // The list must hold exactly these entries in click order, so a missing, extra or
        // reordered callback fails the test.
        assertEquals(Arrays.asList("home", "setting", "dialog 1"), a.events);
    }

    /** A stream plays in both engines, and the menu switches lines and reports it. */
    @Test
    public void streamPlaysInBothModesAndMenuSwitches() {
        ExampleActivity a = example();
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table1");
        idle();
        assertTrue(a.player.isPlaying());
        // The URL is read back from the private mIJKPlayer field by reflection, so renaming that
        // field breaks this assertion.
        assertEquals("rtmp://127.0.0.1/live/table1", ReflectionHelpers.<IjkMediaPlayer>getField(a.player, "mIJKPlayer")
                .getDataSource());
        a.player.stop();

        // ShadowMediaPlayer needs media info for a data source before it can prepare; this
        // provider gives every source a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The native engine is given the raw clip's resource id as a decimal string.
        a.play(StreamingPlayer.Player.NativedPlayer, String.valueOf(R.raw.res_example_clip));
        idle();
        assertTrue(a.player.isPlaying());
        assertTrue(a.events.contains("native prepared"));
        a.player.release();

        // Clearing first leaves only what the menu click reports.
        a.events.clear();
        // The live 2 button sits inside the video_menu_normal container; the click reports the
        // line and then that the menu was hidden, in that order.
        a.menuRoot.findViewById(R.id.video_menu_normal).findViewById(R.id.btn_video_live2).performClick();
        assertEquals(Arrays.asList("live2", "menu hidden"), a.events);
        // currentStreaming is static on StreamingMenuCtrl, so the chosen line outlives this
        // activity.
        assertEquals(StreamingMenuCtrl.SelectedStreaming.LIVE_2, StreamingMenuCtrl.currentStreaming);
        assertEquals(View.GONE, a.menuRoot.getVisibility());
    }

    /** The selector returns the line whose RTMP peer answers, and the game plays it. */
    @Test
    public void selectorPicksTheAnsweringLine() throws Exception {
        peer = RtmpPeer.start();
        // The peer's port goes into the property named by PORT_SETTING, so the handshake reaches
        // this local peer.
        System.setProperty(RTMPHandShakeClient.PORT_SETTING, String.valueOf(peer.port()));
        ExampleActivity a = example();
        a.pickLine(Arrays.asList("rtmp://127.0.0.1/live/table1"), false);
        // Waits up to 5000 ms for the player to be set, which happens after the selector has
        // chosen a line.
        AppHost.idleUntil(() -> a.player, 5000);
        // One more drain lets playback start on the player just assigned.
        idle();
        assertEquals("rtmp://127.0.0.1/live/table1", a.selectedLine);
        assertTrue(a.player.isPlaying());
        a.player.stop();
    }

    /** LINE gets the text; a slot bundle is needed until downloaded with the listed MD5; an HTML5 game URL. */
    @Test
    public void lineShareBundleCheckAndHtml5GameUrl() throws Exception {
        ExampleActivity a = example();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        // Registers a package with this name so shareToLine finds it installed and sends the
        // intent to it.
        shadowOf(a.getPackageManager()).installPackage(line);
        ExternalApp.shareToLine(a, "Come and play");
        // The shadow records the intent that was started instead of launching it.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
        assertEquals("Come and play", sent.getStringExtra(Intent.EXTRA_TEXT));

        String md5 = "6f1ed002ab5595859014ebf0951522d9";
        // The helper gets a context before it stores the expected MD5 for the slot.
        GameVersionHelper.getInstance().init(a);
        GameVersionHelper.getInstance().setSlotMD5(slot(), md5);
        // With no bundle file on disk yet, a download is needed.
        assertTrue(UnityGameApp.isNeedDownloadBundle(a, slot(), md5));
        // Creating an empty file at the bundle's local path turns the answer to not needed while
        // the given MD5 equals the stored one.
        new FileOutputStream(GameDownloadHelper.getUniteGameDownloadLocalFile(a, slot())).close();
        assertFalse(UnityGameApp.isNeedDownloadBundle(a, slot(), md5));
        // A different MD5 for the same file still needs a download.
        assertTrue(UnityGameApp.isNeedDownloadBundle(a, slot(), "0cc175b9c0f1b6a831c399e269772661"));
        GameHallVersionModel versions = new GameHallVersionModel();
        // An empty version model has no entry for the slot, so a download is needed; once an entry
        // with the slot's type and the stored MD5 is added, it is not.
        assertTrue(UnityGameApp.isNeedDownloadBundle(a, slot(), versions));
        GameEntity listed = new GameEntity();
        listed.setMachineType(slot());
        listed.setA_resourcesVer(md5);
        versions.getGameScriptList().add(listed);
        assertFalse(UnityGameApp.isNeedDownloadBundle(a, slot(), versions));
        // Machine type 8001 is reported as not needing a download, even with an unrelated MD5
        // string.
        assertFalse(UnityGameApp.isNeedDownloadBundle(a, 8001, "any"));

        AppManagerCenter.getInstance().init(a);
        String url = Html5GameApp.getHtmlGameUrl("http://127.0.0.1/", 3, 7001, "Fishing");
        // The pattern requires games/3/index.jsp, a word-character lang code, an x of 0. followed
        // by exactly six digits, gType 3, mType 7001, an empty mNum and gName Fishing.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1/games/3/index\\.jsp\\?lang=\\w+&x=0\\.\\d{6}"
                + "&gType=3&mType=7001&mNum=&gName=Fishing"));
    }
}
