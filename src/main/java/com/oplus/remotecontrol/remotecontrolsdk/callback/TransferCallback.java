/*
 * Callback with separate methods for an error code, a result code, and per-file progress given as
 * current and total long counts.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

public interface TransferCallback {
    void onTransferError(int errorCode);

    void onResult(int result);

    void onFileProgress(String filePath, long current, long total);
}
