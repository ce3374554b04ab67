package com.pelviria.networklibs.download;

/**
 * Receives every status change of a download, possibly on a worker thread.
 */
public interface DownloadListener {

    void sendMessage(TransferInfo info);
}
