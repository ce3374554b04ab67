/*
 * Builds a whole game screen in code from the library's views and controllers: a scoreboard on
 * top, then a row with a balance button, two time bars and a banner, a 6 by 6 history road, a list
 * of 12 tables, and a video stage with two streaming menu panels. The scoreboard, score and
 * streaming menu controllers are given a root view and find their parts in it by id, so onCreate
 * builds those parts with the ids the controllers look up before creating them. Every listener
 * only appends a string to events, which tests compare in order. showRound, play and pickLine are
 * meant to run after onCreate, once the fields are set.
 */
package tw.com.obdalio.gameresource;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tw.com.obdalio.gameresource.controller.DialogController;
import tw.com.obdalio.gameresource.controller.ScoreController;
import tw.com.obdalio.gameresource.controller.ScoreboardController;
import tw.com.obdalio.gameresource.streaming.StreamingPlayer;
import tw.com.obdalio.gameresource.streaming.StreamingWaySelector;
import tw.com.obdalio.gameresource.view.PilotLampListView;
import tw.com.obdalio.gameresource.view.StrokeTextView;
import tw.com.obdalio.gameresource.view.history.HistoryBackgroundView;
import tw.com.obdalio.gameresource.view.history.HistoryRecordView;
import tw.com.obdalio.gameresource.view.history.HistoryTwinkleView;
import tw.com.obdalio.gameresource.view.history.HistoryView;
import tw.com.obdalio.gameresource.view.streaming.StreamingFullMenuCtrl;
import tw.com.obdalio.gameresource.view.streaming.StreamingMenuCtrl;
import tw.com.obdalio.gameresource.view.streaming.StreamingNormalMenuCtrl;
import tw.com.obdalio.gameresource.view.timebar.TimeBarMaintable;
import tw.com.obdalio.gameresource.view.timebar.TimeBarMultitable;

/**
 * Example of a live game's screen built on the library: it holds the scoreboard and streaming
 * menu roots that the controllers find by id, shows each control, plays a stream and picks a line.
 * The view tree is built in code; only the library's own layouts are inflated.
 */
public class ExampleActivity extends FragmentActivity {
    /**
     * Side of one history cell in pixels. With six cells and five 1-pixel gaps, the road is 6 * 24
     * + 5 = 149 px on a side.
     */
    static final int GRID = 24;

    /**
     * Callbacks in the order they fired, such as "zoom in" or "dialog 1".
     */
    final List<String> events = new ArrayList<>();
    ScoreboardController scoreboard;
    ScoreController score;
    DialogController dialog;
    TimeBarMaintable timeBar;
    TimeBarMultitable multiTimeBar;
    HistoryRecordView records;
    HistoryTwinkleView twinkle;
    PilotLampListView tables;
    FrameLayout menuRoot;
    StreamingNormalMenuCtrl normalMenu;
    StreamingFullMenuCtrl fullMenu;
    SurfaceView video;
    StreamingPlayer player;
    /**
     * Written in onSelect, which passes the playing on to the UI thread, and read by tests.
     * volatile makes the write visible to a reader on another thread.
     */
    volatile String selectedLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is added, so this must
        // precede setContentView at 349.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.rgb(16, 48, 32));

        // Inflated with screen as parent so its layout params apply, but not attached yet. It is
        // added at 272 after it gets an id.
        View board = LayoutInflater.from(this).inflate(R.layout.view_scoreboard, screen, false);
        board.setId(View.generateViewId());
        screen.addView(board);
        // The controller is handed the root and the board's generated id rather than the view
        // itself.
        scoreboard = new ScoreboardController(this, screen, board.getId());
        scoreboard.setStub(R.layout.view_score);
        scoreboard.setScoreboardListener(new ScoreboardController.ScoreboardListener() {
            @Override
            public void onClickHome(View view) {
                events.add("home");
            }

            @Override
            public void onClickSetting(View view) {
                events.add("setting");
            }
        });
        // Fills the title and content TextViews inside the inflated scoreboard.
        text(board, R.id.view_score_title, "Player ");
        text(board, R.id.view_score_content, "demo01");

