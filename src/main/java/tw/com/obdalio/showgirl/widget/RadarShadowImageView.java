/*
 * ImageView that lays a translucent black polygon over the part of the image not yet reached by a
 * clockwise sweep from twelve o'clock, and writes the percentage in the middle. setRadarProgress
 * clamps the value, rebuilds the polygon through initPoints and requests a redraw. onSizeChanged
 * rebuilds it for new dimensions. onDraw paints the shared shadowPath and the label only while
 * showProgress is on.
 */
package tw.com.obdalio.showgirl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelviria.utillibs.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RadarShadowImageView extends ImageView {

    private int imageW;
    private int imageH;

    /**
     * Fraction swept, kept within 0 to 1 by setRadarProgress; at 1 nothing is shaded.
     */
    private float radarProgress = 0;

    /**
     * Polygon vertices in drawing order, cleared and refilled on every initPoints.
     */
    private List<Point> progressPointList;
    private Paint mProgressShadowPaint;
    private Path shadowPath;

    /**
     * Width of the "%" glyph, used to shift the label left.
     */
    private float textOffset;
    private Paint mProgressTextPaint;

    private boolean isShowProgress;

    public RadarShadowImageView(Context context) {
        super(context);

        init();
    }

    public RadarShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RadarShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Every constructor calls this, so the paints, list and path exist before any size or progress
     * change.
     */
    private void init() {
        mProgressShadowPaint = new Paint();
        mProgressShadowPaint.setAntiAlias(true);
        // Alpha 125 of 255 gives roughly half-transparent black over the image.
        mProgressShadowPaint.setColor(Color.argb(125, 0, 0, 0));
        mProgressShadowPaint.setStyle(Paint.Style.FILL);
        mProgressShadowPaint.setStrokeWidth(3.0f);

        progressPointList = new ArrayList<>();

        shadowPath = new Path();

        mProgressTextPaint = new TextPaint();
        mProgressTextPaint.setAntiAlias(true);
        mProgressTextPaint.setColor(Color.WHITE);
        mProgressTextPaint.setTextSize((int) ScreenUtil.getDpToPixel(20, getContext()));
        mProgressTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textOffset = mProgressTextPaint.measureText("%", 0, 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        imageW = w;
        imageH = h;

        // The path depends on the view size, so it is rebuilt with the current progress.
        initPoints(radarProgress);
    }

    /**
     * Walks the border clockwise from where the sweep line meets it back to twelve o'clock, then
     * returns to the centre. The thresholds 0.125, 0.375, 0.625 and 0.875 are the corner angles
     * for a square view. Each if falls through to the later ones, so every corner still ahead is
     * added.
     */
    private void initPoints(float progress) {
        progressPointList.clear();

        // Full progress leaves nothing to shade, and a zero size means there is nothing to draw
        // yet, so the path is emptied.
        if ((progress == 1) || (imageH == 0) || (imageW == 0)) {
            shadowPath.reset();

            return;
        }

        int halfWidth = imageW / 2;
        int halfHeight = imageH / 2;

        // 先產生扇貝形狀的點
        Point center = new Point(halfWidth, halfHeight);
        Point top = new Point(halfWidth, 0);
        Point topRight = new Point(halfWidth + halfWidth, 0);
        Point bottomRight = new Point(imageW, imageH);
        Point bottomLeft = new Point(0, imageH);
        Point topLeft = new Point(0, 0);

        // 依據角度來決定輸出要顯示的線段
        // The angle runs clockwise from twelve o'clock. Progress 0.25 gives π/2, which points at
        // the middle of the right edge.
        double angle = 2 * progress * Math.PI;
        // Becomes non-null once the sweep edge point is placed, so later branches add only their
        // corners.
        Point inPoint = null;

        // 0~0.125
        if (progress <= 0.125f) {
            inPoint = new Point();

            double tan = Math.tan(angle);
            // Example: progress 0.1 gives angle 0.2π and tan ≈ 0.727, so with halfWidth 100 the
            // point is at x 172 on the top edge. The four corners, the top and the centre follow,
            // shading the remaining 90 percent.
            inPoint.x = (int) (halfWidth + tan * halfWidth);
            inPoint.y = topRight.y;

            progressPointList.add(inPoint);
            progressPointList.add(topRight);
        }

        // 0.125 ~ 0.375
        if (progress <= 0.375f) {
            if (inPoint == null) {
                inPoint = new Point();

                inPoint.x = bottomRight.x;

                // With progress 0.25, tan(0) is 0, so the point is (imageW, halfHeight). It is
                // followed by the bottom-right, bottom-left and top-left corners, then the top and
                // the centre, so three quarters are shaded.
                double tan = Math.tan((Math.PI / 2) - angle);
                inPoint.y = (int) (halfHeight - tan * halfHeight);

                progressPointList.add(inPoint);
            }

            progressPointList.add(bottomRight);
        }

        // 0.375 ~ 0.625
        if (progress <= 0.625f) {
            if (inPoint == null) {
                inPoint = new Point();

                double tan = Math.tan(angle);
                // At progress 0.5 the angle is π and tan is 0, so the point sits at the bottom
                // middle. Below 0.5 tan is negative and x lies right of centre; above 0.5 x lies
                // left of centre.
                inPoint.x = (int) (halfWidth - tan * halfWidth);
                inPoint.y = bottomLeft.y;

                progressPointList.add(inPoint);
            }

            progressPointList.add(bottomLeft);
        }

        // 0.625 ~ 0.875
        if (progress <= 0.875f) {
            if (inPoint == null) {
                inPoint = new Point();

                inPoint.x = topLeft.x;

                // At progress 0.75 the angle is 1.5π and tan is 0, giving the point (0,
                // halfHeight).
                double tan = Math.tan((3 * Math.PI / 2) - angle);
                inPoint.y = (int) (halfHeight + tan * halfHeight);

                progressPointList.add(inPoint);
            }

            progressPointList.add(topLeft);
        }

        // 0.875 ~ 1
        if (progress < 1) {
            if (inPoint == null) {
                inPoint = new Point();

                double tan = Math.tan(angle);
                // Near 2π tan is negative, so x starts left of centre and approaches halfWidth as
                // progress nears 1.
                inPoint.x = (int) (halfWidth + tan * halfWidth);
                inPoint.y = top.y;

                progressPointList.add(inPoint);
            }

            progressPointList.add(top);
        }

        progressPointList.add(center);

        shadowPath.reset();
        // Starting at the centre makes the first edge the sweep line itself.
        shadowPath.moveTo(center.x, center.y);
        for (Point p : progressPointList) {
            shadowPath.lineTo(p.x, p.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is kept current even while hidden, so enabling the flag shows the right shape
        // at once.
        if (isShowProgress) {
            canvas.drawPath(shadowPath, mProgressShadowPaint);

            // For usual font metrics this is minus half the text height; subtracting it from the
            // vertical centre lowers the baseline so the digits sit centred.
            int verticalText = (int) ((mProgressTextPaint.descent() + mProgressTextPaint.ascent())/2);

            // Example: 0.05 gives " 5%" and 0.423 gives "42%"; the width of 2 pads single digits.
            String progressText = String.format("%2.0f%%", radarProgress * 100);
            // Horizontally the label starts left of centre by the same half-height amount plus the
            // width of "%".
            canvas.drawText(progressText, getWidth() / 2 + verticalText - textOffset, getHeight() / 2 - verticalText, mProgressTextPaint);
        }
    }

    public float getRadarProgress() {
        return radarProgress;
    }

    /**
     * Out-of-range values are clamped before storing, then the shadow is rebuilt and a redraw
     * requested.
     */
    public void setRadarProgress(float radarProgress) {
        if (radarProgress > 1) {
            radarProgress = 1;
        } else if (radarProgress < 0) {
            radarProgress = 0;
        }
        this.radarProgress = radarProgress;

        initPoints(radarProgress);

        invalidate();
    }

    public boolean isShowProgress() {
        return isShowProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.isShowProgress = showProgress;

        // Only a redraw is needed, because the points do not depend on this flag.
        invalidate();
    }
}
