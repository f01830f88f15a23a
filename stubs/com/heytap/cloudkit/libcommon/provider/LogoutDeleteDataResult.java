package com.heytap.cloudkit.libcommon.provider;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class LogoutDeleteDataResult {
    private final boolean success;
    private final boolean canRetry;

    public LogoutDeleteDataResult(boolean success, boolean canRetry) {
        this.success = success;
        this.canRetry = canRetry;
    }

    public static LogoutDeleteDataResult newSuccessResult() {
        return new LogoutDeleteDataResult(true, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCanRetry() {
        return canRetry;
    }
}
