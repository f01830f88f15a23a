/*
 * Invoking it resolves type Any from Koin with the stored qualifier and parameters. The scope is
 * the component's own if it implements KoinScopeComponent, else the Koin root scope.
 */
package com.velvatra.common.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectFactorySecondInjector(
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
