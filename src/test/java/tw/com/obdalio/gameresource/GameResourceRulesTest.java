/*
 * Robolectric tests of the game resources library, mostly run against the ExampleActivity screen
 * from example(). They cover the time bar countdown, the dialog's button queue, history drawing
 * and twinkling, pilot lamps, the streaming menu, RTMP line selection and handshakes, the IJK
 * player's stall watchdog and release, and sharing to LINE. The RTMP tests open a peer or a silent
 * socket and point RTMPHandShakeClient at a port through a system property. tearDown closes both
 * and clears that property after every test, so the next test starts without them.
 */
package tw.com.obdalio.gameresource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.velrotro.gpms365.AppHost;

import rtmp.RtmpPeer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tw.com.obdalio.external.ExternalApp;
import tw.com.obdalio.gameresource.controller.DialogController;
import tw.com.obdalio.gameresource.streaming.RTMPHandShakeClient;
import tw.com.obdalio.gameresource.streaming.StreamingPlayer;
import tw.com.obdalio.gameresource.streaming.StreamingWaySelector;
import tw.com.obdalio.gameresource.view.IListScrollNotify;
import tw.com.obdalio.gameresource.view.PilotLampListView;
import tw.com.obdalio.gameresource.view.timebar.TimeBarView;
import tw.com.obdalio.gameresource.view.streaming.StreamingMenuCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.obdalio.gameresource.GameResourceTest.example;
import static tw.com.obdalio.gameresource.GameResourceTest.idle;

