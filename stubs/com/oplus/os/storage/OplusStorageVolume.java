package com.oplus.os.storage;

/*
 * Stand-in for com.oplus.os.storage.OplusStorageVolume (read-only type of a volume), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.storage.StorageVolume;

public class OplusStorageVolume {
    /** -1: the volume carries no read-only type. */
    public static final int READ_ONLY_TYPE_NONE = -1;

    private final StorageVolume volume;

    public OplusStorageVolume(StorageVolume volume) {
        this.volume = volume;
    }

    public int getOplusReadOnlyType() {
        return READ_ONLY_TYPE_NONE;
    }
}
