package tw.com.obdalio.showgirl.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.velrotro.gpms365.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ticketgame.TicketGameActivity;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.WebViewActivity;

/**
 * N6 and N7's AG tile, from the native lobby's tap to the screen that MPSGameApp opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLobbyTest {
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
    public void n6LiveBaccaratTileOpensTheTicketGameWithItsTicketString() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        LobbyRig.click(rig.tile(0, 1));
        ShadowActivity.IntentForResult started = LobbyJobsTest.awaitStarted(lobby);
        String ticket = started.intent.getStringExtra("ticket");
        String port = LobbyRig.server.baseUrl().replaceAll(".*:(\\d+)/$", "$1");
        assertTrue(ticket, ticket.matches(port + ";GAME_ZONE;acct01;1;\\w+;127\\.0\\.0\\.1;" + port + ";EN;48;1;"));
        Activity game = Robolectric.buildActivity(TicketGameActivity.class, started.intent).setup().get();
        assertTrue(AppHost.texts(game.getWindow().getDecorView()).contains("ticket: " + ticket));
    }

    @Test
    public void n7AgTileOpensTheTransferAnswersUrlInTheWebView() {
        GameHallActivity lobby = rig.open("acct01", "pass1234");
        LobbyRig.click(rig.tile(2, 0));
        ShadowActivity.IntentForResult started = LobbyJobsTest.awaitStarted(lobby);
        String url = started.intent.getStringExtra(WebViewActivity.INTENT_URL);
        assertTrue(url, url.startsWith(LobbyRig.server.baseUrl() + "ag/"));
        WebViewActivity ag = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals(url, shadowOf((WebView) ag.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
