package com.heytap.trace

/**
 * Trace配置
 *
 * @property enableTrace 是否开启trace记录
 */
data class AppTraceConfig(var enableTrace: Boolean, val traceConfigId: Long = 0, var traceConfigCode: String = "")
