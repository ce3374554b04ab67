/*
 * Polls the user-info web service on a background thread and turns each answer into broadcasts:
 * user-info updates, cash in/out notices, and logout events for multiple login, locked account,
 * maintenance or repeated failure. Clients start polling with the "ACTION_START_KEEP_ALIVE" start
 * command. They also bind to get AliveBinder, which reads the last user info, the close-app flag
 * and the last broadcast intent, and registers WrapListener callbacks. Slot game downloads go
 * through DownloadSlotAgent with this service as the DownloadListener, and sendMessage relays
 * progress through mHandler. Every logout path ends in finishService, which logs out, interrupts
 * the poll thread, sets needCloseApp and stops the service.
 */
package tw.com.obdalio.showgirl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.TransactionEntity;
import com.pelviria.ghapimodel.UserInfoPlusEntity;
import com.pelviria.ghapimodel.UserInfoPlusWebService;
import com.pelviria.ghapimodel.adapter.UserInfoAdapter;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.networklibs.download.DownloadListener;
import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.networklibs.download.TransferStatus;
import com.pelviria.utillibs.StringUtil;
import com.pelviria.utillibs.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import tw.com.obdalio.core.DownloadSlotAgent;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.controller.CashInOutCoontroller;

public class KeepAliveService extends Service implements DownloadListener{
    @SuppressWarnings("unused")
    private String TAG = KeepAliveService.class.getSimpleName();

    /**
     * Elapsed milliseconds of the previous synchronous userInfoRequest call, measured in the poll
     * loop and passed into the next UserInfoPlusWebService. It stays 0 until the first poll
     * returns.
     */
    private long lastResponseTime;

    private static final int ERROR_CHECK_INTERVAL = 1000;
    private static final int NORMAL_CHECK_INTERVAL = 8000;
    public static int keepAliveRequestInterval = NORMAL_CHECK_INTERVAL;
    /**
     * Pause in ms after each poll, so one round takes the request time plus 3 s; a 450 ms request
     * gives about 3.45 s per round.
     */
    private static final int USER_INFO_CHECK_INTERVAL = 3000;
    private static final int MAX_FAILED_TIMES = 5; // 網路連續失敗幾次後離開遊戲
    private boolean isStopKeepAlive;

    /**
     * Counts failures in a row. Any non-null response resets it to 0, so only an unbroken run of
     * MAX_FAILED_TIMES failures leads to onDisconnect.
     */
    private int userInfoFailTimes;


    /**
     * Replaced under the service's lock in initThreads; the poll loop compares itself against this
     * field to tell a replacement from a shutdown.
     */
    private Thread userInfoThread;
    /**
     * Last non-null response, including ones that carry an error key; null until the first one
     * arrives.
     */
    private UserInfoPlusEntity mLastUserInfo;

    /**
     * A single Intent reused for every broadcast. putExtras merges, so keys from earlier
     * broadcasts remain on it, and AliveBinder hands out this same object.
     */
    private Intent broadcastIntent;
    private WebService mUserInfoWebService;
    private AliveBinder mBinder = new AliveBinder();
    /**
     * Set by every logout path and whenever the poll loop ends for any reason other than
     * replacement; clients read it through isNeedCloseGameHall.
     */
    private boolean needCloseApp;
    /**
     * Created on the first registerListener; mHandler skips delivery while it is still null.
     */
    private List<WrapListener> listenerList;

    public interface WrapListener {
        void onNotifyTransfer(TransferInfo info);
    }