        LinearLayout row = new LinearLayout(this);
        // Width -1 (match parent), height 0 with weight 1, so the row takes all the height left
        // below the scoreboard.
        screen.addView(row, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        // A fixed 170 dp column at full row height.
        row.addView(left, new LinearLayout.LayoutParams(dp(170), -1));
        View scoreRoot = LayoutInflater.from(this).inflate(R.layout.view_clickable_btn, left, false);
        scoreRoot.setId(View.generateViewId());
        left.addView(scoreRoot, new LinearLayout.LayoutParams(-1, dp(36)));
        // The controller finds its button in left by the id set at 296.
        score = new ScoreController(this, left, scoreRoot.getId());
        score.setButtonResId(R.drawable.view_dialog_btn);
        score.setTitle("Balance");
        score.setContent("1,000.00");
        timeBar = new TimeBarMaintable(this);
        timeBar.setText("Bet");
        left.addView(timeBar, new LinearLayout.LayoutParams(-1, dp(24)));
        multiTimeBar = new TimeBarMultitable(this);
        // The multi-table bar is 10 dp high with a 4 dp gap above it.
        LinearLayout.LayoutParams thin = new LinearLayout.LayoutParams(-1, dp(10));
        thin.topMargin = dp(4);
        left.addView(multiTimeBar, thin);
        StrokeTextView banner = new StrokeTextView(this);
        banner.setText("BANKER WINS");
        banner.setTextSize(22);
        banner.setTextColor(Color.YELLOW);
        banner.setStrokeColor(Color.RED);
        left.addView(banner);

        FrameLayout road = new FrameLayout(this);
        // Sized in pixels, not dp, so its cells line up with GRID at any density.
        row.addView(road, new LinearLayout.LayoutParams(GRID * 6 + 5, GRID * 6 + 5));
        HistoryBackgroundView grid = new HistoryBackgroundView(this, null);
        records = new HistoryRecordView(this, null);
        twinkle = new HistoryTwinkleView(this, null);
        // All three views get the same grid so their cells coincide. They stack in add order: the
        // background grid, then the records, then the twinkle on top.
        for (HistoryView v : Arrays.asList(grid, records, twinkle)) {
            v.setGridCount(6, 6);
            v.setGrid(GRID, GRID);
            v.setGridInterval(1);
            road.addView(v, new FrameLayout.LayoutParams(-1, -1));
        }

        tables = new PilotLampListView(this);
        tables.setTopLampRes(android.R.drawable.arrow_up_float);
        tables.setBottomLampRes(android.R.drawable.arrow_down_float);
        List<String> names = new ArrayList<>();
        // Twelve entries, so the list has a first item (0) and a last item (11) to scroll to.
        for (int i = 1; i <= 12; i++) {
            names.add("Table " + i);
        }
        tables.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        tables.setBackgroundColor(Color.LTGRAY);
        row.addView(tables, new LinearLayout.LayoutParams(dp(110), -1));

        FrameLayout stage = new FrameLayout(this);
        stage.setBackgroundColor(Color.rgb(20, 20, 60));
        // Width 0 with weight 1: the stage takes whatever width the row has left after the three
        // fixed parts.
        row.addView(stage, new LinearLayout.LayoutParams(0, -1, 1));
        video = new SurfaceView(this);
        stage.addView(video);
        menuRoot = new FrameLayout(this);
        // Black at alpha 0x66, so the video shows through the menu.
        menuRoot.setBackgroundColor(0x66000000);
        // Both panels carry the ids the streaming menu controllers look up in menuRoot. Each
        // panel's switch button leads to the other panel.
        menuRoot.addView(panel(R.id.video_menu_normal, R.id.btn_video_full, "Full"));
        menuRoot.addView(panel(R.id.video_menu_full, R.id.btn_video_normal, "Normal"));
        stage.addView(menuRoot);
        setContentView(screen);

        // A static field, so it is shared by both controllers and outlives this activity. It is
        // set before they are built, so each starts with Live 1 selected.
        StreamingMenuCtrl.currentStreaming = StreamingMenuCtrl.SelectedStreaming.LIVE_1;
        normalMenu = new StreamingNormalMenuCtrl(menuRoot);
        fullMenu = new StreamingFullMenuCtrl(menuRoot);
        // Both menus report clicks to the same listener and record each hide as "menu hidden".
        for (StreamingMenuCtrl menu : Arrays.asList(normalMenu, fullMenu)) {
            menu.setClickStatusListener(menuListener);
            menu.setMenuHideListener(new StreamingMenuCtrl.IMenuHideListener() {
                @Override
                public void onMenuHide() {
                    events.add("menu hidden");
                }
            });
        }
        // After both calls the normal panel is visible and the full one is gone, as the rules test
        // checks.
        normalMenu.showMenu();
        fullMenu.showMenu();

        // One OK button with id 1; a click records "dialog 1" and dismisses the dialog.
        dialog = new DialogController(this);
        dialog.setButton(new DialogController.ButtonEntity(1, android.R.string.ok));
        dialog.setOnClickDialogListener(new DialogController.OnClickDialogListener() {
            @Override
            public void onClickButton(DialogController controller, int which) {
                events.add("dialog " + which);
                controller.dismiss();
            }
        });
    }

