/*
 * A dialog fragment that offers to download a newer APK, shows download progress and then opens
 * the package installer on the downloaded file. The static ApkDownloadListener singleton outlives
 * any one fragment: it keeps the APK URL and the latest TransferInfo, receives transfer updates
 * from TaskCenter, and forwards them through a main-thread Handler to whichever fragment is
 * registered as its listener. The fragment registers in onCreate and onResume and unregisters in
 * onPause. It chooses between a start view, a progress view and an install view from the
 * singleton's state and the download id saved in SettingManager. Cancelling the dialog finishes
 * the host activity.
 */
package tw.com.obdalio.showgirl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelviria.networklibs.download.DownloadListener;
import com.pelviria.networklibs.download.TaskCenter;
import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.networklibs.download.TransferStatus;
import com.pelviria.utillibs.logger.Logger;

import java.io.File;

import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.R;

public class UpdateDialog extends DialogFragment implements KeepAliveService.WrapListener {
    final String TAG = UpdateDialog.class.getSimpleName();

    private TextView appNoticeView, actionButton, progressNotice, progressNumber;
    private ProgressBar progressBar;
    /**
     * Shared singleton, not owned by this fragment; it keeps its URL and transfer state after the
     * fragment is destroyed.
     */
    private ApkDownloadListener mCenter;
    private long downloadId;
    @DrawableRes
    private int iconRes;

