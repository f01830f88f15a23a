/*
 * Resolves a FileCategoryProvider from Koin with the qualifier and parameter supplier captured at
 * construction. It uses the component's own scope if it is a KoinScopeComponent, and the root
 * scope otherwise.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SuperLayoutInjectFactory(
    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : () -> FileCategoryProvider {

    /**
     * Each call performs a new lookup and does not cache the result. Any resolution failure throws
     * to the caller.
     */
    override fun invoke(): FileCategoryProvider {
        return when (component) {
            is KoinScopeComponent -> {
                component.scope
            }
            else -> {
                component.getKoin().scopeRegistry.rootScope
            }
        }.get(FileCategoryProvider::class, qualifier, parameters)
    }
}
