/*
 * Declares a single refresh method with no arguments and no result, for implementers to supply.
 */
package com.oplus.filemanager.filelabel.controller;

public interface FileLabelRefresher {
    void refresh();
}
