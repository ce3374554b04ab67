/*
 * Draws outlined text. onDraw first paints the normal filled text. It then switches the same paint
 * to stroke style with the stroke color and width and draws the text again on top.
 */
package tw.com.obdalio.gameresource.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    /**
     * The default outline is black and 2 pixels wide. The setters only store the value, which is
     * used on the next onDraw.
     */
    private int strokeColor = Color.BLACK, strokeSize = 2;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        final int originColor = getCurrentTextColor();

        final TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        setTextColor(getStrokeColor());
        paint.setStrokeWidth(getStrokeSize());

        super.onDraw(canvas);

        // Restores fill style and the original color, so that later passes are not drawn as
        // outlines in the stroke color.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(originColor);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }
}
