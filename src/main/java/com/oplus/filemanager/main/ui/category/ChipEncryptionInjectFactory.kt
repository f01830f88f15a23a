/*
 * Resolves a FileCategoryProvider from Koin on each call, using the qualifier and parameter
 * supplier given at construction. A scoped component is asked through its own scope, and any other
 * through its Koin root scope.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ChipEncryptionInjectFactory(
    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : () -> FileCategoryProvider {

    /**
     * Nothing is caught here, so a failing lookup throws to the caller.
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
