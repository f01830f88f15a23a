/*
 * Resolves a GlobalSearchLauncher from Koin each time it is invoked, so the search menu can obtain
 * it lazily.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.search.GlobalSearchLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MenuSearchInjector(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<GlobalSearchLauncher> {
    override fun invoke(): GlobalSearchLauncher {
        // A component that carries its own Koin scope resolves from it; any other component uses
        // the root scope instead.
        val scope = if (thisInject is KoinScopeComponent) {
            (thisInject as KoinScopeComponent).scope
        } else {
            thisInject.getKoin().scopeRegistry.rootScope
        }
        // Koin receives the qualifier and parameters as they are; a null for either means none is
        // applied.
        return scope.get(GlobalSearchLauncher::class, qualifier, parameters)
    }
}
