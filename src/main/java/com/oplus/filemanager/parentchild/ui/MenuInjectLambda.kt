package com.oplus.filemanager.parentchild.ui

import app.ui.toolbar.ToolbarListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves ToolbarListener from Koin with an optional qualifier and parameters.
 */
internal fun KoinComponent.menuInjectLambda(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): ToolbarListener {
    // A scoped component resolves from its own scope, any other from the root scope
    val resolvedScope = if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope
    // Throws if no ToolbarListener is registered in the resolved scope.
    return resolvedScope.get(ToolbarListener::class, qualifier, parameters)
}
