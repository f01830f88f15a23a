package com.heytap.nearx.track.internal.storage

/** The SDK's small key-value store (times of its last checks). */
interface ISharePreIO {
    fun putString(key: String, v: String?)

    fun putLong(key: String, v: Long)

    fun getLong(key: String, default: Long): Long

    fun getString(key: String, default: String?): String?
}