/**
 * The rules the game resources library's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameResourceRulesTest {
    /**
     * An RTMP peer started by the selector tests; stopped in tearDown.
     */
    private RtmpPeer peer;
    /**
     * A socket that takes connections but never answers, or answers wrongly; closed in tearDown.
     */
    private ServerSocket silent;

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.stop();
        }
        if (silent != null) {
            silent.close();
        }
        // System properties are JVM-wide, so a port left here would redirect the handshakes of
        // every later test.
        System.clearProperty(RTMPHandShakeClient.PORT_SETTING);
    }

    @Test
    public void timeBarCountsDownTenthsToZeroAndStops() throws Exception {
        ExampleActivity a = example();
        ProgressBar bar = (ProgressBar) a.timeBar.findViewById(R.id.ba_view_time_bar_maintable_progress);
        // Two seconds counted in tenths gives a maximum of 20.
        a.timeBar.startCountdown(2, 1);
        assertEquals(20, a.timeBar.getMax());
        // Waits until the bar has run part of the way, while its maximum stays 20.
        AppHost.idleUntil(() -> bar.getProgress() > 0 && bar.getProgress() < 10, 1000);
        assertEquals(20, bar.getMax());
        // When the countdown ends, the maximum drops to 0 and both the remaining time and the
        // progress are 0.
        AppHost.idleUntil(() -> a.timeBar.getMax() == 0, 3000);
        assertEquals(0, a.timeBar.getRemaining());
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void timeBarStoppedAndStartedAgainKeepsTheNewCountdown() throws Exception {
        final CountDownLatch ticking = new CountDownLatch(1);
        final CountDownLatch restarted = new CountDownLatch(1);
        // Blocks the first progress frame that comes from a thread without a Looper (the countdown
        // worker), so that frame can only finish after the restart at 720.
        TimeBarView bar = new TimeBarView(example()) {
            @Override
            protected void setProgress(int max, int progress) {
                // the old worker's first frame is slow: it ends after the countdown is restarted
                if (Looper.myLooper() == null && ticking.getCount() > 0) {
                    ticking.countDown();
                    // Spins until the test has stopped and restarted the countdown, then lets the
                    // old frame finish.
                    while (restarted.getCount() > 0) {
                        Thread.yield();
                    }
                }
            }
        };
        bar.startCountdown(20, 15);
        // Waits at most 1 s for the worker's first frame; the result is not checked.
        ticking.await(1, TimeUnit.SECONDS);
        bar.stopCountdown();
        bar.startCountdown(20, 15);
        restarted.countDown();
        // Gives the old worker time to finish its late frame and end.
        Thread.sleep(300);
        // 200 is 20 s in tenths from the restart; the old worker's late frame must not have
        // changed it.
        assertEquals(200, bar.getMax());
        // Ends the new worker so it does not outlive the test.
        bar.stopCountdown();
    }

    @Test
    public void dialogButtonsSetTwiceBeforeTheQueueRunsAreTheLastSet() {
        ExampleActivity a = example();
        DialogController dialog = new DialogController(a);
        dialog.setButton(new DialogController.ButtonEntity(1, android.R.string.ok));
        // Both calls come before the queue runs. The second call's two buttons replace the first
        // call's one, so the list ends with 2 children, not 1 or 3.
        dialog.setButton(new DialogController.ButtonEntity(2, android.R.string.yes),
                new DialogController.ButtonEntity(3, android.R.string.no));
        idle();
        assertEquals(2, ((ViewGroup) dialog.getChildView(R.id.view_dialog_btn_list)).getChildCount());
    }

    @Test
    public void historyDrawsRecordsCellByCellAndTwinklesOneCell() throws Exception {
        ExampleActivity a = example();
        int cell = ExampleActivity.GRID;
        a.records.add(Arrays.asList(android.R.drawable.presence_busy));
        // An empty list leaves cell 1 blank.
        a.records.add(new ArrayList<Integer>());
        a.records.add(Arrays.asList(android.R.drawable.presence_online));
        Bitmap drawn = draw(a.records);
        // cells run down the first column: 0 at the top, 2 two rows lower, 1 empty
        assertTrue(Color.alpha(drawn.getPixel(cell / 2, cell / 2)) > 0);
        // The centre of cell 1 (row 1 of column 0) is transparent, because it has no record.
        assertEquals(0, Color.alpha(drawn.getPixel(cell / 2, cell + cell / 2)));
        assertTrue(Color.alpha(drawn.getPixel(cell / 2, 2 * cell + cell / 2)) > 0);
        // The centre of column 1, row 0 is transparent: three records fill only the first column.
        assertEquals(0, Color.alpha(drawn.getPixel(cell + cell / 2, cell / 2)));

        a.twinkle.twinkle(android.R.drawable.presence_online, 7); // column 1, row 1
        // Column 1 starts after one cell and a 1 px gap, so its centre is at 24 + 1 + 12 = 37. Row
        // 1 gives the same y.
        int x = cell + 1 + cell / 2;
        // The cell blinks, so drawing is repeated until a frame shows it lit, and that frame is
        // kept.
        Bitmap shown = AppHost.idleUntil(() -> {
            Bitmap now = draw(a.twinkle);
            return Color.alpha(now.getPixel(x, x)) > 0 ? now : null;
        }, 1000);
        // The twinkle view draws only the twinkling cell; cell 0 stays transparent in it.
        assertEquals(0, Color.alpha(shown.getPixel(cell / 2, cell / 2)));
        a.twinkle.stopTwinkle();
        // Gives the stopped twinkle time to clear its cell.
        Thread.sleep(100);
        assertEquals(0, Color.alpha(draw(a.twinkle).getPixel(x, x)));
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pilotLampsLightTowardsTheUnseenEnd() {
        ExampleActivity a = example();
        final List<int[]> scrolls = new ArrayList<>();
        a.tables.addListScrollListener(new IListScrollNotify() {
            @Override
            public void onTableListScroll(int first, int last, int headerHeight) {
                scrolls.add(new int[] {first, last});
            }
        });
        ImageView top = (ImageView) a.tables.findViewById(R.id.pilotLampTopImageView);
        ImageView bottom = (ImageView) a.tables.findViewById(R.id.pilotLampBottomImageView);
        ListView list = a.tables.getListView();
        list.setSelection(0);
        idle();
        // At the top of the list nothing is hidden above, so only the bottom lamp is lit.
        assertFalse(top.isEnabled());
        assertTrue(bottom.isEnabled());

        // 11 is the last of the 12 tables.
        list.setSelection(11);
        idle();
        assertTrue(top.isEnabled());
        assertFalse(bottom.isEnabled());
        // The last scroll report gives 11 as the last visible position.
        assertEquals(11, scrolls.get(scrolls.size() - 1)[1]);
    }

    @Test
    public void pilotLampListIsLaidOutBeforeItHasAnAdapter() {
        // A new list with no adapter set; measuring and laying it out must not throw.
        PilotLampListView tables = new PilotLampListView(example());
        tables.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        tables.layout(0, 0, 200, 300);
        assertNull(tables.getAdapter());
    }

    @Test
    public void menuSelectsOneLineAndHandsOverToTheFullPanel() {
        ExampleActivity a = example();
        View normal = a.menuRoot.findViewById(R.id.video_menu_normal);
        View full = a.menuRoot.findViewById(R.id.video_menu_full);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, full.getVisibility());
        View live1 = normal.findViewById(R.id.btn_video_live1);
        View zoomIn = normal.findViewById(R.id.btn_video_zoom_in);
        // Live 1 starts selected because onCreate set the shared currentStreaming to LIVE_1.
        assertTrue(live1.isSelected());

        // Only one button is selected at a time: the chosen one also stops being clickable, and
        // the one it replaces becomes clickable again.
        zoomIn.performClick();
        assertTrue(zoomIn.isSelected());
        assertFalse(zoomIn.isClickable());
        assertFalse(live1.isSelected());
        assertTrue(live1.isClickable());

        normal.findViewById(R.id.btn_video_full).performClick();
        // After the full button's click, showing both menus leaves the normal panel gone and the
        // full panel visible.
        a.normalMenu.showMenu();
        a.fullMenu.showMenu();
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        // The zoom-in selection carries over to the full panel.
        assertTrue(full.findViewById(R.id.btn_video_zoom_in).isSelected());
        // The close button hides menuRoot as a whole.
        full.findViewById(R.id.btn_video_menu_over).performClick();
        assertEquals(View.GONE, a.menuRoot.getVisibility());
        // The zoom and switch clicks each record the click and then "menu hidden"; the close click
        // records only "menu hidden".
        assertEquals(Arrays.asList("zoom in", "menu hidden", "full", "menu hidden", "menu hidden"), a.events);
        // The static selection now reads ZOOM_IN, and it stays that way for any later code that
        // reads it.
        assertEquals(StreamingMenuCtrl.SelectedStreaming.ZOOM_IN, StreamingMenuCtrl.currentStreaming);
    }

    @Test
    public void selectorSkipsTheDeadLineSeriallyAndInParallel() throws Exception {
        peer = RtmpPeer.start();
        // Same port as the peer but on 127.0.0.2. The OS queues connections there without any
        // reply, so a handshake with that host can only time out.
        silent = new ServerSocket(peer.port(), 50, InetAddress.getByName("127.0.0.2"));
        // The client uses the peer's port instead of the 1935 written in the URLs.
        System.setProperty(RTMPHandShakeClient.PORT_SETTING, String.valueOf(peer.port()));
        long begin = System.currentTimeMillis();
        assertFalse(new RTMPHandShakeClient("127.0.0.2").doHandShake());
        // The failed handshake must end within TIMEOUT plus 1 s.
        assertTrue(System.currentTimeMillis() - begin < RTMPHandShakeClient.TIMEOUT + 1000);

        String dead = "rtmp://127.0.0.2:1935/live/table1";
        String live = "rtmp://127.0.0.1:1935/live/table1";
        // The same two lines are tried serially, then in parallel.
        for (boolean serial : new boolean[] {true, false}) {
            final List<String> selected = new CopyOnWriteArrayList<>();
            StreamingWaySelector selector = new StreamingWaySelector();
            selector.setStreamingWayListener(new StreamingWaySelector.StreamingWayListener() {
                @Override
                public void onDoing(int count) {
                }

                @Override
                public void onSelect(String url) {
                    selected.add(url);
                }
            });
            selector.start(Arrays.asList(dead, live), serial);
            AppHost.idleUntil(() -> !selected.isEmpty(), RTMPHandShakeClient.TIMEOUT * 3);
            // Only the live line is selected, and only once, in either mode.
            assertEquals(Arrays.asList(live), selected);
        }
    }

    @Test
    public void selectorTakesALineWithAPortAndNoPath() throws Exception {
        peer = RtmpPeer.start();
        System.setProperty(RTMPHandShakeClient.PORT_SETTING, String.valueOf(peer.port()));
        ExampleActivity a = example();
        // A URL with a port and no path must still be tried and selected.
        a.pickLine(Arrays.asList("rtmp://127.0.0.1:1935"), false);
        // The player exists only once onSelect's runnable has run play on the UI thread.
        AppHost.idleUntil(() -> a.player, 5000);
        assertEquals("rtmp://127.0.0.1:1935", a.selectedLine);
        a.player.stop();
    }

    @Test
    public void handshakeFailsWhenS2DoesNotEchoC1() throws Exception {
        // Port 0 lets the system pick a free port, which the property then points the client at.
        silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty(RTMPHandShakeClient.PORT_SETTING, String.valueOf(silent.getLocalPort()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket peer = silent.accept()) {
                    // Reads the client's first 1 + 1536 bytes, then answers with version byte 3
                    // and 2 * 1536 bytes left as zeros. Those bytes do not repeat what the client
                    // sent, so its check that S2 echoes C1 must fail.
                    new DataInputStream(peer.getInputStream()).readFully(new byte[1 + 1536]);
                    byte[] answer = new byte[1 + 2 * 1536];
                    answer[0] = 3;
                    peer.getOutputStream().write(answer);
                    // Reads the client's last 1536 bytes before closing; any error here is
                    // ignored.
                    new DataInputStream(peer.getInputStream()).readFully(new byte[1536]);
                } catch (Exception e) {
                }
            }
        }).start();
        assertFalse(new RTMPHandShakeClient("127.0.0.1").doHandShake());
    }

    @Test
    public void ijkStallWatchdogSeeksBackToTheStart() throws Exception {
        ExampleActivity a = example();
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table1");
        idle();
        // The player's IJK instance is read from the private field mIJKPlayer.
        IjkMediaPlayer ijk = ReflectionHelpers.getField(a.player, "mIJKPlayer");
        // the picture plays for 2 s, then the stream stalls while wall time runs on
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // After 2 s of play the position is 2000 ms.
        assertEquals(2000, ijk.getCurrentPosition());
        // The stall watchdog must seek back, so the position falls below 2000 within 12 s.
        AppHost.idleUntil(() -> ijk.getCurrentPosition() < 2000, 12000);
        a.player.stop();
        // Stopping leaves the position at 0.
        assertEquals(0, ijk.getCurrentPosition());
    }

    @Test
    public void ijkStartedAgainBeforeItIsPreparedPlaysOn() {
        ExampleActivity a = example();
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table1");
        // The second play comes before the first stream is prepared; the player must still end up
        // playing.
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table2");
        idle();
        assertTrue(a.player.isPlaying());
        a.player.stop();
    }

    @Test
    public void ijkReleaseEndsTheWatchdogThread() throws Exception {
        // Threads that already exist, so the search below finds only the one that this play
        // starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ExampleActivity a = example();
        a.play(StreamingPlayer.Player.IJKPlayer, "rtmp://127.0.0.1/live/table1");
        idle();
        Thread watchdog = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The watchdog is the new thread named IjkPlayerMonitor.
            if (!before.contains(t) && t.getName().equals("IjkPlayerMonitor")) {
                watchdog = t;
            }
        }
        assertNotNull(watchdog);
        // release must end the watchdog; the test waits up to 2 s for it to die.
        a.player.release();
        watchdog.join(2000);
        assertFalse(watchdog.isAlive());
    }

    @Test
    public void shareToLineWithoutLineOffersTheInstall() {
        ExampleActivity a = example();
        // LINE is not installed here, so no activity starts. A dialog fragment tagged "Dialog"
        // carries the install message instead.
        ExternalApp.shareToLine(a, "Come and play");
        idle();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertNotNull(dialog);
        assertEquals("LINE is not installed. Please install LINE first.",
                dialog.getArguments().getString("BUNDLE_STRING_MESSAGE"));
    }
}
