package com.oplus.os;

/*
 * Stand-in for com.oplus.os.OplusUsbEnvironment (storage roots), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run; the
 * USB drives come from the storage manager's volumes.
 */
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusUsbEnvironment {
    public static String getExternalPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInternalPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /** No app-clone storage on a plain phone. */
    public static String getMultiappSdDirectory() {
        return null;
    }

    /**
     * The mounted USB drives: removable public volumes on a SCSI-class disk, which Android names
     * "public:8,N" (an SD card's disk is "public:179,N").
     */
    public static List<String> getOtgPath(Context context) {
        List<String> paths = new ArrayList<>();
        StorageManager storage = context == null ? null : context.getSystemService(StorageManager.class);
        if (storage == null) {
            return paths;
        }
        for (StorageVolume volume : storage.getStorageVolumes()) {
            File dir = volume.getDirectory();
            String id = volume.getId();
            if (volume.isRemovable() && dir != null && id != null && id.startsWith("public:8,")) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }
}
