/*
 * Shows a one-button alert dialog from a background thread of its own rather than from the
 * caller's thread. start() launches a thread that runs run(), which gives the thread a Looper,
 * builds the dialog and then blocks in Looper.loop() until the dialog is dismissed. The dismiss
 * listener quits that looper, which lets run() return and ends the thread.
 */
package tw.com.obdalio.showgirl.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import tw.com.obdalio.showgirl.R;

public class TipDialog implements Runnable {
    private String mText;
    private Context mContext;

    private DialogInterface.OnClickListener mListener;

    public TipDialog(Context context, String text) {
        this(context, text, null);
    }

    public TipDialog(Context context, String text, DialogInterface.OnClickListener listener) {
        this.mContext = context;
        this.mText = text;
        this.mListener = listener;
    }

    public void start() {
        Thread t = new Thread(this, TipDialog.class.getSimpleName());
        t.start();
    }

    @Override
    public void run() {
        String confirm = mContext.getResources().getString(R.string.gamehall_str_confirm);

        // With no caller-supplied listener, the confirm button just dismisses, which then quits
        // the looper through the dismiss listener.
        DialogInterface.OnClickListener clickListener = mListener;

        if (clickListener == null) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };
        }

        // The dialog is built and shown on this thread, so the thread needs a Looper before the
        // builder is created.
        Looper.prepare();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mText);
        builder.setPositiveButton(confirm, clickListener);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        });
        builder.show();
        // Blocks here, dispatching the dialog's events, until onDismiss calls quit().
        Looper.loop();
    }

}
