/*
 * Lays out an X by Y grid and calls the drawGrid hook once per cell. Subclasses override drawGrid
 * and read the current cell's bounds through the getGrid accessors, which onDraw updates before
 * each call. All counts and sizes start at zero, so nothing is drawn until setGridCount is called.
 * resize decodes a resource and either returns it unchanged or scales it to the cell size, a
 * choice made once on its first call.
 */
package tw.com.obdalio.gameresource.view.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class HistoryView extends View {

	private static enum ScaleType {
		NOT_CAL, NORMAL, SCALE;
	}

	private int mXGridCount;
	private int mYGridCount;
	private int mGridInterval;
	private int mGridWidth;
	private int mGridHeight;
	/**
	 * Bounds of the cell being drawn; they are valid only inside a drawGrid call.
	 */
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	private int mMarginL;
	private int mMarginT;
	private int mMarginR;
	private int mMarginB;
	private ScaleType mScaleType;

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	private void ini() {
		mXGridCount = 0;
		mYGridCount = 0;
		mGridInterval = 0;
		mGridWidth = 0;
		mGridHeight = 0;
		mLeft = 0;
		mTop = 0;
		mRight = 0;
		mBottom = 0;
		mMarginL = 0;
		mMarginT = 0;
		mMarginR = 0;
		mMarginB = 0;
		mScaleType = ScaleType.NOT_CAL;
	}

	public void setGrid(int width, int height) {
		mGridWidth = width;
		mGridHeight = height;
	}

	public int getGridHeight() {
		return mGridHeight;
	}

	public int getGridWidth() {
		return mGridWidth;
	}

	public void setGridInterval(int interval) {
		mGridInterval = interval;
	}

	public int getGridInterval() {
		return mGridInterval;
	}

	public void setMargin(int marginL, int marginT, int marginR, int marginB) {
		mMarginL = marginL;
		mMarginT = marginT;
		mMarginR = marginR;
		mMarginB = marginB;
	}

	public int getMarginLeft() {
		return mMarginL;
	}

	public int getMarginTop() {
		return mMarginT;
	}

	public int getMarginRigth() {
		return mMarginR;
	}

	public int getMarginBottom() {
		return mMarginB;
	}

	public void setGridCount(int xGridCount, int yGridCount) {
		mXGridCount = xGridCount;
		mYGridCount = yGridCount;
	}

	public int getXGridCount() {
		return mXGridCount;
	}

	public int getYGridCount() {
		return mYGridCount;
	}

	protected int getGridLeft() {
		return mLeft;
	}

	protected int getGridTop() {
		return mTop;
	}

	protected int getGridRight() {
		return mRight;
	}

	protected int getGridBottom() {
		return mBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int xIndex;
		int yIndex;

		// Cells are visited column by column, so index = xIndex * yCount + yIndex; with 3 rows,
		// cell (1, 2) is index 5.
		for (xIndex = 0; xIndex < getXGridCount(); xIndex++) {
			// Every cell after the first in a row or column starts one interval later, which
			// leaves a gap; with width 50 and interval 4, column 1 spans 54 to 100.
			int widthcha = xIndex == 0 ? 0 : getGridInterval();
			for (yIndex = 0; yIndex < getYGridCount(); yIndex++) {
				int heightcha = yIndex == 0 ? 0 : getGridInterval();
				mLeft = getGridWidth() * xIndex + widthcha;
				mTop = getGridHeight() * yIndex + heightcha;
				mRight = getGridWidth() * (xIndex + 1);
				mBottom = getGridHeight() * (yIndex + 1);

				int index = xIndex * getYGridCount() + yIndex;
				drawGrid(canvas, index);
			}
		}
	}

	protected Bitmap resize(int resId) {
		float xScale;
		float yScale;

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);

		// The decision uses the first bitmap and the grid size at that moment, then applies to
		// every later bitmap.
		if (mScaleType == ScaleType.NOT_CAL) {
			float imageWidth = bitmap.getWidth();
			float imageHeight = bitmap.getHeight();

			if (imageWidth > getGridWidth())
				xScale = imageWidth / getGridWidth();
			else if (imageWidth < getGridWidth())
				xScale = getGridWidth() / imageWidth;
			else
				xScale = 0;

			if (imageHeight > getGridHeight())
				yScale = imageHeight / getGridHeight();
			else if (imageHeight < getGridHeight())
				yScale = getGridHeight() / imageHeight;
			else
				yScale = 0;

			// The result is NORMAL only when the bitmap matches the cell exactly in both
			// dimensions; the ratios serve only as non-zero markers.
			if (xScale == 0 && yScale == 0)
				mScaleType = ScaleType.NORMAL;
			else
				mScaleType = ScaleType.SCALE;
		}

		// The bitmap is scaled to the current cell size, which can be smaller during a subclass's
		// SMALL mode.
		if (mScaleType == ScaleType.SCALE) {
			return Bitmap.createScaledBitmap(bitmap, getGridWidth(),
					getGridHeight(), true);
		} else
			return bitmap;
	}

	/**
	 * Empty hook; index runs from 0 to xCount * yCount - 1.
	 */
	protected void drawGrid(Canvas canvas, int index) {
	}
}
