package com.velvatra.common.utils

/** Logs [msg] at error level with this string as the tag. */
fun String.error(msg: String?) = FileLogger.errorWithTag(this, msg)

/** Logs [msg] at debug level with this string as the tag. */
fun String.debug(msg: String?) = FileLogger.debugWithTag(this, msg)

/** The MD5 hex digest of this string, a key safe for file names. */
fun String.hash(): String = HashUtils.md5Hex(this)
