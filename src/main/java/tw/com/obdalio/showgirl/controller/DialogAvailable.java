package tw.com.obdalio.showgirl.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Something that can show a dialog on an activity, possibly later when the activity can take it.
 */
public interface DialogAvailable {
    void showDialog(FragmentActivity activity, DialogFragment dialog);
}
