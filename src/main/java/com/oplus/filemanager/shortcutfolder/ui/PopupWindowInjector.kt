/*
 * Resolves FileOperations from Koin each time it is invoked, so a popup window can fetch file
 * operations lazily.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.fileops.FileOperations
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PopupWindowInjector(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<FileOperations> {
    override fun invoke(): FileOperations {
        // A component that owns a Koin scope resolves from it; any other component resolves from
        // the root scope.
        val scope = if (thisInject is KoinScopeComponent) {
            (thisInject as KoinScopeComponent).scope
        } else {
            thisInject.getKoin().scopeRegistry.rootScope
        }
        // Koin gets the qualifier and parameters unchanged; null means no qualifier or no
        // parameters.
        return scope.get(FileOperations::class, qualifier, parameters)
    }
}
