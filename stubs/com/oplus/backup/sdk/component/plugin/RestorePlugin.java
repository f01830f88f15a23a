/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): a
 * plugin that reads this app's data back from a backup.
 */
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class RestorePlugin extends BRPlugin {
    public RestorePlugin() {
        super(ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public abstract void onRestore(Bundle bundle);
}
