package com.oplus.dropdrag

/**
 * 基础日志标签
 */
var baseLogTag: String by SdkLogger2::logTag
