package tw.com.obdalio.gameresource;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import rtmp.RtmpPeer;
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
 * Jobs G3-G6 through the example game screen, and a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameResourceTest {
    private RtmpPeer peer;

    static ExampleActivity example() {
        ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** A slot machine type that the game list serves. */
    static int slot() {
        for (SlotGames game : SlotGames.values()) {
            if (game.getMachineType() > 0) {
                return game.getMachineType();
            }
        }
        throw new IllegalStateException("no slot game");
    }

    static void click(View root, int id) {
        root.findViewById(id).findViewById(R.id.view_clickable_btn_pressed).performClick();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.stop();
        }
        System.clearProperty(RTMPHandShakeClient.PORT_SETTING);
    }

    static void shot(ExampleActivity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** G3: the controls show what they are given and fire their callbacks. */
    @Test
    public void controlsShowAndCallBack() throws Exception {
        final ExampleActivity a = example();
        a.showRound();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.timeBar.getRemaining() < 15 && a.multiTimeBar.getRemaining() < 15;
            }
        }, 2000);
        shot(a, "gameresource-example.png");
        a.timeBar.stopCountdown();
        a.multiTimeBar.stopCountdown();

        View screen = a.findViewById(android.R.id.content);
        click(screen, R.id.view_scoreboard_home);
        click(screen, R.id.view_scoreboard_setting);
        assertEquals("Balance", ((TextView) a.score.getChildView(R.id.view_score_title)).getText().toString());

        a.dialog.show("Player 6 : Banker 7");
        idle();
        assertTrue(a.dialog.isDisplay());
        assertEquals("Player 6 : Banker 7", ((TextView) a.dialog.getChildView(R.id.view_dialog_content)).getText().toString());
        View button = ((ViewGroup) a.dialog.getChildView(R.id.view_dialog_btn_list)).getChildAt(0);
        assertEquals("OK", ((TextView) button.findViewById(R.id.view_dialog_btn_content)).getText().toString());
        shot(a, "gameresource-dialog.png");
        button.findViewById(R.id.view_clickable_btn_pressed).performClick();
        idle();
        assertFalse(a.dialog.isDisplay());
        assertEquals(Arrays.asList("home", "setting", "dialog 1"), a.events);
    }

    /** G4: a stream plays in both engines, and the menu switches lines and reports it. */
    @Test
    public void streamPlaysInBothModesAndMenuSwitches() {
        ExampleActivity a = example();
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table1");
        idle();
        assertTrue(a.player.isPlaying());
        assertEquals(Arrays.asList("ijk prepared", "ijk info 701", "ijk info 702", "ijk info 3"), a.events);
        a.player.stop();

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.play(StreamingPlayer.Player.NativedPlayer, String.valueOf(R.raw.res_example_clip));
        idle();
        assertTrue(a.player.isPlaying());
        assertTrue(a.events.contains("native prepared"));
        a.player.release();

        a.events.clear();
        a.menuRoot.findViewById(R.id.video_menu_normal).findViewById(R.id.btn_video_live2).performClick();
        assertEquals(Arrays.asList("live2", "menu hidden"), a.events);
        assertEquals(StreamingMenuCtrl.SelectedStreaming.LIVE_2, StreamingMenuCtrl.currentStreaming);
        assertEquals(View.GONE, a.menuRoot.getVisibility());
    }

    /** G5: the selector returns the line whose RTMP peer answers, and the game plays it. */
    @Test
    public void selectorPicksTheAnsweringLine() throws Exception {
        peer = RtmpPeer.start();
        System.setProperty(RTMPHandShakeClient.PORT_SETTING, String.valueOf(peer.port()));
        final ExampleActivity a = example();
        a.pickLine(Arrays.asList("rtmp://127.0.0.1/live/table1"), false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.player != null;
            }
        }, 5000);
        assertEquals("rtmp://127.0.0.1/live/table1", a.selectedLine);
        assertTrue(a.player.isPlaying());
        a.player.stop();
    }

    /** G6: LINE gets the text; a downloaded slot passes the MD5 check; an HTML5 game URL. */
    @Test
    public void externalApps() throws Exception {
        ExampleActivity a = example();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(a.getPackageManager()).installPackage(line);
        ExternalApp.shareToLine(a, "Come and play");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
        assertEquals("Come and play", sent.getStringExtra(Intent.EXTRA_TEXT));

        GameVersionHelper.getInstance().init(a);
        GameVersionHelper.getInstance().setSlotMD5(slot(), "6f1ed002ab5595859014ebf0951522d9");
        new FileOutputStream(GameDownloadHelper.getUniteGameDownloadLocalFile(a, slot())).close();
        assertFalse(UnityGameApp.isNeedDownloadBundle(a, slot(), "6f1ed002ab5595859014ebf0951522d9"));
        assertTrue(UnityGameApp.isNeedDownloadBundle(a, slot(), "0cc175b9c0f1b6a831c399e269772661"));

        AppManagerCenter.getInstance().init(a);
        String url = Html5GameApp.getHtmlGameUrl("http://127.0.0.1/", 3, 7001, "Fishing");
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1/games/3/index\\.jsp\\?lang=\\w+&x=0\\.\\d{6}"
                + "&gType=3&mType=7001&mNum=&gName=Fishing"));
    }
}
