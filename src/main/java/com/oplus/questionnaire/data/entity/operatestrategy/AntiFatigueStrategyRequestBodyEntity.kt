/*
 * Request body naming the calling app and module, plus a timestamp string.
 */
package com.oplus.questionnaire.data.entity.operatestrategy

data class AntiFatigueStrategyRequestBodyEntity(
    var moduleId: String,
    var appPkgName: String,
    var appName: String,
    var appVersion: String,
    var appVersionCode: Int,
    var timestamp: String
)
