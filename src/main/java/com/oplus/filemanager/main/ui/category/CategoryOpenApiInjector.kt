/*
 * Yields a CategoryOpenApi from Koin on each invocation, taking the scope of a KoinScopeComponent
 * or else the root scope.
 */
package com.oplus.filemanager.main.ui.category

import categoryopen.CategoryOpenApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CategoryOpenApiInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CategoryOpenApi {
    override fun invoke(): CategoryOpenApi {
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        // The optional parameters lambda is passed to Koin for the definition's construction
        // parameters.
        return scope.get(CategoryOpenApi::class, qualifier, parameters)
    }
}
