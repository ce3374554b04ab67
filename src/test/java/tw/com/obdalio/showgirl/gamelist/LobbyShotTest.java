package tw.com.obdalio.showgirl.gamelist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tw.com.obdalio.showgirl.R;

import static org.junit.Assert.assertTrue;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.click;
import static tw.com.obdalio.showgirl.gamelist.LobbyRig.idleUntil;

/** Saves what the native lobby's screens show as PNGs under target/ (lobby, sub-list, menus). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LobbyShotTest {
    private final LobbyRig rig = new LobbyRig();

    @BeforeClass
    public static void startServer() {
        LobbyRig.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LobbyRig.stopServer();
    }

    @Test
    public void screens() throws Exception {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        rig.controller.windowFocusChanged(true);
        idleUntil(() -> "1,000.00".equals(LobbyJobsTest.text(lobby, R.id.gamehallBoardStub_balanceTextView))
                && !LobbyJobsTest.text(lobby, R.id.gameHallMainActivity_announceTextView).isEmpty());
        shot(lobby.getWindow().getDecorView(), "lobby-topic.png");

        android.view.View menu = rig.settings().getDialog().getWindow().getDecorView();
        shot(menu, "lobby-settings.png");
        click(rig.settings().getView().findViewWithTag("2"));
        DialogFragment languages = (DialogFragment) lobby.getSupportFragmentManager().findFragmentByTag("Dialog");
        shot(languages.getDialog().getWindow().getDecorView(), "lobby-language.png");
        languages.dismiss();
        rig.settings().dismiss();
        idleUntil(() -> lobby.getFragmentManager().findFragmentByTag("Setting") == null);

        click(rig.tile(0, 0));
        idleUntil(() -> LobbyJobsTest.type(lobby) == GameHallPageAdapterFactory.PageType.SlotGames);
        shot(lobby.getWindow().getDecorView(), "lobby-slots.png");
        rig.close();
    }

    private static void shot(View v, String name) throws Exception {
        idleUntil(() -> v.getWidth() > 0);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertTrue(out.length() > 0);
    }
}
