/*
 * Sets an ImageView's image from a resource id, a Bitmap or a Drawable. Each handle method records
 * the source and its type, then calls start(). exe() then runs on the main thread, either at once
 * or posted to the view. Only the first call acts until reset().
 */
package tw.com.obdalio.gameresource.view.handler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Handles image resources for {@link ImageView}
 *
 */
@Deprecated
public class ImageViewHandler extends ViewHandler<ImageView> {
    private static final int HDL_IMG_RESOURCE = 0;
    private static final int HDL_IMG_BITMAP = 1;
    private static final int HDL_IMG_DRAWABLE = 2;

    private int mResId;
    private Bitmap mBm;
    private Drawable mDrawable;

    public ImageViewHandler(ImageView view) {
        super(view);
    }

    public void handleImageResource(int resId) {
        setHandleType(HDL_IMG_RESOURCE);
        mResId = resId;
        start();
    }

    public void handleImageBitmap(Bitmap bmp) {
        setHandleType(HDL_IMG_BITMAP);
        mBm = bmp;
        start();
    }

    public void handleImageDrawable(Drawable d) {
        setHandleType(HDL_IMG_DRAWABLE);
        mDrawable = d;
        start();
    }

    @Override
    protected void exe() {
        switch (getHandleType()) {
            case HDL_IMG_RESOURCE:
                // A negative id clears the image instead of loading a resource; -1 results in
                // setImageDrawable(null), while 0 is passed on to setImageResource.
                if (mResId < 0) {
                    getView().setImageDrawable(null);
                    return;
                }
                getView().setImageResource(mResId);
                break;
            case HDL_IMG_BITMAP:
                getView().setImageBitmap(mBm);
                break;
            case HDL_IMG_DRAWABLE:
                getView().setImageDrawable(mDrawable);
                break;
        }
    }
}
