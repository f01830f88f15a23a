package com.ixtavio.overseas.ad.api

/** The thread a loader's callbacks run on: the main thread, or the thread the request finished on. */
enum class AdCallbackThreadType {
    THREAD_MAIN,
    THREAD_CURRENT
}
