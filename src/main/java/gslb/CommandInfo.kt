/*
 * One parsed command: its code, its version and any arguments after them.
 */
package gslb

data class CommandInfo(
    val cmd: Int,
    val version: Long,
    val args: List<String>?
)
