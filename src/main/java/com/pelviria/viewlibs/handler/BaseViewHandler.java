/*
 * Changes one property of a single view (its visibility, selected state or background resource)
 * through ViewHandler. Each handle method stores which change it wants and the new value, then
 * calls start(). start() either runs exe() at once on the main thread or posts it to the view.
 * exe() then reads the stored type and value back to apply the change.
 */
package com.pelviria.viewlibs.handler;

import android.view.View;

/**
 * @deprecated Customized UI togging Go Go Go!<br>
 */
@Deprecated
public class BaseViewHandler extends ViewHandler<View> {
    /**
     * The handle-type codes only need to differ from each other and from -1, the parent's starting
     * type, which no case in exe() matches.
     */
    private static final int HDL_VISIBILITY = 0;
    private int mVisibility;
    private static final int HDL_SELECTED = 1;
    private boolean mIsSelected;
    private static final int HDL_BACKGROUND = 2;
    private int mBgResId;

    public BaseViewHandler(View view) {
        super(view);
    }

    /**
     * start() runs at most once until reset() is called, so a second handle call without reset()
     * only overwrites the stored type and value.
     */
    public void handleVisibility(int visibility) {
        setHandleType(HDL_VISIBILITY);
        mVisibility = visibility;
        start();
    }

    public void handleSelected(boolean selected) {
        setHandleType(HDL_SELECTED);
        mIsSelected = selected;
        start();
    }

    public void handleBackground(int resId) {
        setHandleType(HDL_BACKGROUND);
        mBgResId = resId;
        start();
    }

    @Override
    protected void exe() {
        // When exe() is posted, it runs later and reads the fields as they are then, so the last
        // handle call made before it runs decides the change.
        switch (getHandleType()) {
        case HDL_VISIBILITY:
            getView().setVisibility(mVisibility);
            break;
        case HDL_SELECTED:
            getView().setSelected(mIsSelected);
            break;
        case HDL_BACKGROUND:
            getView().setBackgroundResource(mBgResId);
            break;
        }
    }
}
