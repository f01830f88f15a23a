/*
 * Looks up a FileCategoryProvider in Koin on every invoke, returned as Any, with the stored
 * qualifier and lazy parameters passed through unchanged.
 */
package com.oplus.filemanager.main.ui.uistate

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CategoryDocProviderFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Any> {
    override operator fun invoke(): Any {
        // The lookup scope is the component's own one when it has one, otherwise the root scope.
        return if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }.get(FileCategoryProvider::class, qualifier, parameters)
    }
}
