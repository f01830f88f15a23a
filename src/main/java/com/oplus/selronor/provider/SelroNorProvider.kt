package com.oplus.selronor.provider

import android.os.Bundle
import kotlinx.coroutines.runBlocking

fun getAllFile(): Bundle? {
    var result: Bundle? = null
    runBlocking {
        result = SelroNorBundleHelper.getAllFileBundle()
    }
    return result
}
