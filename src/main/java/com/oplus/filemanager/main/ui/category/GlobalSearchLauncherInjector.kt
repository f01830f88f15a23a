/*
 * Fetches a GlobalSearchLauncher from Koin when invoked, serving as a lazy initializer. A
 * KoinScopeComponent is resolved against its scope; any other component is resolved against the
 * root scope.
 */
package com.oplus.filemanager.main.ui.category

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import app.search.GlobalSearchLauncher

class GlobalSearchLauncherInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<GlobalSearchLauncher?> {
    override fun invoke(): GlobalSearchLauncher? {
        // A failed lookup throws a Koin exception instead of returning null.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<GlobalSearchLauncher>(GlobalSearchLauncher::class, qualifier, parameters)
    }
}
