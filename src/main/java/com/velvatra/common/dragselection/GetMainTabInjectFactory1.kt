/*
 * Resolves ActivityCallbacks through Koin on each invoke, using the component's own scope when it
 * is a KoinScopeComponent and the root scope otherwise, with the given qualifier and parameters.
 */
package com.velvatra.common.dragselection

import app.activity.ActivityCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetMainTabInjectFactory1(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) :
    Function0<ActivityCallbacks> {
    override fun invoke(): ActivityCallbacks {
        return (if (thisInject is KoinScopeComponent) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope).get<ActivityCallbacks>(
            qualifier,
            parameters
        )
    }
}
