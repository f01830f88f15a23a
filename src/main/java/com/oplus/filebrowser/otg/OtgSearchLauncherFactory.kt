/*
 * Returns a lazy supplier that resolves GlobalSearchLauncher from Koin only when invoked. It uses
 * the receiver's scope if it is a KoinScopeComponent, otherwise the root scope.
 */
package com.oplus.filebrowser.otg

import app.search.GlobalSearchLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun OtgSearchLauncherFactory(
    receiver: KoinComponent,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): () -> GlobalSearchLauncher = {
    (if (receiver is KoinScopeComponent) receiver.scope else receiver.getKoin().scopeRegistry.rootScope)
        .get<GlobalSearchLauncher>(qualifier, parameters)
}
