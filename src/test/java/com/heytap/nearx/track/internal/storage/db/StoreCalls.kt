package com.heytap.nearx.track.internal.storage.db

import org.junit.After
import org.koin.core.context.stopKoin
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** What the SDK store tests share: the program's start leaves its Koin running, and the stores answer through callbacks. */
abstract class StoreCalls {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    /** The answer [call] hands its callback (on the store's own thread), waiting up to 5 s. */
    protected fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val answers = LinkedBlockingQueue<Any>()
        call { answers.add(it ?: "null") }
        @Suppress("UNCHECKED_CAST")
        return answers.poll(5, TimeUnit.SECONDS) as T
    }
}
