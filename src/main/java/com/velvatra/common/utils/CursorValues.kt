package com.velvatra.common.utils

import android.database.Cursor

/**
 * The value of [column] in the cursor's current row as T (String, Long, Int, Short, Double,
 * Float, ByteArray or Boolean from a 0/1 number); null when the column is missing or null.
 */
inline fun <reified T> Cursor.getValueFromCursor(column: String): T? {
    val index = getColumnIndex(column)
    if (index < 0 || isNull(index)) {
        return null
    }
    val value: Any? = when (T::class) {
        String::class -> getString(index)
        Long::class -> getLong(index)
        Int::class -> getInt(index)
        Short::class -> getShort(index)
        Double::class -> getDouble(index)
        Float::class -> getFloat(index)
        ByteArray::class -> getBlob(index)
        Boolean::class -> getInt(index) != 0
        else -> getString(index)
    }
    return value as? T
}

/** The value of [column] in the cursor's current row, or [defaultValue] when it is missing or null. */
inline fun <reified T : Any> Cursor.getValueFromCursor(column: String, defaultValue: T): T =
    getValueFromCursor<T>(column) ?: defaultValue
