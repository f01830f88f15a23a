package com.velvatra.common.utils;

/** The project's logger under the name its callers import: every call is FileLogger's. */
public abstract class FileLog extends FileLogger {
}
