/*
 * Returns a lazy supplier that resolves ToolbarListener from Koin when invoked. It uses the
 * receiver's scope if it is a KoinScopeComponent, else the root scope.
 */
package com.oplus.filebrowser.otg

import app.ui.toolbar.ToolbarListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun OtgToolbarListenerFactory(
    receiver: KoinComponent,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): () -> ToolbarListener = {
    (if (receiver is KoinScopeComponent) receiver.scope else receiver.getKoin().scopeRegistry.rootScope)
        .get<ToolbarListener>(qualifier, parameters)
}
