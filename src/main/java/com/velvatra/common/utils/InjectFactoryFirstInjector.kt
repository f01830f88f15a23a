/*
 * Builds an object on each call by asking Koin for type Any. It uses the component's scope when it
 * is a KoinScopeComponent and the root scope otherwise, passing the stored qualifier and parameter
 * supplier.
 */
package com.velvatra.common.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectFactoryFirstInjector(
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
