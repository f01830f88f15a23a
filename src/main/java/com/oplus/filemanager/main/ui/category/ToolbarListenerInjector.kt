/*
 * Obtains a ToolbarListener from Koin when invoked, suitable as a lazy initializer. A scoped
 * component resolves from its own scope; any other component resolves from Koin's root scope.
 */
package com.oplus.filemanager.main.ui.category

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import app.ui.toolbar.ToolbarListener

class ToolbarListenerInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<ToolbarListener?> {
    override fun invoke(): ToolbarListener? {
        // Koin's get throws rather than returning null when no matching definition exists.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<ToolbarListener>(ToolbarListener::class, qualifier, parameters)
    }
}
