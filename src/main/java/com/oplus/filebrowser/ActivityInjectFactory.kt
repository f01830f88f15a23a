/*
 * On each call, resolves the ActivityCallbacks binding from Koin, passing along the stored
 * qualifier and parameters.
 */
package com.oplus.filebrowser

import app.activity.ActivityCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ActivityInjectFactory<out T : Any>(
    @JvmField val c: KoinComponent,
    @JvmField val q: Qualifier?,
    @JvmField val p: ParametersDefinition?
) : () -> T {

    override fun invoke(): T {
        // Scoped components resolve in their own scope; any other component falls back to the root
        // scope.
        val scope = (c as? KoinScopeComponent)?.scope ?: c.getKoin().scopeRegistry.rootScope
        return scope.get(ActivityCallbacks::class, q, p)
    }
}
