/*
 * Abstract scan unit; subclasses produce a `WebScannerResult` and define how their state is reset.
 */
package com.oplus.fileservice.filelist.scanner;

import album.WebScannerResult;

public abstract class ScanTask {
    public abstract WebScannerResult getResult();

    public abstract void reset();
}
