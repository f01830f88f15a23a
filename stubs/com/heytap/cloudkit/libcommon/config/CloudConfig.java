package com.heytap.cloudkit.libcommon.config;

import android.content.Context;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudConfig {
    private final Context context;
    private final String appId;
    private final String appPkgId;
    private final String appKey;
    private final String appSecretKey;
    private final CloudEnv env;
    private final boolean enableHttp;
    private final int parallelFileCount;
    private final int parallelSliceCount;
    private final int maxWaitFileCount;
    private final long minAvailableLocalSpace;
    private final CloudRepeatFileConfig repeatFileConfig;
    private final boolean writeLogFile;
    private final CloudLogLevel consoleLogLevel;

    CloudConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appPkgId = builder.appPkgId;
        appKey = builder.appKey;
        appSecretKey = builder.appSecretKey;
        env = builder.env;
        enableHttp = builder.enableHttp;
        parallelFileCount = builder.parallelFileCount;
        parallelSliceCount = builder.parallelSliceCount;
        maxWaitFileCount = builder.maxWaitFileCount;
        minAvailableLocalSpace = builder.minAvailableLocalSpace;
        repeatFileConfig = builder.repeatFileConfig;
        writeLogFile = builder.writeLogFile;
        consoleLogLevel = builder.consoleLogLevel;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppPkgId() {
        return appPkgId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public CloudEnv getEnv() {
        return env;
    }

    /** Plain http is used when the setting cloudkit.http is true (a local replacement server). */
    public boolean isEnableHttp() {
        return enableHttp;
    }

    public int getParallelFileCount() {
        return parallelFileCount;
    }

    public int getParallelSliceCount() {
        return parallelSliceCount;
    }

    public int getMaxWaitFileCount() {
        return maxWaitFileCount;
    }

    public long getMinAvailableLocalSpace() {
        return minAvailableLocalSpace;
    }

    public CloudRepeatFileConfig getRepeatFileConfig() {
        return repeatFileConfig;
    }

    public boolean isWriteLogFile() {
        return writeLogFile;
    }

    public CloudLogLevel getConsoleLogLevel() {
        return consoleLogLevel;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appPkgId;
        private String appKey;
        private String appSecretKey;
        private CloudEnv env = CloudEnv.RELEASE;
        private boolean enableHttp = Boolean.getBoolean("cloudkit.http");
        private int parallelFileCount;
        private int parallelSliceCount;
        private int maxWaitFileCount;
        private long minAvailableLocalSpace;
        private CloudRepeatFileConfig repeatFileConfig = CloudRepeatFileConfig.getDefault();
        private boolean writeLogFile;
        private CloudLogLevel consoleLogLevel = CloudLogLevel.LEVEL_INFO;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppPkgId(String appPkgId) {
            this.appPkgId = appPkgId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecretKey(String appSecretKey) {
            this.appSecretKey = appSecretKey;
            return this;
        }

        public Builder setEnv(CloudEnv env) {
            this.env = env;
            return this;
        }

        public Builder setEnableHttp(boolean enableHttp) {
            this.enableHttp = enableHttp;
            return this;
        }

        public Builder setParallelFileCount(int count) {
            this.parallelFileCount = count;
            return this;
        }

        public Builder setParallelSliceCount(int count) {
            this.parallelSliceCount = count;
            return this;
        }

        public Builder setMaxWaitFileCount(int count) {
            this.maxWaitFileCount = count;
            return this;
        }

        public Builder setMinAvailableLocalSpace(long bytes) {
            this.minAvailableLocalSpace = bytes;
            return this;
        }

        public Builder setRepeatFileInOneDayConfig(CloudRepeatFileConfig config) {
            this.repeatFileConfig = config;
            return this;
        }

        public Builder setWriteLogFile(boolean writeLogFile) {
            this.writeLogFile = writeLogFile;
            return this;
        }

        public Builder setConsoleLogLevel(CloudLogLevel level) {
            this.consoleLogLevel = level;
            return this;
        }

        public CloudConfig build() {
            return new CloudConfig(this);
        }
    }
}
