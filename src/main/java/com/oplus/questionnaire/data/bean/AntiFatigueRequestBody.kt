/*
 * Request payload naming the calling module, app, app version and timestamp.
 */
package com.oplus.questionnaire.data.bean

data class AntiFatigueRequestBody(
    var moduleId: String,
    var appPkgName: String,
    var appName: String,
    var appVersion: String,
    var appVersionCode: Int,
    var timestamp: String,
) {

}
