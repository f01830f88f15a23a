/*
 * Adds Bundle helpers: getters that return null for an absent key instead of the getter's default,
 * so a stored false or 0 can be told apart, and a null-safe dump such as "Bundle[{a=1, b=x}]" for
 * logging.
 */
package com.velvatra.common.utils

import android.os.Bundle

fun Bundle.getBooleanOrNull(key: String): Boolean? {
    return if (containsKey(key)) getBoolean(key) else null
}

fun Bundle.getLongOrNull(key: String): Long? {
    return if (containsKey(key)) getLong(key) else null
}

fun Bundle?.bundleToString(): String {
    if (this == null) return "null"

    val builder = StringBuilder()
    builder.append("Bundle[")
    builder.append("{")
    this.keySet().forEachIndexed { index, key ->
        builder.append("$key=")
        builder.append(this.get(key))

        if (index < this.size() - 1) {
            builder.append(", ")
        }
    }
    builder.append("}")
    builder.append("]")

    return builder.toString()
}
