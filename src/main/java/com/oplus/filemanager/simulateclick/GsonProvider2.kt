package com.oplus.filemanager.simulateclick

import com.google.gson.Gson

/** One shared script Gson for the script repositories. */
object GsonProvider2 {
    val instance: Gson by lazy(GsonProvider)
}
