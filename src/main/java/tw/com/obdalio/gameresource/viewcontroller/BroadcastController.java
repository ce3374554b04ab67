/*
 * Listens for session and account broadcasts while its screen is resumed and turns each into a
 * call on the Callback. onResume registers one receiver with the local broadcast manager for the
 * configured actions, and also with the context when setRegisterBroadcast(true) was set; onPause
 * removes both. The receiver maps an action string to an internal code and then dispatches.
 * User-info JSON is parsed with Gson and its status is mapped to lock, suspend or normal, while
 * logout intents are checked for multi-login and disconnect.
 */
package tw.com.obdalio.gameresource.viewcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pelviria.utillibs.logger.Logger;

import java.lang.ref.WeakReference;

import tw.com.obdalio.gameresource.adapter.UserInfoAdapter;
import tw.com.obdalio.gameresource.adapter.UserInfoPlusEntity;

public class BroadcastController implements ViewController {

    public interface Callback {
        void onDisconnect(Intent intent, String logoutMessage);

        void onMultiLogin(Intent intent, String logoutMessage);

        void onLock(Intent intent);

        void onSuspend();

        void onUpdateUserInfo(UserInfoAdapter userInfo);

        void onNormalStatus();

        void onCashInOut(String msg);
    }

    /**
     * Held weakly so the controller does not keep the context alive; each use calls get() again.
     */
    private WeakReference<Context> mContext;
    private Callback callback;
    /**
     * Action strings the filter accepts. Only the six defaults have branches in the receiver, so
     * other actions are received but do nothing.
     */
    private String[] actions;
    /**
     * Read by both registration and unregistration, so it must keep the same value from onResume
     * to onPause. Context.unregisterReceiver throws IllegalArgumentException for a receiver that
     * was never registered.
     */
    private boolean isRegisterBroadcast;

    public BroadcastController(Context context, Callback callback) {
        // Default action set, matching the cases in the receiver's first switch.
        this(context, callback,
                "KeepAliveService.ACTION_ON_DISCONNECT",
                "KeepAliveService.ACTION_ON_MULTI_LOGIN",
                "KeepAliveService.ACTION_ON_LOCK",
                "KeepAliveService.UPDATE_USER_INFO",
                "KeepAliveService.ACTION_LOGOUT",
                "cash_in_out"
        );
    }

    public BroadcastController(Context context, Callback callback, String... actions) {
        this.mContext = new WeakReference<>(context);
        this.callback = callback;
        this.actions = actions;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        registerLocalReceiver();
    }

    @Override
    public void onPause() {
        unregisterReceiver();
    }

    @Override
    public void onStop() {

    }

    /**
     * Only the local broadcast manager registration is removed here.
     */
    @Override
    public void onDestroy() {
        if (localReceiver != null) {
            LocalBroadcastManager
                    .getInstance(mContext.get())
                    .unregisterReceiver(localReceiver);
        }
    }

    public void setRegisterBroadcast(boolean isRegisterBroadcast) {
        this.isRegisterBroadcast = isRegisterBroadcast;
    }

