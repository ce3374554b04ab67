package com.pelviria.viewlibs;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {

    @Test
    public void showsMessageAndButtonTextAndRunsTheButtonListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        final CommonDialog dialog = CommonDialog.getInstance("Could not connect");
        final int[] clicks = {0};
        dialog.setPositiveBtn(new ButtonEntity(0, android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
                dialog.dismiss();
            }
        });
        dialog.show(fm, "Dialog");
        fm.executePendingTransactions();

        View root = dialog.getView();
        assertEquals("Could not connect", ((TextView) root.findViewById(android.R.id.message)).getText().toString());
        TextView button = (TextView) root.findViewById(android.R.id.button1);
        assertEquals(activity.getString(android.R.string.cancel), button.getText().toString());

        button.performClick();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertNull(fm.findFragmentByTag("Dialog"));
    }
}
