/*
 * Wraps two interchangeable playback engines, the IJK player and Android's MediaPlayer, behind one
 * facade whose mode is chosen by changePlayer. changePlayer must run before any method that
 * switches on mPlayer, because a switch on a null enum throws NullPointerException. Each engine is
 * created once, and its prepared event goes through an internal listener that starts playback
 * before passing the event on to the caller's listener. For IJK, start also launches a timer-based
 * monitor: a buffering-start event arms a wall-clock counter, and a periodic task seeks back to
 * zero when that counter runs more than three seconds ahead of the playback position. release
 * tears down both engines and the monitor.
 */
package tw.com.obdalio.gameresource.streaming;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class StreamingPlayer
{
    private Context mContext;

    /**
     * The buffering, completion, error and video-size listeners are bound from these fields only
     * when an engine is created, so they must be set before changePlayer; the info and prepared
     * forwarders read the fields at event time instead.
     */
    private IJKPlayerListener mIJKPlayerListener;
    private NativedPlayerListener mNativedPlayerListener;
    private Player mPlayer;
    private IjkMediaPlayer mIJKPlayer;
    private MediaPlayer mNativedPlayer;

    /**
     * Non-null only from an IJK start until the next stop, start or release, and rebuilt for each
     * new data source.
     */
    private IjkPlayerMonitor ijkPlayerMonitor;

    /**
     * Buffering start also starts the stall counter, so that IjkPlayerMonitorTask can compare wall
     * time with playback position. With no monitor (stopped, or a failed start) there is no counter.
     */
    private IMediaPlayer.OnInfoListener onIjkInfoListener = new IMediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra)
        {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START && ijkPlayerMonitor != null)
            {
                ijkPlayerMonitor.enableCounter();
            }

            if (mIJKPlayerListener != null)
            {
                mIJKPlayerListener.onInfo(mp, what, extra);
            }
            // Returns false whatever the caller's listener returns.
            return false;
        }
    };

    private IMediaPlayer.OnPreparedListener mOnIJKPreparedListener = new IMediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(IMediaPlayer mp)
        {
            // Playback has to be started here: for IJK, start-on-prepared is set to 0, and
            // MediaPlayer never starts by itself after prepareAsync.
            onPreparedListener();

            if (mIJKPlayerListener != null)
            {
                mIJKPlayerListener.onPrepared(mp);
            }
        }

    };

    private MediaPlayer.OnPreparedListener mOnNativedPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            onPreparedListener();

            if (mNativedPlayerListener != null)
            {
                mNativedPlayerListener.onPrepared(mp);
            }
        }
    };

    /**
     * The context is used only to open raw resources for the native engine.
     */
    public StreamingPlayer(Context context)
    {
        mContext = context;
    }

    private void onPreparedListener()
    {
        // Assumes that the engine for the current mode has been created.
        switch (mPlayer)
        {
            case IJKPlayer:
                mIJKPlayer.start();
                break;
            case NativedPlayer:
                mNativedPlayer.start();
                break;
        }
    }

    private void enableIjkPlayerMonitor(String url)
    {
        // Only one monitor exists at a time, and only in IJK mode; start drops the previous one
        // first, so each source gets a fresh monitor bound to its own URL.
        if (ijkPlayerMonitor == null && mPlayer != null && mPlayer == Player.IJKPlayer)
        {
            ijkPlayerMonitor = new IjkPlayerMonitor(url, mIJKPlayer);
            ijkPlayerMonitor.start();
        }
    }

    private void disableIjkPlayerMonitor()
    {
        if (ijkPlayerMonitor == null)
        {
            return;
        }

        // Cancelling the monitor's shared timer stops both the stall check and the counter.
        ijkPlayerMonitor.stop();
        ijkPlayerMonitor = null;
    }

    public boolean isPlaying()
    {
        // A null mPlayer throws here instead of reaching the false below.
        switch (mPlayer)
        {
            case IJKPlayer:
                return mIJKPlayer.isPlaying();

            case NativedPlayer:
                return mNativedPlayer.isPlaying();
        }

        return false;
    }

    public void setIJKPlayerListener(IJKPlayerListener listener)
    {
        mIJKPlayerListener = listener;
    }

    public void setNativedPlayerListener(NativedPlayerListener listener)
    {
        mNativedPlayerListener = listener;
    }

    public void changePlayer(Player player)
    {
        // Switching mode keeps the other engine alive, and only release frees both.
        mPlayer = player;
        switch (mPlayer)
        {
            case IJKPlayer:
                iniIJKPlayer();
                break;
            case NativedPlayer:
                iniNativedPlayer();
                break;
        }
    }

    private void iniIJKPlayer()
    {
        // Creation is idempotent, so calling changePlayer again with the same mode keeps the
        // existing engine and its listeners.
        if (mIJKPlayer != null)
        {
            return;
        }

        // Create Player
        mIJKPlayer = new IjkMediaPlayer();

        // Listener
        mIJKPlayer.setOnBufferingUpdateListener(mIJKPlayerListener);
        mIJKPlayer.setOnCompletionListener(mIJKPlayerListener);
        mIJKPlayer.setOnErrorListener(mIJKPlayerListener);
        // Info and prepared events go through the internal listeners, which handle the monitor
        // hook and auto-start; the other events go straight to the caller's listener.
        mIJKPlayer.setOnInfoListener(onIjkInfoListener);
        mIJKPlayer.setOnPreparedListener(mOnIJKPreparedListener);
        mIJKPlayer.setOnVideoSizeChangedListener(mIJKPlayerListener);

        mIJKPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With start-on-prepared at 0, preparation does not begin playback by itself;
        // onPreparedListener does.
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        // Probing at most 4096 bytes and 200000 microseconds (0.2 s) of input keeps stream
        // detection short before preparation completes.
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 4096);
        mIJKPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 200000);
    }

    private void iniNativedPlayer()
    {
        if (mNativedPlayer != null)
        {
            return;
        }

        mNativedPlayer = new MediaPlayer();
        mNativedPlayer.setOnBufferingUpdateListener(mNativedPlayerListener);
        mNativedPlayer.setOnCompletionListener(mNativedPlayerListener);
        mNativedPlayer.setOnErrorListener(mNativedPlayerListener);
        mNativedPlayer.setOnInfoListener(mNativedPlayerListener);
        mNativedPlayer.setOnPreparedListener(mOnNativedPreparedListener);
        mNativedPlayer.setOnVideoSizeChangedListener(mNativedPlayerListener);

        mNativedPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Raw resources are read through the stored context.
     */
    private Resources getResources()
    {
        return mContext.getResources();
    }

    /**
     * Returns false for an empty resource, a missing engine or a source the engine refuses. For IJK
     * the resource is a URL or path; for the native engine it is the decimal id of a raw resource.
     */
    public boolean start(String resource)
    {
        if (resource == null || resource.isEmpty())
        {
            return false;
        }

        try
        {
            switch (mPlayer)
            {
                case IJKPlayer:
                    if (mIJKPlayer == null)
                    {
                        return false;
                    }
                    // The old monitor is dropped before setDataSource, so if a call below throws,
                    // no monitor is left running for the previous URL.
                    disableIjkPlayerMonitor();

                    mIJKPlayer.setDataSource(resource);

                    mIJKPlayer.prepareAsync();

                    // The monitor's first check runs after 1 s, but it does nothing until a
                    // buffering start arms the counter.
                    enableIjkPlayerMonitor(resource);
                    break;

                case NativedPlayer:
                    if (mNativedPlayer == null)
                    {
                        return false;
                    }

                    // For a non-numeric string, Integer.valueOf throws NumberFormatException, a
                    // subclass of IllegalArgumentException, so that case reaches the first catch
                    // and returns false.
                    AssetFileDescriptor afd = getResources().openRawResourceFd(Integer.valueOf(resource));

                    mNativedPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                    mNativedPlayer.prepareAsync();
                    break;
            }
        }
        catch (IllegalArgumentException e)
        {
            // Each caught failure prints its stack trace and reports false to the caller.
            e.printStackTrace();
            return false;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void stop()
    {
        // Only the IJK branch discards the monitor; the engine object itself stays for the next
        // start.
        switch (mPlayer)
        {
            case IJKPlayer:
                if (mIJKPlayer != null)
                {
                    mIJKPlayer.stop();
                }
                disableIjkPlayerMonitor();
                break;
            case NativedPlayer:
                if (mNativedPlayer != null)
                {
                    mNativedPlayer.stop();
                }
                break;
        }
    }

    public void release()
    {
        // The monitor goes first so that its timer thread stops reading the IJK player's position
        // before the player is released.
        disableIjkPlayerMonitor();

        if (mIJKPlayer != null)
        {
            mIJKPlayer.reset();
            mIJKPlayer.release();
            // Nulling the field lets a later changePlayer build a new engine.
            mIJKPlayer = null;
        }

        if (mNativedPlayer != null)
        {
            mNativedPlayer.release();
            mNativedPlayer = null;
        }

    }

    public void reset()
    {
        // Precondition: the engine for the current mode was created by changePlayer and has not
        // been released.
        switch (mPlayer)
        {
            case IJKPlayer:
                mIJKPlayer.reset();
                break;
            case NativedPlayer:
                mNativedPlayer.reset();
                break;

        }
    }

    public void setDisplay(final SurfaceHolder surfaceHolder)
    {
        switch (mPlayer)
        {
            case IJKPlayer:
                if (mIJKPlayer != null)
                {
                    mIJKPlayer.setDisplay(surfaceHolder);
                }
                break;
            case NativedPlayer:
                if (mNativedPlayer != null)
                {
                    mNativedPlayer.setDisplay(surfaceHolder);
                }
                break;
        }
    }

    public void setSurface(Surface surface)
    {
        switch (mPlayer)
        {
            case IJKPlayer:
                if (mIJKPlayer != null)
                {
                    mIJKPlayer.setSurface(surface);
                }
                break;
            case NativedPlayer:
                if (mNativedPlayer != null)
                {
                    mNativedPlayer.setSurface(surface);
                }
                break;
        }
    }

    public void enableRepeat()
    {
        // Looping applies only in native mode; in IJK mode this call and disableRepeat do nothing.
        switch (mPlayer)
        {
            case NativedPlayer:
                mNativedPlayer.setLooping(true);
                break;
        }
    }

    public void disableRepeat()
    {
        switch (mPlayer)
        {
            case NativedPlayer:
                mNativedPlayer.setLooping(false);
                break;
        }
    }

    /**
     * Owns one non-daemon Timer thread, shared by the stall-check task and, once it is armed, the
     * counter task.
     */
    private class IjkPlayerMonitor
    {
        /**
         * All three intervals are in milliseconds: the stall check first runs after 1 s and then
         * every 7 s, and the counter updates every 2 s.
         */
        private static final int IJKPLAYER_MONITOR_PERIOD = 7 * 1000; // 7秒
        private static final int IJKPLAYER_MONITOR_DELAY = 1 * 1000; // 1秒
        private static final int COUNTER_MONITOR_PERIOD = 2 * 1000; // 2秒

        private Timer timer;
        private CounterTask counter;
        private IjkPlayerMonitorTask task;
        private IjkMediaPlayer player;
        private String url;

        public IjkPlayerMonitor(String url, IjkMediaPlayer player)
        {
            this.url = url;
            this.player = player;
        }

        public void start()
        {
            if (timer != null)
            {
                return;
            }

            timer = new Timer(this.getClass().getSimpleName(), false);
            // On the first start the counter is still null, so the task begins with none and
            // enableCounter hands it one later.
            task = new IjkPlayerMonitorTask(player, counter, url);
            timer.schedule(task, IJKPLAYER_MONITOR_DELAY, IJKPLAYER_MONITOR_PERIOD);
        }

        public void enableCounter()
        {
            // The counter is armed at most once per monitor, so later buffering starts keep the
            // same counter and its base time.
            if (timer == null || counter != null)
            {
                return;
            }

            counter = new CounterTask();
            // The task was built before any counter existed; it compares against this one.
            task.counter = counter;
            // The first run at delay 0 fixes the base time at once; after that, pass is refreshed
            // every 2 s, so it can lag the true wall time by up to 2 s.
            timer.schedule(counter, 0, COUNTER_MONITOR_PERIOD);
        }

        public void stop()
        {
            if (timer == null)
            {
                return;
            }

            timer.cancel();
            counter = null;
        }
    }

    /**
     * Compares the elapsed wall time since buffering started with the player's position to detect
     * a stream that is not advancing.
     */
    private class IjkPlayerMonitorTask extends TimerTask
    {
        private static final int MAX_LIMIT_MILLI_SECOND = 3 * 1000;
        private static final int RESTART_BOUNDARY_MILLI_SECOND = 5 * 1000;

        private IjkMediaPlayer player;
        private String url;
        private CounterTask counter;

        public IjkPlayerMonitorTask(IjkMediaPlayer player, CounterTask counter, String url)
        {
            this.player = player;
            this.counter = counter;
            this.url = url;
        }

        @Override
        public void run()
        {
            // Before any buffering start there is nothing to compare, so the check is skipped.
            if (counter == null)
            {
                return;
            }

            long counterTime = counter.getPass();
            long playerTime = player.getCurrentPosition();

            // Example: counter pass 6000 ms and position 2500 ms give a diff of 3500, which is
            // over 3000, so playback is sought to 0; with a position of 4000 the diff is 2000 and
            // nothing happens.
            long diff = counterTime - playerTime;

            if (diff > MAX_LIMIT_MILLI_SECOND)
            {
                try
                {
                    if (player != null)
                    {
                        player.seekTo(0);
                    }
                }
                catch (IllegalStateException e)
                {
                }

                // The next counter run takes a fresh base time, so elapsed time is measured again
                // from the seek.
                counter.resetBaseTime();
            }

        }

    }

    private class CounterTask extends TimerTask
    {
        /**
         * A value of -1 means no base time has been set yet; the first run after construction or
         * resetBaseTime records the current time.
         */
        private long baseTime = -1;
        private long pass = 0;

        public CounterTask()
        {
        }

        public long getPass()
        {
            return pass;
        }

        public void resetBaseTime()
        {
            baseTime = -1;
        }

        @Override
        public void run()
        {
            if (baseTime == -1)
            {
                baseTime = System.currentTimeMillis();
            }

            // pass is the number of milliseconds from the base time to this run.
            pass = System.currentTimeMillis() - baseTime;
        }
    }

    public static enum Player
    {
        NativedPlayer, IJKPlayer;
    }

    /**
     * Lets one object receive every native engine event, so a single implementation can be passed
     * to each setOn...Listener call.
     */
    public static interface NativedPlayerListener extends MediaPlayer.OnBufferingUpdateListener,
                    MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
                    MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
    {};

    public static interface IJKPlayerListener extends IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
                    IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener,
                    IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener
    {};

}
