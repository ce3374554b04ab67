/*
 * Lays an invisible square over the window's top-start corner that counts quick taps; a full burst
 * calls the callback, then shows the kept Logger lines in a scrollable dialog. Disabling also
 * closes the dialog and clears the count.
 */
package com.pelviria.utillibs.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The "gold finger" engineering mode. While enabled, a few quick taps on the window's top-left
 * corner open it: the callback is told and the latest Logger lines are shown. The corner lets
 * every touch through to the views below.
 */
public class LoggerController {

    static final int TAPS_TO_OPEN = 5;
    static final long TAP_WINDOW_MS = 3_000;
    /**
     * E.g. 48 dp at density 3.0 gives a 144 px square.
     */
    private static final int CORNER_DP = 48;

    private final Activity mActivity;
    private final ILogCallback mCallback;
    /**
     * Non-null only while the gold finger is enabled; enable checks it so it never adds a second
     * view.
     */
    private View mCorner;
    private AlertDialog mLogDialog;
    private int mTaps;
    private long mFirstTapTime;

    public LoggerController(Activity activity, ILogCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void enableGoldFinger() {
        if (mCorner != null) {
            return;
        }
        int size = (int) (CORNER_DP * mActivity.getResources().getDisplayMetrics().density);
        mCorner = new View(mActivity);
        mCorner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onCornerTap(event.getEventTime());
                }
                // Returning false leaves the touch unconsumed, so it goes on to the views below;
                // only ACTION_DOWN is counted.
                return false;
            }
        });
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The decor view is a FrameLayout, so these params place the square in the top-start
        // corner; added last, it is drawn and offered touches first.
        decor.addView(mCorner, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
    }

    public void disableGoldFinger() {
        if (mCorner != null) {
            ((ViewGroup) mCorner.getParent()).removeView(mCorner);
            mCorner = null;
        }
        if (mLogDialog != null) {
            mLogDialog.dismiss();
            mLogDialog = null;
        }
        mTaps = 0;
    }

    private void onCornerTap(long time) {
        // The window is timed from the first tap: taps at 0, 500, 1000, 1500 and 2000 ms open the
        // log, but a tap at 3100 ms after a first tap at 0 restarts the count at 1.
        if (mTaps == 0 || time - mFirstTapTime > TAP_WINDOW_MS) {
            mTaps = 0;
            mFirstTapTime = time;
        }
        if (++mTaps == TAPS_TO_OPEN) {
            mTaps = 0;
            open();
        }
    }

    private void open() {
        mCallback.onGoldFingerOpen();
        TextView text = new TextView(mActivity);
        text.setText(TextUtils.join("\n", Logger.recentLines()));
        text.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(text);
        // Only one log dialog is kept; an open one is dismissed before the new one takes its
        // place.
        if (mLogDialog != null) {
            mLogDialog.dismiss();
        }
        mLogDialog = new AlertDialog.Builder(mActivity)
                .setTitle(Logger.LOGGER_TAG)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface ILogCallback {
        void onGoldFingerOpen();
    }
}