    /**
     * Returned by onBind. It gives bound clients the service's state and actions without any
     * broadcast.
     */
    public class AliveBinder extends Binder {
        KeepAliveService getService() {
            return KeepAliveService.this;
        }
        //判定本地是否被鎖是根據上一次User Info結果
        public boolean isUserLocked (){
            // Call only after a response has arrived: mLastUserInfo starts null and
            // isLastUserLocked dereferences it.
            return isLastUserLocked(mLastUserInfo);
        }
        public UserInfoAdapter getLastUserInfo() {
            // Returns the UserInfoPlusEntity under its UserInfoAdapter type; null before the first
            // response.
            return mLastUserInfo;
        }
        public void registerListener(WrapListener listener) {
            if (listenerList == null) {
                listenerList = new ArrayList<>();
            }
            listenerList.add(listener);
        }
        public void unregisterListener(WrapListener listener) {
            if (listenerList != null) {
                listenerList.remove(listener);
            }
        }
        public void downloadSlot(int machineType) {
            // Same path as the "ACTION_DOWNLOAD_GAME" start command; -1 is ignored.
            startDownload(machineType);
        }
        public void initialDownloadFish(int machineType){
            Log.d(TAG,"initialDownloadFish");
            // Builds a Pending entry at 0 % for the machine type and sends it through sendMessage,
            // so listeners see it before any real download progress.
            TransferInfo transferInfo = new TransferInfo(2);
            transferInfo.setMachineType(machineType);
            transferInfo.setStatus(TransferStatus.Pending);
            transferInfo.setProgressPercent(0.0F);
            sendMessage(transferInfo);
        }
        public boolean isNeedCloseGameHall() {
            return needCloseApp;
        }
        public Intent getLastBroadcastIntent() {
            return broadcastIntent;
        }
        public void stopKeepAlive() {
            isStopKeepAlive = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Synchronized with the catch in the poll loop. The old thread is interrupted and the field is
     * swapped under the same lock, so the old loop sees it is no longer current and leaves
     * needCloseApp alone. The new thread is only created here; startKeepAliveThread starts it.
     */
    private synchronized void initThreads() {
        if (userInfoThread != null){
            userInfoThread.interrupt();
        }
        //User Info Block Thread
        userInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the field, not the running thread. While the field holds this thread the
                // check is true, so the loop ends only through one of the breaks or when the field
                // holds a thread that is not running.
                while (userInfoThread.isAlive()) {
                    try {
                        // The time is taken around the blocking request, so a call that returns
                        // after 450 ms stores 450 in lastResponseTime for the next request.
                        long thisRequestTime = System.currentTimeMillis();
                        userInfoRequest();
                        lastResponseTime = System.currentTimeMillis() - thisRequestTime;
                        // An interrupt from onDestroy, finishService or initThreads most often
                        // lands in this sleep and raises InterruptedException.
                        Thread.sleep(USER_INFO_CHECK_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt from onDestroy or finishService marks the app for closing;
                        // the one from initThreads, which replaces this thread under the same lock,
                        // does not.
                        synchronized (KeepAliveService.this) {
                            if (Thread.currentThread() == userInfoThread) {
                                needCloseApp = true;
                            }
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        needCloseApp = true;
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an intent with no action does nothing beyond the superclass call.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            Logger.i("KeepAliveService.onStartCommand, action=" + intent.getAction());
        }
        switch (intent.getAction()) {
            case "ACTION_START_KEEP_ALIVE":
                // Repeating this action replaces the polling thread instead of adding a second
                // one.
                initThreads();
                startKeepAliveThread();
                break;
            case "KeepAliveService.UPDATE_USER_INFO":
                // The request waits for its answer, so it runs on a thread of its own, not on the
                // main thread that calls onStartCommand.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            userInfoRequest();
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case "ACTION_DOWNLOAD_GAME":
                // A missing extra yields -1, which startDownload ignores.
                int machineType = intent.getIntExtra("INTENT_INT_MACHINE_TYPE", -1);
                startDownload(machineType);
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(int machineType){
        if(machineType==-1){
            return;
        }
        // The service is passed both as the Context and as the DownloadListener that receives
        // progress in sendMessage.
        DownloadSlotAgent.getInstance().downloadSlotGame(this,machineType,this);
    }
    private void startKeepAliveThread() {
        // Needs initThreads first, or userInfoThread is null. A thread that has finished is not
        // alive either, but a Thread can't be started twice, so only a fresh one from initThreads
        // can pass here.
        if (!userInfoThread.isAlive()) {
            userInfoThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The poll thread is still the current field, so its catch sets needCloseApp.
        if (userInfoThread!=null){
            userInfoThread.interrupt();
        }
        super.onDestroy();
    }

    private void onMultiLogin(String errorText) {
        Logger.i("onMultiLogin");

        // Reapplies the current language to this context before the getString calls, so the
        // messages come out in the chosen language.
        LanguageManager.getInstance().changeLanguage(LanguageManager.getInstance().getCurrentLanguage(), this);
        String message = "";
        // "FROM_WEB", "FROM_MOBILE" and "FROM_UNKNOW" each pick a text. Any other value leaves
        // message empty, and only the outer sentence is shown.
        if ("FROM_WEB".equals(errorText)) {
            message = getString(R.string.dialog_message_multi_login_from_web);
        } else if ("FROM_MOBILE".equals(errorText)){
            message = getString(R.string.dialog_message_multi_login_from_mobile);
        } else if ("FROM_UNKNOW".equals(errorText)){
            message = getString(R.string.dialog_message_multi_login_from_unknow);
        }

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", getString(R.string.dialog_message_multi_login, message));
        bundle.putString("BUNDLE_INTENT_STATUS", "STATUS_MULTI_LOGIN");
        sendBroadcast("KeepAliveService.ACTION_ON_MULTI_LOGIN", bundle);
        finishService();
    }

    private void onMaintenance() {
        Logger.i("onMaintenance");
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", getString(R.string.gh_server_maintain));
        sendBroadcast("KeepAliveService.ACTION_LOGOUT", bundle);
        finishService();
    }

    /**
     * Order: log out, stop polling, flag, stop the service. If this runs on the poll thread, the
     * interrupt status makes the following sleep throw at once, which ends the loop.
     */
    private void finishService() {
        LoginManager.getInstance().logout();
        userInfoThread.interrupt();
        needCloseApp = true;
        stopSelf();
    }

    private void userInfoRequest() throws InterruptedException, ExecutionException, TimeoutException {
        // A new service object each round carries the current lastResponseTime. requestSync blocks
        // until the answer has been handled and can throw the three declared exceptions.
        mUserInfoWebService = new UserInfoPlusWebService(new WebServiceListener<UserInfoPlusEntity>() {
            @Override
            public void onRequestSuccess(UserInfoPlusEntity response) {

                // A null response counts as a failure toward MAX_FAILED_TIMES.
                if(response==null){
                    onRequestFailed(new WebError("KeepAlive.UserInfo no response", 200));
                }else{
                    // Stored before the error check, so even an error response becomes the last
                    // user info that isUserLocked reads.
                    mLastUserInfo = response;
                    userInfoFailTimes = 0;
                    HttpConfig.uid = response.getUid();
                    // Only a response with no error key leads to the update broadcast; the others
                    // have already taken a logout path inside checkUserStatus.
                    if(checkUserStatus(response)) {
                        Bundle bundle = new Bundle();
                        // The extra's key matches the action name and holds the whole response as
                        // JSON.
                        bundle.putString("KeepAliveService.UPDATE_USER_INFO", new Gson().toJson(response));
                        checkCashInOut(response.getTransactionArray());
                        sendBroadcast("KeepAliveService.UPDATE_USER_INFO", bundle);
                    }
                }

            }

            // Returns true only for an empty error key. Each non-empty key runs a logout path and
            // returns false; an unknown key is treated as a disconnect.
            private boolean checkUserStatus(UserInfoPlusEntity response) {
                if (!StringUtil.isEmptyString(response.getErrorKey())) {
                    Logger.i(response.getErrorKey());
                    Logger.i(response.getErrorText());
                    switch (response.getErrorKey()) {
                        case "SYSTEM_MULTILOGIN":
                            onMultiLogin(response.getErrorText());
                            break;
                        case "ACCOUNT_LOCKED":
                            Bundle bundle = new Bundle();
                            // ACCOUNT_LOCKED passes the response JSON along with the lock
                            // broadcast; SYSTEM_UNAVAILABLE_ACCOUNT passes an empty bundle.
                            bundle.putString("KeepAliveService.UPDATE_USER_INFO", new Gson().toJson(response));
                            onAccountLocked(bundle);
                            break;
                        case "SYSTEM_UNAVAILABLE_ACCOUNT":
                            onAccountLocked(new Bundle());
                            break;
                        case "SYSTEM_MAINTENANCE":
                            onMaintenance();
                            break;
                        default:
                            needCloseApp = true;
                            onDisconnect();
                            break;
                    }
                } else {
                    return true;
                }
                return false;
            }

            private void checkCashInOut(List<TransactionEntity> transactions) {
                // Null or empty lists return before the language is reapplied.
                if(transactions == null || transactions.size() ==0)
                    return;
                LanguageManager.getInstance().changeLanguage(LanguageManager.getInstance().getCurrentLanguage(), KeepAliveService.this);

                String resultText;
                for(TransactionEntity transactionEntity : transactions){
                    //I>7000>0 存入
                    //O>500>0 扣除

                    String transaction = transactionEntity.getTransaction();
                    if(transaction.matches("I\\>.*")){
                        resultText = transaction.replace("I>", getString(R.string.cash_in_out_deposit));
                    }else if(transaction.matches("O\\>.*")){
                        resultText = transaction.replace("O>", getString(R.string.cash_in_out_withdraw));
                    }else{
                        // An unknown prefix yields empty text, which the check below skips, so
                        // nothing is shown for it.
                        Logger.e("Unhandled transaction: " + transaction);
                        resultText = "";
                    }
                    // Removes every ">0" in the text, not only the one at the end.
                    resultText = resultText.replace(">0","");
                    if(!StringUtil.isEmptyString(resultText)){
                        Logger.i(resultText);
                        CashInOutCoontroller.cashInOut(KeepAliveService.this, resultText);
                    }
                }
            }

            @Override
            public void onRequestFailed(WebError error) {
                Logger.e("UserInfo.onRequestFailed " + error.getMessage());
                userInfoFailTimes++;
                // The fifth failure in a row logs the user out; four failures followed by a
                // success start the count again.
                if (userInfoFailTimes >= MAX_FAILED_TIMES) {
                    needCloseApp = true;
                    onDisconnect();
                }
            }
        },lastResponseTime);
        WebEngine.getInstance().requestSync(mUserInfoWebService);
    }

    private void onAccountLocked(Bundle bundle) {
        Logger.i("KeepAliveService.userInfo User Locked");
        needCloseApp = true;
        // Adds the message to the bundle it is given, so an ACCOUNT_LOCKED broadcast carries both
        // the JSON and the text.
        bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", getString(R.string.dialog_message_locked));
        sendBroadcast("KeepAliveService.ACTION_ON_LOCK", bundle);
        finishService();
    }

    private void onDisconnect() {
        Logger.i("onDisconnect");
        needCloseApp = true;
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", getString(R.string.gh_could_not_connect_to_host));
        bundle.putBoolean("BUNDLE_INTENT_DISCONNECT_BOOLEAN", true);
        sendBroadcast("KeepAliveService.ACTION_ON_DISCONNECT", bundle);
        finishService();
    }

    private boolean isLastUserLocked(UserInfoPlusEntity userInfo) {
        // Locked when the status is "9999" with error key ACCOUNT_LOCKED, or when the account
        // status is 1 or 3.
        return (userInfo.getStatus().equals("9999") && "ACCOUNT_LOCKED".equals(userInfo.getErrorKey())) || userInfo.getAccountStatus() == 1 || userInfo.getAccountStatus() == 3;
    }

    private void sendBroadcast(String action, Bundle bundle) {
        if (broadcastIntent == null) {
            broadcastIntent = new Intent();
        }
        // Both sends use this intent; limiting it to this package keeps the system-wide broadcast
        // inside the app.
        broadcastIntent.setPackage(getPackageName());

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastIntent.setAction(action);
        if (bundle != null) {
            broadcastIntent.putExtras(bundle);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
        sendBroadcast(broadcastIntent);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the service, so listeners
     * are called there, whichever thread reports progress.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops messages whose obj isn't a TransferInfo.
            if(msg==null||msg.obj==null||!(msg.obj instanceof TransferInfo)){
                return;
            }
            TransferInfo info=(TransferInfo)msg.obj;
            if (listenerList != null) {
                for (WrapListener listener : listenerList) {
                    if (listener != null) {
                        listener.onNotifyTransfer(info);
                    }
                }
            }
        }
    };

    @Override
    public void sendMessage(TransferInfo info) {
        Message msg = new Message();
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
}
