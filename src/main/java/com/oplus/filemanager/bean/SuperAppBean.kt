/*
 * Data holder pairing a package name with an order and a switch status.
 */
package com.oplus.filemanager.bean

import androidx.annotation.Keep

@Keep
data class SuperAppBean(
    var packageName: String,
    val order: Int,
    val switchStatus: Boolean
)
