package com.oplus.filemanager.parentchild.ui

import app.search.GlobalSearchLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves GlobalSearchLauncher from Koin with an optional qualifier and parameters.
 */
internal fun KoinComponent.menuLambdaInjectLambda(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): GlobalSearchLauncher {
    // A scoped component resolves from its own scope, any other from the root scope
    val resolvedScope = if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope
    // Throws if no GlobalSearchLauncher is registered in the resolved scope.
    return resolvedScope.get(GlobalSearchLauncher::class, qualifier, parameters)
}
