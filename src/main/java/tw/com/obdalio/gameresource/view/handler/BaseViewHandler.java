/*
 * Sets a view's visibility, selected state or background resource through the base class's
 * start()/exe() cycle. Each handle method stores its value and type before calling start().
 * start() returns early once the handler has been used, so only the first call takes effect until
 * reset() is called.
 */
package tw.com.obdalio.gameresource.view.handler;

import android.view.View;

/**
 * This is a view handler to handle common control
 *
 */
@Deprecated
public class BaseViewHandler extends ViewHandler<View>  {
    private static final int HDL_VISIBILITY = 0;
    private static final int HDL_SELECTED = 1;
    private static final int HDL_BACKGROUND = 2;

    private boolean mIsSelected;
    private int mVisibility;
    private int mBgResId;

    public BaseViewHandler(View view) {
        super(view);
    }

    public void handleVisibility(int visibility) {
        setHandleType(HDL_VISIBILITY);
        mVisibility = visibility;
        start();
    }

    public void handleSelected(boolean isSelected) {
        setHandleType(HDL_SELECTED);
        mIsSelected = isSelected;
        start();
    }

    public void handleBackground(int resId) {
        setHandleType(HDL_BACKGROUND);
        mBgResId = resId;
        start();
    }

    @Override
    protected void exe() {
        switch (getHandleType()) {
            case HDL_VISIBILITY:
                getView().setVisibility(mVisibility);
                break;
            case HDL_SELECTED:
                getView().setSelected(mIsSelected);
                break;
            case HDL_BACKGROUND:
                // As the final case, it needs no break.
                getView().setBackgroundResource(mBgResId);
        }
    }
}
