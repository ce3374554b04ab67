/*
 * Paints every grid cell that HistoryView.onDraw visits as a white anti-aliased rectangle, reusing
 * one Paint and one Rect for all cells.
 */
package tw.com.obdalio.gameresource.view.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class HistoryBackgroundView extends HistoryView {

	private Paint mPaint;
	private Rect mRect;

	public HistoryBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	private void ini() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mRect = new Rect();
	}

	@Override
	protected void drawGrid(Canvas canvas, int index) {
		// These are the bounds of the current cell, which onDraw sets just before each call.
		mRect.set(getGridLeft(), getGridTop(), getGridRight(), getGridBottom());
		canvas.drawRect(mRect, mPaint);
	}
}
