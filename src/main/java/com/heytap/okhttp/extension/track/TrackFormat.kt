package com.heytap.okhttp.extension.track

import org.json.JSONArray

/** A list rendered with toString (beans print as JSON objects) as compact JSON; other text as is. */
internal fun jsonReplace(text: String): String = try {
    JSONArray(text).toString()
} catch (e: Exception) {
    text
}

/** An exception and its cause for the call log. */
internal fun detail(e: Throwable): String =
    "${e.javaClass.name}: ${e.message}" + (e.cause?.let { " caused by ${it.javaClass.name}: ${it.message}" } ?: "")

/** The kind of a failed call's exception, reported in place of a response code. */
internal fun type(e: Throwable): String = e.javaClass.simpleName
