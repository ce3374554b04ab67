/*
 * Builds a custom toast view each time: centered white 22 sp text on a rounded, partly transparent
 * dark panel, shown for the long duration.
 */
package com.pelviria.viewlibs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A long toast with large text in the middle of the screen.
 */
public class JumboToast {

    public static void showMessage(Context context, String message) {
        // The application context keeps the toast from holding an activity; the given context is
        // used only when it returns no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        TextView text = new TextView(app);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        text.setGravity(Gravity.CENTER);
        // 16 dp padding and an 8 dp corner radius, converted with density, e.g. 32 px and 16 px at
        // density 2.
        int pad = (int) (16 * density);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        text.setBackground(background);

        Toast toast = new Toast(app);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
