/*
 * Static pass-throughs that ask StorageVolumeWrapper for a volume's path or read-only type and
 * return the result untyped as Object.
 */
package app.storage;

import android.os.storage.StorageVolume;

import com.color.inner.os.storage.StorageVolumeWrapper;

public abstract class StorageVolumeHelper {
    public static Object getPath(StorageVolume volume) {
        return StorageVolumeWrapper.getPath(volume);
    }

    public static Object getReadOnlyType(StorageVolume volume) {
        return StorageVolumeWrapper.getReadOnlyType(volume);
    }
}
