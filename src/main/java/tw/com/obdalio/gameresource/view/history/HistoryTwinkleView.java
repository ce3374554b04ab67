/*
 * Blinks one bitmap over a single grid cell. twinkle stores the resource and the cell index and
 * starts a background thread that flips mIsDisplay every half second and posts a redraw; drawGrid
 * draws the image only for that cell and only while the flag is set. Placement reuses
 * HistoryRecordView.calPosition, but the recorded image lists are not drawn here because drawGrid
 * is overridden.
 */
package tw.com.obdalio.gameresource.view.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class HistoryTwinkleView extends HistoryRecordView {

	private int mTwinkleResId;
	private Bitmap mTwinkleImage;

	private boolean mIsDisplay;
	private Paint mPaint;

	private TwinkleRunner mTwinkleRunner;
	private int mPosition;

	public HistoryTwinkleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	public void ini() {
		mPaint = new Paint();
		mIsDisplay = false;
		mTwinkleRunner = new TwinkleRunner();
		mTwinkleResId = -1;
		mPosition = -1;
		mTwinkleImage = null;
	}

	/**
	 * A new resource id drops the cached bitmap so that drawGrid decodes the new one; starting
	 * again interrupts any blink already running.
	 */
	public void twinkle(int resId, int position) {
		if (resId != mTwinkleResId) {
			if (mTwinkleImage != null)
				mTwinkleImage.recycle();
			mTwinkleImage = null;
			mTwinkleResId = resId;
		}
		mPosition = position;
		mTwinkleRunner.start();
	}

	public void stopTwinkle() {
		mTwinkleRunner.stop();
	}

	@Override
	protected void drawGrid(Canvas canvas, int index) {
		if (index != mPosition)
			return;

		if (!mIsDisplay)
			return;

		int oldWidth = getGridWidth();
		int oldHeight = getGridHeight();
		calPosition(index);

		if (mTwinkleImage == null)
			mTwinkleImage = resize(mTwinkleResId);

		canvas.drawBitmap(mTwinkleImage, getPositionLeft(), getPositionTop(),
				mPaint);

		setGrid(oldWidth, oldHeight);
	}

	private class TwinkleRunner implements Runnable {

		private static final int TWINKLE_TIME = 3;
		private static final int TWINKLE_DURATION = 500;

		private Thread mRunner;
		private String mName;

		public TwinkleRunner() {
			mName = TwinkleRunner.class.getSimpleName();
		}

		public void start() {
			if (mRunner != null) {
				mRunner.interrupt();
				mRunner = null;
			}
			mRunner = new Thread(this, mName);
			mRunner.start();
		}

		public void stop() {
			if (mRunner == null)
				return;
			mRunner.interrupt();
			mRunner = null;
		}

		@Override
		public void run() {
			// Six toggles 500 ms apart give three on/off cycles over 3 seconds and leave the flag
			// where it started.
			int toggleCount = TWINKLE_TIME * 2;
			while (toggleCount-- > 0) {
				try {
					Thread.sleep(TWINKLE_DURATION);
					mIsDisplay = !mIsDisplay;
				} catch (InterruptedException e) {
					// On interruption the image is hidden and the cell is redrawn before the
					// thread ends.
					mIsDisplay = false;
					postInvalidate();
					return;
				}
				postInvalidate();
			}
		}
	}
}
