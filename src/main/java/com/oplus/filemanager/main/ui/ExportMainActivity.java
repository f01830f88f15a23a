/*
 * Subclass of MainActivity whose onCreate only calls the superclass and adds no behaviour.
 */
package com.oplus.filemanager.main.ui;

import android.os.Bundle;

public final class ExportMainActivity extends MainActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