    /** Records as a game would add them after each round: banker, player, then a tie over banker. */
    void showRound() {
        // Each add fills the next cell with a list of drawables drawn one over another. A list
        // with two entries gives the tie over banker.
        records.add(Arrays.asList(android.R.drawable.presence_busy));
        records.add(Arrays.asList(android.R.drawable.presence_online));
        records.add(Arrays.asList(android.R.drawable.presence_busy, android.R.drawable.presence_away));
        // Redraws the road with the records added above.
        records.refresh();
        // Cells are counted down each 6-cell column, so index 3 is column 0, row 3.
        twinkle.twinkle(android.R.drawable.presence_online, 3);
        // The first argument counts seconds and the bar counts tenths: 20 gives a maximum of 200,
        // as the rules test shows.
        timeBar.startCountdown(20, 15);
        multiTimeBar.startCountdown(20, 15);
    }

    void play(StreamingPlayer.Player mode, String resource) {
        // The player is created on the first call and reused, so its two listeners are attached
        // only once.
        if (player == null) {
            player = new StreamingPlayer(this);
            player.setIJKPlayerListener(ijkListener);
            player.setNativedPlayerListener(nativeListener);
        }
        // Each call switches the mode, attaches the video surface and starts the resource. The
        // rules test calls play twice in a row before the first stream is prepared.
        player.changePlayer(mode);
        player.setDisplay(video.getHolder());
        player.start(resource);
    }

