/*
 * On each call, resolves the GlobalSearchLauncher binding from Koin, passing along the stored
 * qualifier and parameters.
 */
package com.oplus.filebrowser

import app.search.GlobalSearchLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class GlobalSearchInjectFactory<out T : Any>(
    @JvmField val c: KoinComponent,
    @JvmField val q: Qualifier?,
    @JvmField val p: ParametersDefinition?
) : () -> T {

    override fun invoke(): T {
        // A KoinScopeComponent resolves in its own scope; any other component uses the root scope.
        val scope = (c as? KoinScopeComponent)?.scope ?: c.getKoin().scopeRegistry.rootScope
        return scope.get(GlobalSearchLauncher::class, q, p)
    }
}