    private void registerLocalReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext.get());
        IntentFilter intentFilter = new IntentFilter();
        // A null actions array leaves the filter with no actions, so the receiver is registered
        // but matches nothing.
        if (actions != null) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }

        broadcastManager.registerReceiver(localReceiver, intentFilter);

        if (isRegisterBroadcast) {
            // Only senders holding the app's signature permission (the app itself) reach it.
            mContext.get().registerReceiver(localReceiver, intentFilter,
                    mContext.get().getPackageName() + ".permission.KEEP_ALIVE_BROADCAST", null);
        }
    }

    /**
     * Works in two steps: the action string picks an int code, and the second switch acts on that
     * code. An unlisted action keeps -1 and matches no case.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            final int INTENT_ON_UPDATE_USERINFO = 0;
            final int INTENT_ON_LOGOUT_FINISH = 1;
            final int INTENT_ON_MULTI_LOGIN = 2;
            final int INTENT_ON_DISCONNECT = 3;
            final int INTENT_ON_LOCK = 4;
            final int INTENT_ON_CASH_IN_OUT = 5;
            int intentValue = -1;

            switch (action) {
                case "KeepAliveService.UPDATE_USER_INFO":
                    intentValue = INTENT_ON_UPDATE_USERINFO;
                    break;
                case "KeepAliveService.ACTION_LOGOUT":
                    intentValue = INTENT_ON_LOGOUT_FINISH;
                    break;
                case "KeepAliveService.ACTION_ON_MULTI_LOGIN":
                    intentValue = INTENT_ON_MULTI_LOGIN;
                    break;
                case "KeepAliveService.ACTION_ON_DISCONNECT":
                    intentValue = INTENT_ON_DISCONNECT;
                    break;
                case "KeepAliveService.ACTION_ON_LOCK":
                    intentValue = INTENT_ON_LOCK;
                    break;
                case "cash_in_out":
                    intentValue = INTENT_ON_CASH_IN_OUT;
                    break;
            }

            switch (intentValue) {
                case INTENT_ON_UPDATE_USERINFO:
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The JSON payload sits under an extra whose key equals the action name.
                        String userInfoJson = bundle.getString("KeepAliveService.UPDATE_USER_INFO");
                        Gson gson = new Gson();
                        UserInfoPlusEntity userInfo = gson.fromJson(userInfoJson, UserInfoPlusEntity.class);
                        // The callback gets the parsed info before handleUserStatus, so a listener
                        // sees the update before any lock, suspend or normal-status call.
                        callback.onUpdateUserInfo(userInfo);
                        handleUserStatus(intent, userInfo);
                    }
                    break;
                case INTENT_ON_LOGOUT_FINISH:
                    // Both checks run, in this order. An intent carrying a logout message and a
                    // true disconnect flag produces onMultiLogin and then onDisconnect.
                    checkMultiLogin(intent);
                    checkDisconnect(intent);
                    break;
                case INTENT_ON_MULTI_LOGIN:
                    // Precondition: these intents carry extras; the message read from them may be
                    // null.
                    callback.onMultiLogin(intent, intent.getExtras().getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));
                    break;
                case INTENT_ON_DISCONNECT:
                    callback.onDisconnect(intent, intent.getExtras().getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));
                    break;
                case INTENT_ON_LOCK:
                    callback.onLock(intent);
                    break;
                case INTENT_ON_CASH_IN_OUT:
                    callback.onCashInOut(intent.getStringExtra("cash_in_out_msg"));
                    break;
            }
        }
    };

    /**
     * Example: status "9999" with error key ACCOUNT_LOCKED and account status 0 is rewritten to 1
     * and ends in onLock. The rewrite changes the same object already passed to onUpdateUserInfo.
     */
    private void handleUserStatus(Intent intent, UserInfoAdapter userInfo) {
        if (userInfo.getStatus().equals("9999")) {
            if (userInfo.getErrorKey().equals("ACCOUNT_LOCKED")) {// 帳號被鎖住
                userInfo.setAccountStatus(1);
            }
        }

        // Status 1 or 3 locks, 2 suspends, and every other value, including 0, counts as normal.
        switch (userInfo.getAccountStatus()) {
            case 1:
            case 3:
                callback.onLock(intent);
                break;
            case 2:
                callback.onSuspend();
                break;
            default:
                callback.onNormalStatus();
                break;
        }
    }

    private void checkDisconnect(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // getBoolean yields false when the extra is absent, so a missing flag means no
            // disconnect.
            boolean isDisconnect = bundle.getBoolean("BUNDLE_INTENT_DISCONNECT_BOOLEAN");
            if (isDisconnect) {
                Logger.i("onDisconnect");
                callback.onDisconnect(intent, bundle.getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));
            }
        }
    }

    private void checkMultiLogin(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String message = intent.getExtras().getString("BUNDLE_INTENT_LOGOUT_MESSAGE");
            // Any non-null message, even an empty one, is treated as a multi-login logout.
            if (message != null) {
                Logger.i("onMultiLogin");
                callback.onMultiLogin(intent, message);
            }
        }
    }

    /**
     * Public so callers can detach early. The context unregistration runs only when the flag says
     * the receiver was also registered there.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext.get()).unregisterReceiver(localReceiver);
        if (isRegisterBroadcast) {
            mContext.get().unregisterReceiver(localReceiver);
        }
    }
}
