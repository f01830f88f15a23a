package com.velvatra.common.utils;

/** AndroidVersionChecks under the name its callers import. */
public abstract class AndroidVersion extends AndroidVersionChecks {
}
