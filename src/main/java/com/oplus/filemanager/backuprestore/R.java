package com.oplus.filemanager.backuprestore;

public final class R {
    private R() {
    }
}
