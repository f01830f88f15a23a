/*
 * Resolves a ToolbarListener from Koin on every invoke, so toolbar menu handling can fetch its
 * listener lazily.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.ui.toolbar.ToolbarListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MenuToolbarInjector(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ToolbarListener> {
    override fun invoke(): ToolbarListener {
        // A scope component resolves from its own Koin scope, and a plain component resolves from
        // the root scope.
        val scope = if (thisInject is KoinScopeComponent) {
            (thisInject as KoinScopeComponent).scope
        } else {
            thisInject.getKoin().scopeRegistry.rootScope
        }
        // A null qualifier or parameter supplier is passed through as is, so Koin uses the default
        // definition with no parameters.
        return scope.get(ToolbarListener::class, qualifier, parameters)
    }
}
