/*
 * Converts dp to pixels with the display density, unrounded: 10 dp at density 2.0 gives 20.0 px.
 */
package com.pelviria.utillibs.screen;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtil {

    public static float getDpToPixel(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