    /** Picks the first line whose RTMP server answers, then plays it. */
    void pickLine(List<String> lines, boolean serial) {
        // A new selector is made on each call, with its own listener.
        StreamingWaySelector selector = new StreamingWaySelector();
        selector.setStreamingWayListener(new StreamingWaySelector.StreamingWayListener() {
            @Override
            public void onDoing(int count) {
            }

            @Override
            public void onSelect(final String url) {
                // Stored before the hop to the UI thread, so a test can read the chosen line.
                selectedLine = url;
                // play touches the surface and the player, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(StreamingPlayer.Player.IJKPlayer, url);
                    }
                });
            }
        });
        // serial chooses between trying the lines one after another and trying them together; the
        // rules test checks both ways.
        selector.start(lines, serial);
    }

    /**
     * One event per menu button; the close button has no entry here and shows up only as "menu
     * hidden".
     */
    private final StreamingMenuCtrl.IClickStatusListener menuListener = new StreamingMenuCtrl.IClickStatusListener() {
        @Override
        public void onClickLive1() {
            events.add("live1");
        }

        @Override
        public void onClickLive2() {
            events.add("live2");
        }

        @Override
        public void onClickFull() {
            events.add("full");
        }

        @Override
        public void onClickNormal() {
            events.add("normal");
        }

        @Override
        public void onClickZoomOut() {
            events.add("zoom out");
        }

        @Override
        public void onClickZoomIn() {
            events.add("zoom in");
        }
    };

    private final StreamingPlayer.IJKPlayerListener ijkListener = new StreamingPlayer.IJKPlayerListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            events.add("ijk prepared");
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            events.add("ijk info " + what);
            // false leaves the info unhandled; only the code is recorded.
            return false;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            events.add("ijk completion");
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Errors are not handled here and leave no event.
            return false;
        }
    };

    private final StreamingPlayer.NativedPlayerListener nativeListener = new StreamingPlayer.NativedPlayerListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            events.add("native prepared");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            events.add("native completion");
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // For Android's MediaPlayer, returning false leaves the error unhandled, so its
            // completion listener is called and "native completion" is recorded.
            return false;
        }
    };

    /**
     * Builds one menu panel of six buttons, in a fixed order, with the ids the menu controllers
     * look up. Only the switch button's id and label differ between the two panels.
     */
    private View panel(int panelId, int switchId, String switchLabel) {
        LinearLayout panel = new LinearLayout(this);
        panel.setId(panelId);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int[] ids = {R.id.btn_video_live1, R.id.btn_video_live2, R.id.btn_video_zoom_out, R.id.btn_video_zoom_in,
                switchId, R.id.btn_video_menu_over};
        String[] labels = {"Live 1", "Live 2", "Zoom -", "Zoom +", switchLabel, "Close"};
        for (int i = 0; i < ids.length; i++) {
            ImageButton button = new ImageButton(this);
            button.setId(ids[i]);
            // No background, so the Label alone draws the button's face and its selected colour.
            button.setBackground(null);
            // Sized in pixels from dp to match the button's layout params.
            button.setImageDrawable(new Label(labels[i], dp(96), dp(28)));
            panel.addView(button, new LinearLayout.LayoutParams(dp(96), dp(28)));
        }
        return panel;
    }

    private void text(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private int dp(int dp) {
        // Converts dp to pixels, rounded. At density 2, dp(36) is 72 px; at density 1.5, dp(170)
        // is 255.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** A menu button face: its word on grey, on orange while selected. */
    private static class Label extends Drawable {
        private final String mText;
        private final int mWidth;
        private final int mHeight;
        /**
         * One paint, reused for both the fill and the text on each draw.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Label(String text, int width, int height) {
            mText = text;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            boolean selected = false;
            // The face counts as selected if any entry of the current state set is state_selected.
            for (int state : getState()) {
                selected |= state == android.R.attr.state_selected;
            }
            mPaint.setColor(selected ? Color.rgb(255, 152, 0) : Color.DKGRAY);
            canvas.drawRect(getBounds(), mPaint);
            mPaint.setColor(Color.WHITE);
            // Text is 2/5 of the height: a 28 px button gets 11.2 px text.
            mPaint.setTextSize(getBounds().height() / 2.5f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Text is centred horizontally. Its baseline sits a third of the text size below the
            // centre, which places the letters around the middle.
            canvas.drawText(mText, getBounds().exactCenterX(), getBounds().exactCenterY() + mPaint.getTextSize() / 3, mPaint);
        }

        @Override
        public boolean isStateful() {
            // Without this, the view would not pass state changes down, onStateChange would never
            // run and the selected colour would not show.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // Redraws with the new state. Returning true reports that the drawable's look changed.
            invalidateSelf();
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
        }

        @Override
        public int getOpacity() {
            // Reported as opaque because draw fills the whole bounds with a solid colour.
            return PixelFormat.OPAQUE;
        }
    }
}
