/*
 * Supplies a DownloadTransferManager from Koin when invoked as a zero-argument function; each call
 * does a fresh lookup using the stored qualifier and parameter factory.
 */
package com.oplus.filemanager.recent.ui

import app.transfer2.DownloadTransferManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the manager from the component's own scope, or from the root scope otherwise.
internal class TransferManagerFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Any?> {
    override fun invoke(): Any {
        val scope = (component as? KoinScopeComponent)?.scope
            ?: component.getKoin().scopeRegistry.rootScope
        // Returns non-null Any, narrowing the Any? of Function0; Koin's get throws rather than
        // returning null when no matching definition is found.
        return scope.get(
            DownloadTransferManager::class,
            qualifier,
            parameters
        )
    }
}
