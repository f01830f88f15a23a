/*
 * Lazy provider that resolves a ToolbarListener from Koin on each call, passing the stored
 * qualifier and parameter supplier through unchanged.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.ui.toolbar.ToolbarListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@Suppress("Filename")
internal class ToolbarListenerFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ToolbarListener {

    override fun invoke(): ToolbarListener {
        // A component with its own scope resolves from that scope; any other component falls back
        // to the Koin root scope, so scope-specific definitions are found only for scoped
        // components.
        val scope = if (koinComponent is KoinScopeComponent) {
            koinComponent.scope
        } else {
            koinComponent.getKoin().scopeRegistry.rootScope
        }
        return scope.get(
            clazz = ToolbarListener::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
