/*
 * Resolves an object from Koin when invoked. It uses the component's own scope if it is a
 * KoinScopeComponent, else the root scope, and looks up type Any with the given qualifier and
 * lazily supplied parameters.
 */
package com.velvatra.common.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FactoryByNameInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get<Any>(Any::class, qualifier, parameters)
    }
}
