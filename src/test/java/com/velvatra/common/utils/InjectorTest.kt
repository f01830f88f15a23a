package com.velvatra.common.utils

import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A part's API is looked up at run time from the started Koin modules; a part that is not in the
 * build gives null instead of failing its caller.
 */
@RunWith(RobolectricTestRunner::class)
class InjectorTest {

    interface PartApi

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun resolvesBoundApiAndGivesNullForMissingOne() {
        val api = object : PartApi {}
        loadKoinModules(module { single<PartApi> { api } })

        assertSame(api, Injector.injectFactory<PartApi>())
        assertNull(Injector.injectFactory<Runnable>())
    }
}
