/*
 * Shows DialogFragments right away while the activity is active, and keeps one back while it is
 * paused. onPause starts deferring and onPostResume shows the held dialog and stops deferring.
 * Only the latest deferred dialog is kept, and onDestroy drops it.
 */
package tw.com.obdalio.showgirl.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import tw.com.obdalio.gameresource.viewcontroller.ViewController;

public class DialogController implements ViewController, DialogAvailable {
    /**
     * Starts false, so dialogs are shown immediately until the first onPause.
     */
    private boolean shouldDelayShowDialog;
    private DialogFragment mDialog;
    private WeakReference<FragmentActivity> mActivity;

    @Override
    public void onCreate() {
        // do nothing here
    }

    @Override
    public void onStart() {
        // do nothing here
    }

    @Override
    public void onResume() {
        // do nothing here
    }

    @Override
    public void onPostResume() {
        // The activity is held weakly. If it is gone by now, the held dialog is kept rather than
        // shown.
        if (mDialog != null && mActivity.get() != null) {
            mDialog.show(mActivity.get().getSupportFragmentManager(), "Dialog");
            mDialog = null;
        }
        shouldDelayShowDialog = false;
    }

    @Override
    public void onPause() {
        shouldDelayShowDialog = true;
    }

    @Override
    public void onStop() {
        // do nothing here!
    }

    @Override
    public void onDestroy() {
        mDialog = null;
    }

    @Override
    public void showDialog(FragmentActivity activity, DialogFragment dialog) {
        if (shouldDelayShowDialog) {
            // Replaces any dialog already waiting, so of several requests made while paused, only
            // the last one appears.
            this.mDialog = dialog;
            this.mActivity = new WeakReference<>(activity);
        } else {
            dialog.show(activity.getSupportFragmentManager(), "Dialog");
        }
    }
}
