/*
 * Draws the stack of bitmap resources recorded for each grid cell. Callers append one list of
 * resource ids per cell with add, then call refresh. HistoryView.onDraw calls drawGrid for each
 * cell, which places the cell's images with calPosition and fetches them through a one-entry
 * bitmap cache. In SMALL mode the cell is shrunk by the grid interval only for the duration of the
 * draw.
 */
package tw.com.obdalio.gameresource.view.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordView extends HistoryView {

	public static enum Mode {
		NORMAL, SMALL;
	}

	/**
	 * Entry i holds the resource ids drawn in cell i, following HistoryView's column-major cell
	 * index.
	 */
	private ArrayList<List<Integer>> mRecordList;
	/**
	 * Resource id of the bitmap held in mRecordImage; -1 means nothing is cached yet.
	 */
	private int mRecordResId;
	private Bitmap mRecordImage;
	private Paint mPaint;
	private Mode mMode;

	private int mLeft;
	private int mTop;

	public HistoryRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	private void ini() {
		mRecordList = new ArrayList<List<Integer>>();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mRecordResId = -1;
		mRecordImage = null;
		mLeft = 0;
		mTop = 0;
		mMode = Mode.NORMAL;
	}

	public int getPositionLeft() {
		return mLeft;
	}

	public int getPositionTop() {
		return mTop;
	}

	protected void calPosition(int index) {
		switch (mMode) {
		case NORMAL:
			mLeft = getGridLeft();
			mTop = getGridTop();
			break;
		case SMALL:
			// Shrinking the grid here also makes resize produce a smaller bitmap; drawGrid
			// restores the original size afterwards.
			setGrid(getGridWidth() - getGridInterval(), getGridHeight()
					- getGridInterval());
			// Integer half of the interval, e.g. an interval of 5 gives 2.
			int widthcha = Math.round(getGridInterval() / 2);
			int heightcha = Math.round(getGridInterval() / 2);

			// The offset depends on column parity and index parity; e.g. with 3 rows, index 4 is
			// in column 1 and is even, so only the top is shifted.
			if (index / getYGridCount() % 2 == 0 && index % 2 == 0) {
				mLeft = getGridLeft() + widthcha;
				mTop = getGridTop() + heightcha;
			} else if (index / getYGridCount() % 2 == 0 && index % 2 == 1) {
				mLeft = getGridLeft() + widthcha;
				mTop = getGridTop();
			} else if (index / getYGridCount() % 2 == 1 && index % 2 == 0) {
				mLeft = getGridLeft();
				mTop = getGridTop() + heightcha;
			} else if (index / getYGridCount() % 2 == 1 && index % 2 == 1) {
				mLeft = getGridLeft();
				mTop = getGridTop();
			}
			break;
		}
	}

	public void add(List<Integer> indexList) {
		mRecordList.add(indexList);
	}

	public void clear() {
		mRecordList.clear();
	}

	public void refresh() {
		postInvalidate();
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	@Override
	protected void drawGrid(Canvas canvas, int index) {
		// Cells beyond the recorded entries stay blank.
		if (index >= mRecordList.size())
			return;

		int oldWidth = getGridWidth();
		int oldHeight = getGridHeight();
		calPosition(index);

		List<Integer> resIdList = mRecordList.get(index);
		for (Integer resId : resIdList) {
			mRecordImage = getRecordImage(resId);
			canvas.drawBitmap(mRecordImage, getPositionLeft(),
					getPositionTop(), mPaint);
		}

		setGrid(oldWidth, oldHeight);
	}

	/**
	 * A different id recycles the cached bitmap; the cache is refilled only because drawGrid
	 * assigns the returned bitmap to mRecordImage.
	 */
	private Bitmap getRecordImage(int resId) {
		if (resId != mRecordResId) {
			if (mRecordImage != null)
				mRecordImage.recycle();
			mRecordImage = null;
			mRecordResId = resId;
		}
		if (mRecordImage == null)
			return resize(resId);
		else
			return mRecordImage;
	}
}
