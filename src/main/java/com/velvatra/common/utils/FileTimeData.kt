package com.velvatra.common.utils

/** A file's last-modified and last-access times, in milliseconds, as FileTimeUtil reads them. */
data class FileTimeData(val dateModified: Long, val dateAccess: Long)
