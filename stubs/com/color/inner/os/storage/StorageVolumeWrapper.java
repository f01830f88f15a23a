package com.color.inner.os.storage;

/*
 * Stand-in for com.color.inner.os.storage.StorageVolumeWrapper (hidden StorageVolume members, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.storage.StorageVolume;

public class StorageVolumeWrapper {
    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }

    /** -1: the volume carries no read-only type. */
    public static int getReadOnlyType(StorageVolume volume) {
        return -1;
    }
}
