/* Stand-in for the link-trace system library's span id (the trace agent's shared library; no registry serves it). */
package com.oplus.utrace.lib

/** One span of a trace: the id it was given when it started. */
data class NodeID(val id: String) {
    override fun toString(): String = id
}
