package com.oplus.filemanager.recent.ui

import compress.preview.ValtaNiaNavigator
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the navigator from the component's own scope, or from the root scope otherwise.
internal class ValtaNiaNavigatorFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Any?> {
    /**
     * Never returns null despite the Any? signature; scope.get throws when no
     * ValtaNiaNavigator definition matches.
     */
    override fun invoke(): Any {
        val scope = (component as? KoinScopeComponent)?.scope
            ?: component.getKoin().scopeRegistry.rootScope
        // A null qualifier selects the unqualified definition; a null parameters function means
        // the navigator is built without injected parameters.
        return scope.get(
            ValtaNiaNavigator::class,
            qualifier,
            parameters
        )
    }
}
