package com.oplus.filemanager

import android.content.Context
import com.velvatra.common.MyApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program's start: the manifest's Application, then Koin with the parts' modules. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun applicationStartsKoinWithEveryModuleOfTheBuiltParts() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(FileManagerApplication::class.java, app.javaClass)
        assertSame(app, MyApplication.getContext())

        val koin = GlobalContext.get()
        assertSame(app, koin.get<Context>())
        // Each holder the registry names that is in the build gives its module, object or class.
        val holders = KoinModuleRegistry.FIXED_MODULES.map { it[0] } + KoinModuleRegistry.moduleClassNames.keys
        val modules = KoinModuleRegistry.getModules()
        assertEquals(holders.count { runCatching { Class.forName(it) }.isSuccess }, modules.size)
        // and Koin holds every binding of those modules.
        modules.flatMap { it.mappings.values }.forEach {
            assertNotNull(koin.get<Any>(it.beanDefinition.primaryType, it.beanDefinition.qualifier))
        }
    }
}
