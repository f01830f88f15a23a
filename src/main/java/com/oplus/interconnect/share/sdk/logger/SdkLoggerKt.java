package com.oplus.interconnect.share.sdk.logger;

/**
 * PREFIX already ends with its separator dot.
 */
public final class SdkLoggerKt {
    /**
     * Prefix of log tag.
     */
    private static final String PREFIX = "INTER_SHARE.SDK.";
}
