/*
 * Base frame for countdown bars: startCountdown creates a TimebarProcessor whose thread ticks
 * every 100 ms and pushes max and progress to the subclass's setProgress. Both values are scaled
 * by ten, so progress counts tenths of a second. One processor is held at a time, the outer
 * methods synchronize on this view, and a processor that reaches zero clears itself through
 * stopCountdown, which resets the bar to 0 of 0.
 */
package tw.com.obdalio.gameresource.view.timebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class TimeBarView extends FrameLayout {
	private TimebarProcessor mTimebarProcessor = null;

	public TimeBarView(Context context) {
		this(context, null);
	}

	public TimeBarView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TimeBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Ignored while a countdown is held or when max or total is zero or negative; call
	 * stopCountdown first to restart.
	 */
	public synchronized void startCountdown(int max, int total) {
		if (null != mTimebarProcessor) {
			return;
		}

		if (0 >= max || 0 >= total) {
			return;
		}

		mTimebarProcessor = new TimebarProcessor(this, max, total);
		mTimebarProcessor.start();
	}

	public synchronized void stopCountdown() {
		if (null == mTimebarProcessor) {
			return;
		}

		mTimebarProcessor.stop();
		mTimebarProcessor = null;
	}

	/**
	 * Returns the scaled max, ten times the value passed to startCountdown, or 0 when idle.
	 */
	public synchronized int getMax() {
		return null == mTimebarProcessor ? 0 : mTimebarProcessor.getMax();
	}

	public synchronized int getRemaining() {
		return null == mTimebarProcessor ? 0 : mTimebarProcessor.getRemaining();
	}

	protected abstract void setProgress(int max, int progress);

	public class TimebarProcessor implements Runnable {
		private static final long SPF = 100; // Milliseconds per frame

		private Thread mThread;
		private TimeBarView mTimebarView;

		private int mMax;
		private int mProgress;
		private int mRemaining;
		private volatile boolean mIsContinued;

		public TimebarProcessor(TimeBarView view, int max, int total) {
			mTimebarView = view;
			mIsContinued = false;

			// Example: max 30 and total 20 give mMax 300 and mProgress 200, which is 200 ticks of
			// 100 ms, or 20 seconds.
			total = total * 10;
			mMax = max * 10;
			mProgress = total;
			mRemaining = total;
		}

		public void start() {
			if (null != mThread) {
				return;
			}

			mIsContinued = true;
			mThread = new Thread(this, TimebarProcessor.class.getSimpleName());
			mThread.start();
		}

		public void stop() {
			if (null == mThread) {
				return;
			}

			// The flag is cleared before the interrupt, so the swallowed InterruptedException in
			// run ends the loop instead of starting another tick.
			mIsContinued = false;
			mThread.interrupt();
			mThread = null;
			mTimebarView.setProgress(0, 0);
		}

		public int getMax() {
			return mMax;
		}

		public int getRemaining() {
			return mRemaining;
		}

		@Override
		public void run() {
			while (mIsContinued) {
				mTimebarView.setProgress(mMax, mProgress);

				if (0 != mProgress) {
					mProgress--;
					// Converts ticks to whole seconds, truncating: mProgress 49 gives 49 * 100 /
					// 1000 = 4.
					mRemaining = (int) (mProgress * SPF / 1000);
				} else {
					// Reached only after a frame with progress 0 has been pushed, so the bar shows
					// empty before stopCountdown resets it.
					mIsContinued = false;
					break;
				}

				try {
					Thread.sleep(SPF);
				} catch (InterruptedException e) {
				}
			}

			// A processor stopped from outside leaves the countdown started after it running.
			synchronized (TimeBarView.this) {
				if (mTimebarProcessor == this) {
					TimeBarView.this.stopCountdown();
				}
			}
		}
	}
}
