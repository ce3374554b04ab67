/*
 * Calls are checked against a small state machine in mState, and every listener callback and
 * completion is a runnable on mHandler that stop, reset and release clear.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg renderer that cannot run here). It
 * takes the data source and decodes nothing. Like the player, it calls its listeners on the looper
 * of the thread that made it (else the main looper): prepareAsync gives onPrepared; start gives
 * onInfo buffering start, buffering end and video rendering start; after LENGTH_MS of playing it
 * gives onCompletion. While it plays, its position follows that looper's clock
 * (SystemClock.uptimeMillis), so it stalls when the looper does not run.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652; // fourcc "RV32"

    /** How long the stand-in plays a source before it completes. */
    public static final long LENGTH_MS = 60 * 1000;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, COMPLETED, END }

    private final Handler mHandler;
    private State mState = State.IDLE;
    private String mDataSource;
    private long mPosition;
    private long mStartClock;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mPrepared = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkMediaPlayer.this) {
                if (mState != State.PREPARING) {
                    return;
                }
                mState = State.PREPARED;
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        }
    };

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkMediaPlayer.this) {
                if (mState != State.STARTED) {
                    return;
                }
                mPosition = LENGTH_MS;
                mState = State.COMPLETED;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        // The options tune FFmpeg, which the stand-in does not have.
    }

    public void setAudioStreamType(int streamType) {
    }

    /**
     * Ignored here, unlike the real player, which renders the decoded video onto the given holder
     * or surface; nothing is ever drawn.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    public void setSurface(Surface surface) {
    }

    public synchronized void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mState != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        mDataSource = path;
        mState = State.INITIALIZED;
    }

    public synchronized String getDataSource() {
        return mDataSource;
    }

    public synchronized void prepareAsync() throws IllegalStateException {
        if (mState != State.INITIALIZED && mState != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = State.PREPARING;
        mPosition = 0;
        mHandler.post(mPrepared);
    }

    public synchronized void start() throws IllegalStateException {
        if (mState == State.STARTED) {
            return;
        }
        if (mState != State.PREPARED && mState != State.COMPLETED) {
            throw new IllegalStateException("start in state " + mState);
        }
        if (mState == State.COMPLETED) {
            mPosition = 0;
        }
        mState = State.STARTED;
        mStartClock = SystemClock.uptimeMillis();
        postInfo(MEDIA_INFO_BUFFERING_START);
        postInfo(MEDIA_INFO_BUFFERING_END);
        postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        // Completion comes when the fixed LENGTH_MS runs out, not at the stream's end; a
        // seekTo(10000) made while prepared makes it fire 50 seconds after start.
        mHandler.postDelayed(mCompletion, LENGTH_MS - mPosition);
    }

    private void postInfo(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying() && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    public synchronized boolean isPlaying() {
        return mState == State.STARTED;
    }

    public synchronized long getCurrentPosition() {
        if (mState == State.STARTED) {
            return Math.min(LENGTH_MS, mPosition + SystemClock.uptimeMillis() - mStartClock);
        }
        return mPosition;
    }

    /**
     * Unlike a real seek, this only clamps the position to 0..LENGTH_MS and restarts the clock, so
     * seekTo(45000) while playing completes 15 seconds later.
     */
    public synchronized void seekTo(long msec) throws IllegalStateException {
        if (mState != State.PREPARED && mState != State.STARTED && mState != State.COMPLETED) {
            throw new IllegalStateException("seekTo in state " + mState);
        }
        mPosition = Math.max(0, Math.min(LENGTH_MS, msec));
        mStartClock = SystemClock.uptimeMillis();
        if (mState == State.STARTED) {
            mHandler.removeCallbacks(mCompletion);
            mHandler.postDelayed(mCompletion, LENGTH_MS - mPosition);
        }
    }

    public synchronized void stop() throws IllegalStateException {
        if (mState == State.IDLE || mState == State.INITIALIZED || mState == State.END) {
            return;
        }
        mPosition = getCurrentPosition();
        mState = State.STOPPED;
        mHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mPosition = 0;
        mState = State.IDLE;
    }

    public synchronized void release() {
        reset();
        mState = State.END;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    // Nothing is buffered or decoded, so there is no buffering percentage, video size or
    // decoder error to report.
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
