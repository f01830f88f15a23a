package app.dmp;

import android.os.Environment;
import android.os.StatFs;

public abstract class DataPartitionInfo {

    // Lazily cached total size of the data partition; 0 means not yet computed.
    public static long cachedTotalBytes = 0L;

    public static long getTotalDataBytes() {
        // Zero also means "not computed", so a zero result is queried again on every call.
        if (0L == cachedTotalBytes) {
            cachedTotalBytes = new StatFs(Environment.getDataDirectory().getAbsolutePath()).getTotalBytes();
        }
        return cachedTotalBytes;
    }
}
