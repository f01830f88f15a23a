package com.oplus.filemanager.simulateclick

import accessibility.selector.ScreenDisplayFlagUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Builds the Gson that reads and writes script files (flags as their names, nulls kept so a
 * stored script reads back the same).
 */
object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        val builder = GsonBuilder().serializeNulls()
        ScreenDisplayFlagUtil.registerFlagAdapter(builder)
        return builder.create()
    }
}
