package com.pelviria.utillibs.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window, adjustResize does not shrink the content when the soft keyboard shows.
 * This shrinks the content view to the visible frame while the keyboard covers part of the window.
 * Call it after setContentView.
 */
public class FullScreenBugWorkaround {

    private final View mContent;
    private int mLastVisibleBottom = -1;

    public static void assistActivity(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        if (frame != null && frame.getChildCount() > 0) {
            new FullScreenBugWorkaround(frame.getChildAt(0));
        }
    }

    private FullScreenBugWorkaround(View content) {
        mContent = content;
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        if (visible.bottom == mLastVisibleBottom) {
            return;
        }
        mLastVisibleBottom = visible.bottom;
        int fullHeight = mContent.getRootView().getHeight();
        boolean keyboardShown = fullHeight - visible.bottom > fullHeight / 4;
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = keyboardShown ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
        mContent.requestLayout();
    }
}
