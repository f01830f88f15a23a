/*
 * Holds the cloud settings the server sends, as a bean filled from JSON by Gson (the one private
 * list is mapped through @SerializedName), with most settings read directly from its public
 * fields. The one lookup method, getFullRecoveryBatchSize, combines that list with the app id from
 * CloudAppContext to find a per-app, per-module batch size. The nested static classes carry the
 * grouped settings: request rate limits, a forbidden time window, gzip and CDN slice rules.
 * toString renders a subset of the fields for logging.
 */
package com.heytap.cloudkit.libcommon.netrequest.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import cloudcontext.CloudAppContext;
import app.logging.Logger2;

@Keep
public class CloudServerConfig {
    private final String TAG = "CloudServerConfig";
    /**
     * Used as the initializer of minUploadCount, so 300 is the value that remains when the JSON
     * has no minUploadCount key, because Gson fills the object after its field initializers have
     * run.
     */
    public static final int REPORT_MIN_COUNT = 300;
    public String payH5Url;
    public String albumDNS;
    public int switchRecheckSize;
    public int switchRecheckTime;
    public TokenChecker tokenChecker;
    public ClientQps clientQps;
    public ClientQps clientLogQps;
    public ClientForbidden clientForbidden;
    public boolean isReport = true;
    public int minUploadCount = REPORT_MIN_COUNT;
    public int batchUploadCount;
    public Gzip gzip;
    public int parallelSliceCount;
    public int maxIoIdleConnections;
    public List<String> ioDownloadDomains;
    public CdnFileSliceRule cdnFileSliceRule;
    public boolean shutdownSyncService = false;
    public boolean temporaryShutDown = false;
    public int maxLogCheckReportInOneDay = -1;
    /**
     * The JSON key "fullRecoveryBatchSize" holds a list of entries, not a number; it is private
     * and only read by getFullRecoveryBatchSize.
     */
    @SerializedName("fullRecoveryBatchSize")
    private List<CloudFullRecoveryBatchConfig> cloudFullRecoveryBatchConfigs;
    public boolean isDiskWriteSync = true;
    public long stateCacheTtlMillSeconds;
    public String defaultIODomain = "";
    public boolean isCheckFileMd5 = false;

    /**
     * Returns the batchSize of the first entry whose appId equals the current app id and whose
     * container equals moduleName, or -1 for an empty module, an empty list, a missing config or
     * app id, no match, or a non-positive size. Example: entries [{appId "a", container "note",
     * batchSize 0}, {appId "a", container "note", batchSize 50}] with app id "a" and module "note"
     * return -1, because the first match has size 0 and the loop stops there.
     */
    public int getFullRecoveryBatchSize(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            Logger2.warn(TAG, "getFullRecoveryBatchSize empty module:" + moduleName + ", " + cloudFullRecoveryBatchConfigs);
            return -1;
        }
        if (cloudFullRecoveryBatchConfigs == null || cloudFullRecoveryBatchConfigs.isEmpty()) {
            Logger2.warn(TAG, "getFullRecoveryBatchSize empty module:" + moduleName + ", " + cloudFullRecoveryBatchConfigs);
            return -1;
        }
        // Checked before the loop so that appId.equals below cannot throw; entries with a null
        // appId or container simply fail to match because equals is called on the non-null side.
        if (CloudAppContext.getCloudConfig() == null || CloudAppContext.getCloudConfig().getAppId() == null) {
            Logger2.error(TAG, "getCloudConfig is null or appId is null");
            return -1;
        }
        String appId = CloudAppContext.getCloudConfig().getAppId();
        for (CloudFullRecoveryBatchConfig cloudFullRecoveryBatchConfig : cloudFullRecoveryBatchConfigs) {
            if (appId.equals(cloudFullRecoveryBatchConfig.getAppId()) && moduleName.equals(cloudFullRecoveryBatchConfig.getContainer())) {
                if (cloudFullRecoveryBatchConfig.getBatchSize() > 0) {
                    return cloudFullRecoveryBatchConfig.getBatchSize();
                } else {
                    Logger2.error(TAG, "getFullRecoveryBatchSize cloudFullRecoveryBatchConfig 0 " + cloudFullRecoveryBatchConfig);
                    // break rather than continue, so a later duplicate entry for the same app and
                    // module is never consulted.
                    break;
                }
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // tokenChecker is always printed as null, and fields from ioDownloadDomains onward, such
        // as cdnFileSliceRule and defaultIODomain, are not included.
        return "CloudServerConfig{" +
                "payH5Url='" + payH5Url + '\'' +
                ", albumDNS='" + albumDNS + '\'' +
                ", switchRecheckSize=" + switchRecheckSize +
                ", switchRecheckTime=" + switchRecheckTime +
                ", clientQps=" + clientQps +
                ", clientLogQps=" + clientLogQps +
                ", clientForbidden=" + clientForbidden +
                ", isReport=" + isReport +
                ", minUploadCount=" + minUploadCount +
                ", batchUploadCount=" + batchUploadCount +
                ", gzip=" + gzip +
                ", parallelSliceCount=" + parallelSliceCount +
                ", maxIoIdleConnections=" + maxIoIdleConnections +
                ", shutdownSyncService=" + shutdownSyncService +
                ", temporaryShutDown=" + temporaryShutDown +
                ", tokenChecker=" + null +
                ", fullRecoveryBatchSize=" + cloudFullRecoveryBatchConfigs +
                '}';
    }


    public static abstract class TokenChecker {
    }

    @Keep
    public static class ClientQps {
        public long time;  //时间间隔
        public int count; // 次数

        @Override
        public String toString() {
            return "ClientQps{" +
                    "time=" + time +
                    ", count=" + count +
                    '}';
        }
    }

    @Keep
    public static class ClientForbidden {
        public long startTime;  // 禁用开始时间
        public long endTime;  //禁用结束时间

        @Override
        public String toString() {
            return "ClientForbidden{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    @Keep
    public static class Gzip {
        public boolean enable;  //是否开启该功能
        public long size;

        @Override
        public String toString() {
            return "Gzip{" +
                    "enable=" + enable +
                    ", size=" + size +
                    '}';
        }
    }

    @Keep
    public static class CdnFileSliceRule {
        public int sliceSize;  //文件分片大小
        public boolean supportParallel;  //文件分片并行下载开关

        @Override
        public String toString() {
            return "CdnFileSliceRule{" +
                    "sliceSize=" + sliceSize +
                    ", supportParallel=" + supportParallel +
                    '}';
        }
    }
}
