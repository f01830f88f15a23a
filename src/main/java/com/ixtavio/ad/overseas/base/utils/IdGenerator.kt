package com.ixtavio.ad.overseas.base.utils

import java.util.UUID

/** Makes request ids. */
object IdGenerator {
    @JvmField
    val generator = IdGenerator

    fun nextId(): String = UUID.randomUUID().toString()

    fun generateId(): String = nextId()
}
