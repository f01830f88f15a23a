package com.oplus.os;

/*
 * Stand-in for com.oplus.os.OplusUsbEnvironment (storage roots), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusUsbEnvironment {
    /** The mounted SD card's root, or null without one. */
    public static String getExternalPath(Context context) {
        for (StorageVolume volume : removableVolumes(context)) {
            if (isSdCard(volume)) {
                return volume.getDirectory().getAbsolutePath();
            }
        }
        return null;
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

    /** The roots of the mounted OTG drives. */
    public static List<String> getOtgPath(Context context) {
        List<String> paths = new ArrayList<>();
        for (StorageVolume volume : removableVolumes(context)) {
            if (!isSdCard(volume)) {
                paths.add(volume.getDirectory().getAbsolutePath());
            }
        }
        return paths;
    }

    private static List<StorageVolume> removableVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<>();
        StorageManager manager = context == null ? null : context.getSystemService(StorageManager.class);
        if (manager == null) {
            return volumes;
        }
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                volumes.add(volume);
            }
        }
        return volumes;
    }

    private static boolean isSdCard(StorageVolume volume) {
        return volume.getId() != null && volume.getId().startsWith("public:179,");
    }
}
