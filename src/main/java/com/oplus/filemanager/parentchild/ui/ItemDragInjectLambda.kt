package com.oplus.filemanager.parentchild.ui

import shortcutapi.ShortcutFolderApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves ShortcutFolderApi from Koin, passing on an optional qualifier and parameters.
 */
internal fun KoinComponent.itemDragInjectLambda(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): ShortcutFolderApi {
    // A scoped component resolves from its own scope, any other from the root scope
    val resolvedScope = if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope
    // Throws if nothing is registered, so callers wrap this in runCatching.
    return resolvedScope.get(ShortcutFolderApi::class, qualifier, parameters)
}
