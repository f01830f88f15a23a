/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): a
 * plugin that writes this app's data into the backup.
 */
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class BackupPlugin extends BRPlugin {
    public BackupPlugin() {
        super(ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                | ParcelFileDescriptor.MODE_WRITE_ONLY);
    }

    public abstract void onBackup(Bundle bundle);
}
