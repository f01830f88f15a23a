package com.oplus.filemanager.main.ui.category

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import recyclebin.RecycleBinApi

class RecycleBinSizeInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> RecycleBinApi {
    override fun invoke(): RecycleBinApi {
        // A scoped component resolves from its own scope, and any other component falls back to
        // the Koin root scope. Errors from get are not caught here.
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(RecycleBinApi::class, qualifier, parameters)
    }
}
