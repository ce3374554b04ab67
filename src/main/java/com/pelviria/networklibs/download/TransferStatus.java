/*
 * The states a TransferInfo passes through, ending in Success or Failed.
 */
package com.pelviria.networklibs.download;

public enum TransferStatus {
    Pending,
    Running,
    Success,
    Failed
}
