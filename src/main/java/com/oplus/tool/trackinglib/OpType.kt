package com.oplus.tool.trackinglib

/**
 * The file operation a tracking request reports; [type] is the value written under the "op" key.
 */
enum class OpType(val type: String) {
    DELETE("delete"),
    MOVE_TO("move_to"),
    OTHERS("others")
}
