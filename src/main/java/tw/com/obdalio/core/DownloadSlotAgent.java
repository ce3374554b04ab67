/*
 * Starts a zipped game download through TaskCenter and turns its notifications into one callback
 * stream for the caller. Each downloadSlotGame call stores the listener and context in singleton
 * fields, registers this agent as the notification mediator and queues a type-2 ZipTransferInfo.
 * sendMessage posts each incoming TransferInfo to a main-thread handler. There a successful type-2
 * transfer goes to UnzipAgent, whose unzipSuccess or unzipFail callback forwards it to the
 * listener, and every other ZipTransferInfo is forwarded at once.
 */
package tw.com.obdalio.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.networklibs.download.DownloadListener;
import com.pelviria.networklibs.download.TaskCenter;
import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.networklibs.download.TransferStatus;
import com.pelviria.utillibs.logger.Logger;

import tw.com.obdalio.showgirl.gamelist.GameDownloadHelper;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;
import tw.com.obdalio.showgirl.gamelist.SlotGames;

public class DownloadSlotAgent implements UnzipAgent.IUnzip, DownloadListener {
    private final String TAG = DownloadSlotAgent.class.getSimpleName();
    private static DownloadSlotAgent mInstance;
    /**
     * Shared by every download: a later downloadSlotGame call replaces this listener, and the
     * context below, for transfers that are still running.
     */
    private DownloadListener parentCallBack;
    private Context mContext;
    /**
     * TaskCenter notifications are re-posted onto the main thread, whichever thread (the page's
     * bridge thread, too) first calls getInstance.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Empty messages and objects that are not ZipTransferInfo are dropped without reaching
            // the listener.
            if (msg != null && msg.obj != null && msg.obj instanceof ZipTransferInfo) {
                ZipTransferInfo info = (ZipTransferInfo) msg.obj;
                // A finished game download (type 2) is unzipped before the caller is notified
                if (info.getDownloadType() == 2
                        && info.getStatus() == TransferStatus.Success) {
                    // The success notification is not forwarded here; the listener hears of this
                    // transfer only when UnzipAgent calls back.
                    UnzipAgent.getInstance().execute(mContext, info, DownloadSlotAgent.this);
                } else{
                    parentCallBack.sendMessage(info);
                }
            }
        }
    };

    private DownloadSlotAgent() {

    }

    public static DownloadSlotAgent getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadSlotAgent();
        }
        return mInstance;
    }

    public void downloadSlotGame(Context context, int machineType, DownloadListener listener) {
        parentCallBack = listener;
        mContext = context;
        TaskCenter taskCenter = TaskCenter.getInstance();
        taskCenter.setNotificationMediator(this);
        SlotGames games = SlotGames.convertToEnum(machineType);
        // Type 2 is the value the handler tests to decide that a finished transfer must be
        // unzipped.
        ZipTransferInfo info = new ZipTransferInfo(2);
        info.setMachineType(machineType);
        // The URL is built from the online version recorded for this machine type, and the archive
        // is saved as the enum's download name plus .zip in that machine type's download folder.
        info.setTransferPath(HttpConfig.UnityDownloadUrl.getGameZipDownloadUrl(GameVersionHelper.getInstance().getOnlineSlotVersion(machineType), machineType));
        info.setFileName(games.getDownloadName() + ".zip");
        info.setLocalPath(GameDownloadHelper.getDownloadFolder(context, machineType).getAbsolutePath());
        Logger.i("Start download from " + info.getTransferPath());
        Log.d(TAG, "Start download from " + info.getTransferPath());
        taskCenter.addDownloadTask(info);

    }

    public void downloadSlotGame(Context context, int machineType, String url, String fileName, DownloadListener listener) {
        parentCallBack = listener;
        mContext = context;
        TaskCenter taskCenter = TaskCenter.getInstance();
        taskCenter.setNotificationMediator(this);
        SlotGames.convertToEnum(machineType);
        ZipTransferInfo info = new ZipTransferInfo(2);
        info.setMachineType(machineType);
        info.setTransferPath(url);
        // The caller's name gets .zip appended, e.g. fileName "slot" is saved as slot.zip;
        // UnzipAgent later opens and deletes the file under this name.
        info.setFileName(fileName + ".zip");
        info.setLocalPath(GameDownloadHelper.getDownloadFolder(context, machineType).getAbsolutePath());
        Logger.i("Start download from " + info.getTransferPath());
        Log.d(TAG, "Start download from " + info.getTransferPath());
        taskCenter.addDownloadTask(info);

    }

    /**
     * Both unzip outcomes reach the listener the same way. On failure the Success status set by
     * the download stays, and the IOException is stored as the error, so the listener must check
     * the error to tell the outcomes apart.
     */
    @Override
    public void unzipSuccess(TransferInfo info) {
        sendCallbackMsg(info);
    }

    @Override
    public void unzipFail(TransferInfo info) {
        sendCallbackMsg(info);
    }

    private void sendCallbackMsg(TransferInfo info) {
        parentCallBack.sendMessage(info);
    }

    @Override
    public void sendMessage(TransferInfo info) {
        // Posting rather than calling through moves each notification onto the main looper, where
        // UnzipAgent's AsyncTask is started and the listener is called.
        Message msg = new Message();
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

}
