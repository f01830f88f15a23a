package com.oplus.filemanager.action

import org.junit.After
import org.koin.core.context.stopKoin
import com.inno.ostitch.ComponentRegistry
import exportapi.ExportedApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A wrapper call reaches the method a component tags with the action's name, and hands back what
 * that method returns.
 */
@RunWith(RobolectricTestRunner::class)
class ComponentRouterTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    object AliasComponent {
        @ExportedApi("getAlias")
        fun aliasOf(originAlias: String?): String = "alias-of-$originAlias"
    }

    @Test
    fun wrapperReachesTaggedComponentMethod() {
        ComponentRegistry.register("CloudConfig", AliasComponent::class.java)

        assertEquals("alias-of-home", CloudConfigAction.resolveAlias("home"))
    }
}
