/*
 * Receives a scan's outcome, either an untyped error object or a `WebScannerResult`.
 */
package com.oplus.fileservice.filelist.scanner;

import album.WebScannerResult;

public interface ScanListener {
    void onError(Object obj);

    void onResult(WebScannerResult webScannerResult);
}
