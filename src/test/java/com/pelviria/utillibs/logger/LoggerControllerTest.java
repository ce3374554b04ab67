package com.pelviria.utillibs.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrotro.gpms365.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerControllerTest {

    private int opened;

    @Test
    public void quickCornerTapsOpenTheLogUntilDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        LoggerController controller = new LoggerController(activity, () -> opened++);
        Logger.i("line for engineers");

        controller.enableGoldFinger();
        View corner = decor.getChildAt(decor.getChildCount() - 1);
        // Taps spread wider than the window do not open it; touches pass through.
        for (int i = 0; i < LoggerController.TAPS_TO_OPEN; i++) {
            assertFalse(tap(corner, 1_000 + i * LoggerController.TAP_WINDOW_MS));
        }
        assertEquals(0, opened);
        for (int i = 0; i < LoggerController.TAPS_TO_OPEN; i++) {
            tap(corner, 100_000 + i * 100);
        }
        assertEquals(1, opened);
        AlertDialog log = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(log.isShowing());
        assertTrue(AppHost.texts(log.getWindow().getDecorView()).contains("I line for engineers"));

        controller.disableGoldFinger();
        assertFalse(log.isShowing());
        assertEquals(children, decor.getChildCount());
    }

    private static boolean tap(View corner, long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0);
        boolean consumed = corner.dispatchTouchEvent(down);
        down.recycle();
        return consumed;
    }
}
