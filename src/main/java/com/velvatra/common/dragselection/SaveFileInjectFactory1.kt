/*
 * Resolves a DropHandler through Koin on each invoke, looking in the component's own scope if it
 * has one and in the root scope otherwise, and passing the given qualifier and parameters.
 */
package com.velvatra.common.dragselection

import app.fileoperate.DropHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SaveFileInjectFactory1(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) :
    Function0<DropHandler> {
    override fun invoke(): DropHandler {
        return (if (thisInject is KoinScopeComponent) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope).get<DropHandler>(
            qualifier,
            parameters
        )
    }
}
