/*
 * Base for scan tasks that stores one public, settable `ScanListener` and makes `reset` a no-op,
 * so subclasses must implement only `getResult`.
 */
package com.oplus.fileservice.filelist.scanner;

public abstract class BaseScanTask extends ScanTask {
    public ScanListener listener;

    @Override // com.oplus.fileservice.filelist.scanner.ScanTask
    public void reset() {
    }

    public ScanListener getListener() {
        return this.listener;
    }

    public void setListener(ScanListener scanListener) {
        this.listener = scanListener;
    }
}
