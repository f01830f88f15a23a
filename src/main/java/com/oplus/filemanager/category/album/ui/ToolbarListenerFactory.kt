/*
 * Looks up a ToolbarListener in Koin on every invocation, using the qualifier and parameters
 * supplied at construction.
 */
package com.oplus.filemanager.category.album.ui

import app.ui.toolbar.ToolbarListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ToolbarListenerFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ToolbarListener {
    override fun invoke(): ToolbarListener {
        // The lookup uses the component's own scope when it is a KoinScopeComponent, otherwise its
        // Koin instance's root scope.
        val scope = if (component is KoinScopeComponent) (component as KoinScopeComponent).scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ToolbarListener::class, qualifier, parameters)
    }
}
