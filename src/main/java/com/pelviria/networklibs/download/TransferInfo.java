/*
 * Holds one download's request (source URL, folder, file name) and the state TaskCenter writes
 * back as it runs; the caller sets the paths before adding the task, then reads status, progress
 * and error from the same object.
 */
package com.pelviria.networklibs.download;

/**
 * One download: from transferPath to localPath/fileName, with its status, progress (0..1) and error.
 */
public class TransferInfo {
    private final int downloadType;
    private int machineType;
    private String transferPath;
    private String fileName;
    private String localPath;
    private long uuid;
    /**
     * These three are volatile because the TaskCenter worker thread writes them while other
     * threads read them; error stays null until a failure.
     */
    private volatile TransferStatus status = TransferStatus.Pending;
    /**
     * Runs from 0 to 1, not 0 to 100: e.g. 0.25 means a quarter done.
     */
    private volatile float progressPercent;
    private volatile Exception error;

    public TransferInfo(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getMachineType() {
        return machineType;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public String getTransferPath() {
        return transferPath;
    }

    public void setTransferPath(String transferPath) {
        this.transferPath = transferPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUUID(long uuid) {
        this.uuid = uuid;
    }

    public TransferStatus getStatus() {
        return status;
    }

    public void setStatus(TransferStatus status) {
        this.status = status;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(float progressPercent) {
        this.progressPercent = progressPercent;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
