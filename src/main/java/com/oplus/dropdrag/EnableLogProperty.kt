package com.oplus.dropdrag

/**
 * 是否展示日志
 */
var enableLog: Boolean by SdkLogger2::logEnabled
