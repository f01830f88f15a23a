/*
 * Blocks the calling thread with runBlocking until SelroNorBundles.buildFileTimeBundle finishes,
 * then returns its Bundle.
 */
package com.oplus.selronor.provider

import android.os.Bundle
import app.filetime2.SelroNorBundles
import kotlinx.coroutines.runBlocking

fun getAllFile(): Bundle? {
    var result: Bundle? = null
    runBlocking {
        result = SelroNorBundles.buildFileTimeBundle()
    }
    return result
}