    /**
     * Passing values through fragment arguments lets them survive re-creation of the fragment by
     * the system; onCreate reads them back, so instances must come from this factory.
     */
    public static UpdateDialog getInstance(String url, int iconRes) {
        Bundle args = new Bundle();
        args.putString("DOWNLOAD_APK_URL", url);
        args.putInt("APP_ICON_ID", iconRes);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String apkUrl = getArguments().getString("DOWNLOAD_APK_URL");

        //recording the apk url
        SettingManager.getInstance().saveApkUrl(apkUrl);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        iconRes = getArguments().getInt("APP_ICON_ID", 0);
        // Points the singleton at this URL and this fragment, and registers it with TaskCenter so
        // download notifications flow back here.
        mCenter = ApkDownloadListener.getInstance();
        mCenter.setApkUrl(apkUrl);
        mCenter.setListener(this);
        downloadId = mCenter.getDownloadId();
        TaskCenter.getInstance().setNotificationMediator(mCenter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_update, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // If the file from a successful download exists, go straight to the install view. If a
        // download id was saved but the transfer has not succeeded, show progress and let onResume
        // fill it in. Otherwise, offer to start.
        if (mCenter.hasDownloadedApk() && mCenter.isDownloadSuccessful()) {
            showUpdateView();
        } else if (SettingManager.getInstance().hasDownloadID() && !mCenter.isDownloadSuccessful()) {
            bindDownloadView();

        } else {
            bindStartView(view);
        }

        hideNavigationBar();
    }

    private void bindViews(View view) {
        appNoticeView = (TextView) view.findViewById(R.id.gh_update_app_textView);
        actionButton = (TextView) view.findViewById(R.id.gh_downloadActionButton);
        progressNotice = (TextView) view.findViewById(R.id.gh_downloadProgressNotice);
        progressNumber = (TextView) view.findViewById(R.id.gh_downloadProgress);
        progressBar = (ProgressBar) view.findViewById(R.id.gh_downloadProgressBar);
    }

    private void bindStartView(View view) {
        appNoticeView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        progressNumber.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressNotice.setVisibility(View.GONE);

        progressNotice.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        appNoticeView.setText(getString(R.string.gh_download_app, getString(R.string.app_name)));
        appNoticeView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);

        // The view switches to progress before the task is queued, so the first update already has
        // its bar visible.
        view.findViewById(R.id.gh_downloadActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDownloadView();
                startDownload();
            }
        });

        // Clearing the saved id means a dialog reopened later starts from this view instead of
        // showing progress for an abandoned download.
        SettingManager.getInstance().removeDownloadID();
    }


    private void bindDownloadView() {
        appNoticeView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        progressNotice.setVisibility(View.VISIBLE);
        progressNumber.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the text after the last '/' of the URL, so "a/b/game.apk" becomes "game.apk". A URL
     * without '/' gives "app.apk", and one ending in '/' gives an empty name.
     */
    public String getApkFileName() {
        String apkUrl = mCenter.getApkUrl();

        int index = apkUrl.lastIndexOf("/");

        if (index == -1) {
            return "app.apk";

        } else {
            return apkUrl.substring(index + 1);
        }
    }


    private void startDownload() {
        TransferInfo info = new TransferInfo(1);

        info.setFileName(getApkFileName());
        // Saves into the public Downloads directory; getApkLocalFile later rebuilds the same path
        // from this info.
        info.setLocalPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        info.setTransferPath(mCenter.getApkUrl());
        // The current time in milliseconds acts as the task id and is also saved as the download
        // id, which onViewCreated checks to tell that a download was started.
        long uuid = System.currentTimeMillis();
        info.setUUID(uuid);

        // The singleton must hold the info before the task is queued so that getInfo and
        // hasDownloadedApk see it.
        mCenter.setInfo(info);
        SettingManager.getInstance().saveDownloadID(uuid);
        TaskCenter.getInstance().addDownloadTask(info);
    }

    /**
     * Returns false only when no transfer info exists yet, so onResume can fall back to the start
     * view; every other case returns true.
     */
    private boolean updateStatus(TransferInfo info) {
        if(info == null) {
            return false;
        }

        TransferStatus status = info.getStatus();

        switch (status) {
            case Pending: // update progress
                updateProgress(0);
                break;

            case Running: // update progress
                // The percent value is multiplied by 100 and truncated, so 0.425 shows as 42;
                // updateProgress clamps anything outside 0..100.
                updateProgress((int) (info.getProgressPercent() * 100));
                break;

            case Success:
                updateProgress(100);
                showUpdateView();
                break;

            // A failure forgets the saved id and returns to the start view so the user can try
            // again.
            case Failed:
                SettingManager.getInstance().removeDownloadID();
                bindStartView(getView());
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers because onPause cleared the listener, then syncs the views with any status
        // that arrived while paused.
        mCenter.setListener(this);

        if (!updateStatus(mCenter.getInfo())) {
            bindStartView(getView());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops forwarding while paused; updates still reach the singleton's info field and are
        // replayed from it in onResume.
        mCenter.setListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Install view: the button opens the APK through an ACTION_VIEW intent with the
     * package-archive MIME type in a new task, clears the saved download id and finishes the host
     * activity.
     */
    private void showUpdateView() {
        appNoticeView.setVisibility(View.VISIBLE);
        appNoticeView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        actionButton.setVisibility(View.VISIBLE);
        progressNotice.setVisibility(View.GONE);
        progressNumber.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        appNoticeView.setText(R.string.gh_download_finish);
        actionButton.setText(R.string.gh_startUpdate);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateApp();
            }

            private void updateApp() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mCenter.getApkLocalFile()), getMimeType());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                removeDownloadID();

                getActivity().finish();
            }

            private void removeDownloadID() {
                SettingManager.getInstance().removeDownloadID();
            }
        });
    }

    /**
     * Clamps to 0..100 and shows it as text, for example "42/100".
     */
    private void updateProgress(int progress) {

        if (progress < 0) {
            progress = 0;
        }else if (progress > 100){
            progress = 100;
        }

        progressNumber.setText(progress + "/" + "100");

        progressBar.setMax(100);
        progressBar.setProgress(progress);
    }


    /**
     * The window is made non-focusable and given the activity's system UI flags before it is
     * shown, so showing it does not take focus. Once shown, the flag is cleared and the layout
     * pushed to the window manager so the dialog can receive input.
     */
    private void hideNavigationBar() {
        final Dialog dialog = getDialog();
        final Window window = dialog.getWindow();

        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!isAdded()) {
                    //need stop to update ui when fragment is not added to activity
                    return;
                }

                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                manager.updateViewLayout(window.getDecorView(), window.getAttributes());
            }

        });
    }


    /**
     * Cancelling, for example with back, closes the whole host activity, not just the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }


    /**
     * Called by the singleton's Handler, so status updates reach the views on the thread that
     * created the singleton.
     */
    @Override
    public void onNotifyTransfer(TransferInfo info) {
        updateStatus(info);

    }

    private String getMimeType() {
        return "application/vnd.android.package-archive";
    }


    /**
     * Lazily created singleton that receives download updates and relays them to the current
     * listener; it stores the latest TransferInfo so the state survives the fragment being
     * recreated.
     */
    public static class ApkDownloadListener implements DownloadListener{
        static ApkDownloadListener mediator;

        private KeepAliveService.WrapListener listener;

        private String apkUrl;
        private TransferInfo info;

        static ApkDownloadListener getInstance() {
            if (mediator == null) {
                mediator = new ApkDownloadListener();
            }
            return mediator;
        }

        ApkDownloadListener() {
        }

        /**
         * Without an explicit Looper, the Handler binds to the thread that constructs the
         * singleton; getInstance is first called from onCreate. handleMessage returns true only
         * for messages carrying a TransferInfo, and failed transfers are logged there.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean isDone = false;

                if (msg != null && msg.obj != null && msg.obj instanceof TransferInfo) {
                    TransferInfo info = (TransferInfo) msg.obj;

                    if (listener != null) {
                        listener.onNotifyTransfer(info);
                    }

                    if (info.getStatus() == TransferStatus.Failed) {
                        Logger.e("Apk download failed. " + (info.getError() == null?"":info.getError().getMessage()));
                    }

                    isDone = true;
                }
                return isDone;
            }
        });

        @Override
        public void sendMessage(TransferInfo info) {
            this.info = info;
            mHandler.obtainMessage(0, info).sendToTarget();
        }

        long getDownloadId() {
            return SettingManager.getInstance().getDownloadID();
        }

        String getApkUrl() {
            return apkUrl;
        }

        void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public TransferInfo getInfo() {
            return info;
        }

        public void setInfo(TransferInfo info) {
            this.info = info;
        }

        /**
         * True only when transfer info exists and a file is present at its local path; the file
         * may exist even if the transfer did not succeed.
         */
        boolean hasDownloadedApk() {
            if (info != null) {
                return getApkLocalFile().exists();
            }
            return false;
        }

        /**
         * Requires info to be non-null; the path is the local directory plus the file name set in
         * startDownload.
         */
        File getApkLocalFile() {
            return new File(info.getLocalPath() + "/" + info.getFileName());
        }

        public void setListener(KeepAliveService.WrapListener listener) {
            this.listener = listener;
        }

        boolean isDownloadSuccessful() {
            return info != null && info.getStatus() == TransferStatus.Success;
        }

    }
}
