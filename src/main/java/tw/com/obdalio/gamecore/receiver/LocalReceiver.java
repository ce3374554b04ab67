/*
 * Process-wide singleton receiver that listens through LocalBroadcastManager for one disconnect
 * action string and forwards it to a single listener. Callers should set the listener before
 * registering, since onReceive calls it without a null check.
 */
package tw.com.obdalio.gamecore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class LocalReceiver extends BroadcastReceiver {
    private static LocalReceiver mLocalReceiver = null;

    private IReceiverNotify mReceiverNotify;

    public static LocalReceiver getInstance() {
        if (mLocalReceiver == null)
            mLocalReceiver = new LocalReceiver();
        return mLocalReceiver;
    }

    private LocalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action matched here must equal the one given to the IntentFilter in
        // registerReceiver; any other action is ignored.
        switch (intent.getAction()) {
            case "KeepAliveService.ACTION_ON_DISCONNECT":
                mReceiverNotify.onGHDisconnect();
                break;
            default:
                break;
        }
    }
    
    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setNotifyListener(IReceiverNotify receiverNotify) {
        mReceiverNotify = receiverNotify;
    }

    public void registerReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("KeepAliveService.ACTION_ON_DISCONNECT"));
    }

    public interface IReceiverNotify {
        void onGHDisconnect();
    }
}
