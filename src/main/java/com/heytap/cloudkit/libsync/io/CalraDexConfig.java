/*
 * Supplies transfer limits and thresholds for the IO layer, mostly read from CloudAppContext's
 * cloud config. Slice parallelism combines a server value with the locally configured value by
 * taking the smaller; the server value defaults to 4 when it is absent or not positive. Minimum
 * speeds can be overridden at runtime through setters. The database retention counts and the batch
 * size are fixed constants.
 */
package com.heytap.cloudkit.libsync.io;

import com.heytap.cloudkit.libsync.service.CloudIOFile;

import parallel.CloudParallelConfig;

import cloudcontext.CloudAppContext;

public class CalraDexConfig {
    private static final String TAG = "CalraDexConfig";

    /**
     * 数据库里保留的过期数据
     */
    private static final int DEFAULT_EXPIRED_FILEDB_COUNT = 10000;
    /**
     * Fixed retention count for the slice-file table; the next constant is the batch size for
     * re-uploading unfinished files. Their getters return both unchanged.
     */
    private static final int DEFAULT_EXPIRED_SLICEFILEDB_COUNT = 50000;
    private static final int DEFAULT_UNSUCCESS_UPLOAD_FILE_BATCH_SIZE = 1000;

    /**
     * Runtime overrides for the minimum speeds; volatile so a value set on one thread is seen by
     * getters on other threads. Zero means no override.
     */
    private static volatile double selfMinDownSpeed = 0;
    private static volatile double selfMinUpSpeed = 0;

    private CalraDexConfig() {
    }

    public static int getExpiredDay() {
        return CloudAppContext.getCloudConfig().getExpiredDay();
    }

    public static CloudParallelConfig getCloudModuleParallelConfig(CloudIOFile ioFile) {
        // the looked-up config is not used; callers always get null
        CloudAppContext.getCloudConfig().getCloudModuleParallelConfig(ioFile.getModule(), ioFile.getType());
        return null;
    }

    public static int getMaxParallelFileCount() {
        int parallelFileCount = CloudAppContext.getCloudConfig().getParallelFileCount();
        CalraDexLogger.i(TAG, "getMaxParallelFileCount parallelFileCount:" + parallelFileCount);
        return parallelFileCount;
    }

    public static int getMaxParallelSliceCount(CloudIOFile ioFile) {
        int serverParallelSliceCount = 0;
        if (CloudAppContext.fetchCloudServerConfig() != null) {
            serverParallelSliceCount = CloudAppContext.fetchCloudServerConfig().parallelSliceCount;
        } else {
            CalraDexLogger.e(TAG, "getMaxParallelSliceCount cloudServerConfig is null");
        }

        // A missing server config leaves the count at 0, so both the absent case and the illegal
        // case fall back to 4 here.
        if (serverParallelSliceCount <= 0) {
            CalraDexLogger.w(TAG, "getMaxParallelSliceCount CloudServerConfig illegal serverParallelSliceCount:" + serverParallelSliceCount);
            serverParallelSliceCount = 4;
        }

        getCloudModuleParallelConfig(ioFile);
        int setParallelSliceCount = CloudAppContext.getCloudConfig().getParallelSliceCount();
        // The smaller limit wins. Example: a server value of 0 becomes 4, and a local setting of 6
        // then gives min(6, 4) = 4; a server value of 8 with a local setting of 3 gives 3.
        int finalParallelSliceCount = Math.min(setParallelSliceCount, serverParallelSliceCount);
        CalraDexLogger.i(TAG, "getMaxParallelSliceCount finalParallelSliceCount:" + finalParallelSliceCount + ", serverParallelSliceCount:" + serverParallelSliceCount + ", setParallelSliceCount:" + setParallelSliceCount);
        return finalParallelSliceCount;
    }

    public static int getMaxWaitQueueFileCount(CloudIOFile ioFile) {
        getCloudModuleParallelConfig(ioFile);
        int maxWaitFileCount = CloudAppContext.getCloudConfig().getMaxWaitFileCount();
        CalraDexLogger.i(TAG, "getMaxWaitQueueFileCount maxWaitQueueFileCount:" + maxWaitFileCount);
        return maxWaitFileCount;
    }

    public static void setSelfMinDownSpeed(double selfMinDownSpeed) {
        CalraDexConfig.selfMinDownSpeed = selfMinDownSpeed;
    }

    public static double getMinDownSpeed() {
        // Only a positive override applies; setting 0 or a negative value restores the default
        // 250.0.
        if (selfMinDownSpeed > 0) {
            CalraDexLogger.i(TAG, "getMinDownSpeed selfMinDownSpeed:" + selfMinDownSpeed);
            return selfMinDownSpeed;
        }
        return 250.0;
    }

    public static void setSelfMinUpSpeed(double selfMinUpSpeed) {
        CalraDexConfig.selfMinUpSpeed = selfMinUpSpeed;
    }

    public static double getMinUpSpeed() {
        // Same rule as the download side: a positive override wins, otherwise the default 100.0
        // applies.
        if (selfMinUpSpeed > 0) {
            CalraDexLogger.i(TAG, "getMinDownSpeed selfMinUpSpeed:" + selfMinUpSpeed);
            return selfMinUpSpeed;
        }
        return 100.0;
    }

    public static int getExpiredSliceFileDbCount() {
        return DEFAULT_EXPIRED_SLICEFILEDB_COUNT;
    }

    public static int getExpiredFileDbCount() {
        return DEFAULT_EXPIRED_FILEDB_COUNT;
    }

    /**
     * 批量上传文件的大小
     */
    public static int getUnSuccessUploadFileBatchSize() {
        return DEFAULT_UNSUCCESS_UPLOAD_FILE_BATCH_SIZE;
    }
}
