/*
 * Resolves an ActivityCallbacks instance from Koin each time it is invoked, using the component's
 * own scope when it is a KoinScopeComponent and the root scope otherwise, and passing the stored
 * qualifier and parameters.
 */
package com.oplus.filemanager.category.apk.ui

import app.activity.ActivityCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class ActivityCallbacksProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<Any?> {
    override fun invoke(): Any? {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ActivityCallbacks::class, qualifier, parameters)
    }
}
