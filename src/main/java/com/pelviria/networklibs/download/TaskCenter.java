/*
 * Runs each added download on one of two daemon worker threads. The task is reset and reported
 * Pending on the caller's thread. The worker then opens an HTTP connection, streams the body into
 * a ".part" file, checks its size and renames it over the target. Every status is written onto the
 * same TransferInfo before the current mediator gets it, so the mediator reads status, progress
 * and error from that object. A failure deletes the partial file and stores the exception on the
 * info.
 */
package com.pelviria.networklibs.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads each TransferInfo over HTTP to localPath/fileName on a worker thread, reporting
 * Pending, Running (progress 0..1), then Success or Failed (with the error) to the one current
 * mediator, always with the same TransferInfo instance.
 */
public class TaskCenter {

    /**
     * Used both for connecting and for each read, so a stall longer than 15 s throws and the task
     * ends Failed.
     */
    private static final int TIMEOUT_MS = 15_000;
    private static final long REPORT_INTERVAL_MS = 200;

    private static TaskCenter mInstance;

    /**
     * With two threads, at most two downloads run at once and later ones wait in the queue; daemon
     * threads do not keep the process alive on their own.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskCenter");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile DownloadListener mMediator;

    public static synchronized TaskCenter getInstance() {
        if (mInstance == null) {
            mInstance = new TaskCenter();
        }
        return mInstance;
    }

    /** Replaces the one mediator that receives every report; null drops them. */
    public void setNotificationMediator(DownloadListener mediator) {
        mMediator = mediator;
    }

    public void addDownloadTask(final TransferInfo info) {
        // Clearing the error and progress lets a TransferInfo be reused for a retry.
        info.setError(null);
        info.setProgressPercent(0f);
        report(info, TransferStatus.Pending);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    private void download(TransferInfo info) {
        File target = new File(info.getLocalPath(), info.getFileName());
        // Bytes go to a sibling ".part" file, e.g. dir/a.apk.part, and reach dir/a.apk only
        // through the final rename.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            File folder = target.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            connection = (HttpURLConnection) new URL(info.getTransferPath()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + info.getTransferPath());
            }
            // This is -1 when the server sends no length: then no progress is reported, no size
            // check runs, and progress jumps from 0 to 1 on success.
            long length = connection.getContentLengthLong();
            report(info, TransferStatus.Running);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                long lastReport = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // E.g. 250,000 of 1,000,000 bytes gives 0.25; min caps it at 1 if the body
                    // runs past the announced length.
                    if (length > 0 && now - lastReport >= REPORT_INTERVAL_MS) {
                        lastReport = now;
                        info.setProgressPercent(Math.min(1f, (float) done / length));
                        report(info, TransferStatus.Running);
                    }
                }
            }
            // Checked after the streams have closed; e.g. 900 of 1,000 bytes fails the task.
            if (length > 0 && part.length() != length) {
                throw new IOException("Incomplete download: " + part.length() + " of " + length);
            }
            // Reads as (exists and delete failed) or rename failed; an old target is removed first
            // because renameTo may not overwrite an existing file.
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
        } catch (IOException | RuntimeException e) {
            part.delete();
            info.setError(e);
            report(info, TransferStatus.Failed);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        info.setProgressPercent(1f);
        report(info, TransferStatus.Success);
    }

    private void report(TransferInfo info, TransferStatus status) {
        info.setStatus(status);
        // Read once into a local, so a concurrent setNotificationMediator(null) between the check
        // and the call cannot cause a null dereference.
        DownloadListener mediator = mMediator;
        if (mediator != null) {
            mediator.sendMessage(info);
        }
    }
}
