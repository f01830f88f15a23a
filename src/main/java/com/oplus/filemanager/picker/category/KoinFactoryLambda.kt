/*
 * Resolves a FileCategoryProvider from Koin each time it is invoked, passing the stored qualifier
 * and lazy parameters to the scope lookup.
 */
package com.oplus.filemanager.picker.category

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class KoinFactoryLambda(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val resolvedParameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        val maybeScopeHolder = component as? KoinScopeComponent
        // A component that implements KoinScopeComponent resolves from its own scope; any other
        // component uses the Koin root scope.
        val scope = maybeScopeHolder?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get<FileCategoryProvider>(qualifier, resolvedParameters)
    }
}
