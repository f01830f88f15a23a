/*
 * Resolves a FeatureLauncher from Koin on each invocation, so it can initialise a lazy delegate.
 * Components with a scope use that scope; the rest fall back to Koin's root scope.
 */
package com.oplus.filemanager.main.ui.category

import app.dfm.FeatureLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class FeatureLauncherInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<FeatureLauncher?> {
    override fun invoke(): FeatureLauncher? {
        // The qualifier and parameters are passed through unchanged; an unmatched lookup throws.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<FeatureLauncher>(
            FeatureLauncher::class,
            qualifier,
            parameters
        )
    }
}
