/*
 * Resolves a GlobalSearchLauncher from Koin on every call. It passes through the qualifier and
 * parameters fixed at construction, so each call makes a fresh lookup rather than caching a
 * result.
 */
package com.oplus.filemanager.category.album.ui

import app.search.GlobalSearchLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class GlobalSearchLauncherFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> GlobalSearchLauncher {
    override fun invoke(): GlobalSearchLauncher {
        // A KoinScopeComponent resolves from its own scope. Any other component falls back to the
        // root scope of its Koin instance.
        val scope = if (component is KoinScopeComponent) (component as KoinScopeComponent).scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GlobalSearchLauncher::class, qualifier, parameters)
    }
}
