/*
 * Holds a trace on/off switch, a fixed config id and a changeable config code.
 */
package app.trace

data class AppTraceConfig(
    var enableTrace:Boolean,
    val traceConfigId:Long,
    var traceConfigCode:String
)
