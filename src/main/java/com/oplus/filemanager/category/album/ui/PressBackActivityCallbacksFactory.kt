/*
 * Obtains ActivityCallbacks from Koin whenever invoked, passing along the stored qualifier and
 * parameters unchanged.
 */
package com.oplus.filemanager.category.album.ui

import app.activity.ActivityCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PressBackActivityCallbacksFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ActivityCallbacks {
    override fun invoke(): ActivityCallbacks {
        // A component that owns a scope resolves there. Other components use the root scope held
        // by their Koin instance's scope registry.
        val scope = if (component is KoinScopeComponent) (component as KoinScopeComponent).scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ActivityCallbacks::class, qualifier, parameters)
    }
}
