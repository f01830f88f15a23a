/*
 * On every invocation, fetches a FileCategoryProvider from Koin with the stored qualifier and
 * lazily supplied parameters. It looks in the component's own scope when it has one, and in the
 * Koin root scope otherwise.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CloudStorageInjectFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FileCategoryProvider {

    /**
     * Nothing is caught here, so a missing definition throws to the caller.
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
