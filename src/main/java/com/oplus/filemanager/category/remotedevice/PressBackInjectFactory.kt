/*
 * Resolves ActivityCallbacks from Koin with the stored qualifier and parameters each time it is
 * invoked. It asks the component's own scope when it has one and the root scope otherwise.
 */
package com.oplus.filemanager.category.remotedevice

import app.activity.ActivityCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PressBackInjectFactory(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ActivityCallbacks {
    override fun invoke(): ActivityCallbacks = (if (thisInject is KoinScopeComponent) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope).get(qualifier, parameters)
}
