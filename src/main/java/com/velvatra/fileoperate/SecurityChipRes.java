/*
 * Holds two static, non-final int constants named for security chip resources.
 */
package com.velvatra.fileoperate;

public abstract class SecurityChipRes {
    public static int security_chip_encryption_loading = 2131755017;
    public static int security_chip_encryption_loading_night = 2131755018;
}
